/*
 * Supplies SMTP login credentials to a JavaMail session, using positions 5 (user) and 6 (password)
 * of the same parameter array SendMailTask builds its message from.
 */
package io.mellevex.iotool.actionprovider.device.receiver;

import javax.mail.Authenticator;
import javax.mail.PasswordAuthentication;

class MailAuthenticator extends Authenticator {
    final SendMailTask task;
    final String[] params;

    MailAuthenticator(SendMailTask task, String[] params) {
        this.task = task;
        this.params = params;
    }

    @Override
    protected PasswordAuthentication getPasswordAuthentication() {
        return new PasswordAuthentication(params[5], params[6]);
    }
}
