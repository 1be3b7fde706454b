// Stand-in for the Umeng push SDK's UmengRegistrar: a plain stand-in of the push service. No
// device is registered, so the registration id is empty.
package com.umeng.message;

import android.content.Context;

public class UmengRegistrar {

    public static String getRegistrationId(Context context) {
        return "";
    }
}
