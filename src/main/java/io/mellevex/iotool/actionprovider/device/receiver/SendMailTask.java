/*
 * Sends one email over SMTP on a background thread and shows a toast on the main thread if that
 * fails. The string parameters are positional: 0 recipients, 1 subject, 2 body, 3 host, 4 port, 5
 * sender address that is also the login name, 6 password. doInBackground returns true on failure,
 * and onPostExecute hands that flag to showFailure, which uses the static appContext of
 * IoToolActionProviderDeviceSendEmail.
 */
package io.mellevex.iotool.actionprovider.device.receiver;

import android.os.AsyncTask;
import android.util.Log;
import android.widget.Toast;

import javax.mail.Message;
import javax.mail.Session;
import javax.mail.Transport;
import javax.mail.internet.InternetAddress;
import javax.mail.internet.MimeMessage;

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
        // This runs on the main thread, where showing a toast is allowed.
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
            // With auth set to true, the session asks MailAuthenticator for the login taken from
            // params 5 and 6.
            props.put("mail.smtp.starttls.enable", "true");

            Session session = Session.getInstance(props, new MailAuthenticator(this, params));

            // Define message
            Message message = new MimeMessage(session);
            message.setFrom(new InternetAddress(params[5]));
            // InternetAddress.parse accepts a comma-separated list, so several addresses in
            // params[0] all become To recipients.
            message.setRecipients(Message.RecipientType.TO, InternetAddress.parse(params[0]));
            message.setSubject(params[1]);
            message.setText(params[2]);

            Transport.send(message);

        } catch (Exception e) {
            Log.e("Actions", "Exception while sending mail");
            e.printStackTrace();
            // true signals failure here, so showFailure reacts to true rather than false.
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
