package io.mellevex.iotool.library.actions.model;

import android.content.Context;

class UserDefinedAction$2 implements Runnable {

    String actionName;
    Context context;
    UserDefinedAction owner;
    String filePath;

    /**
     * Records a value of 0 at the current time, both sending and saving it, with actionName as the
     * sensor name.
     */
    public void run() {
        owner.executeAction(actionName, 0, System.currentTimeMillis(), true, true, context,
                filePath);
    }
}
