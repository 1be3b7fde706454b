// Stand-in for the Umeng push SDK's PushAgent: a plain stand-in of the push service. The app
// enables push and reports its start; no push service is reached here, so both do nothing.
package com.umeng.message;

import android.content.Context;

public class PushAgent {

    private static PushAgent instance;

    public static synchronized PushAgent getInstance(Context context) {
        if (instance == null) {
            instance = new PushAgent();
        }
        return instance;
    }

    public void enable() {
    }

    public void onAppStart() {
    }
}
