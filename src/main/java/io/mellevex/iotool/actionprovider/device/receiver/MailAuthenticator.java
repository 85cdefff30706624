package io.mellevex.iotool.actionprovider.device.receiver;

import b.b.r;

class MailAuthenticator extends b.b.c_2 {
    final SendMailTask task;
    final String[] params;

    MailAuthenticator(SendMailTask task, String[] params) {
        this.task = task;
        this.params = params;
    }

    @Override
    protected r a() {
        return new r(params[5], params[6]);
    }
}
