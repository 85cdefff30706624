package io.mellevex.iotool.actionprovider.device.receiver;

import android.os.AsyncTask;
import android.util.Log;
import android.widget.Toast;

import b.b.ag;
import b.b.b.g;
import b.b.b.m;
import b.b.l;
import b.b.x;

import io.mellevex.iotool.actionprovider.device.R;

import java.util.Properties;

class SendMailTask extends AsyncTask<String, Void, Boolean> {
    final IoToolActionProviderDeviceSendEmail owner;

    SendMailTask(IoToolActionProviderDeviceSendEmail owner) {
        this.owner = owner;
    }

    @Override
    protected Boolean doInBackground(String... params) {
        return sendMail(params);
    }


    @Override
    protected void onPostExecute(Boolean result) {
        showFailure(result);
    }

    // Returns true if sending failed
    protected Boolean sendMail(String... params) {

        try {

            Properties props = new Properties();

            // Setup mail server
            props.put("mail.smtp.host", params[3]);
            props.put("mail.smtp.port", params[4]);

            // Use authentication and STARTTLS
            props.put("mail.smtp.auth", "true");
            props.put("mail.smtp.starttls.enable", "true");

            x session = x.a(props, new MailAuthenticator(this, params));

            // Define message
            l message = new m(session);
            message.a(new g(params[5]));
            message.a(b.b.m.a, g.b(params[0]));
            message.a(params[1]);
            message.b(params[2]);

            ag.a(message);

        } catch (Exception e) {
            Log.e("Actions", "Exception while sending mail");
            e.printStackTrace();
            return true;
        }
        return false;
    }

    protected void showFailure(Boolean result) {
        if (result) {
            Toast.makeText(IoToolActionProviderDeviceSendEmail.appContext, IoToolActionProviderDeviceSendEmail.appContext.getString(R.string.err_send_msg), Toast.LENGTH_SHORT).show();
        }
    }
}
