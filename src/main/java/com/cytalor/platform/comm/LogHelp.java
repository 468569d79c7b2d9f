/*
 * Debug-only logging: each overload writes an info line tagged cytalorGameSDK with a dashed
 * prefix, and writes nothing unless CytalorGameSDK.getInstance() reports debug enabled.
 */
package com.cytalor.platform.comm;

import android.util.Log;

import com.cytalor.platform.CytalorGameSDK;

public class LogHelp {
    public static void i(String key, String value) {
        if (CytalorGameSDK.getInstance().isEnableDebug()) {
            Log.i("cytalorGameSDK", "--------------" + key + " = " + value);
        }
    }

    public static void i(String key, Object value) {
        if (CytalorGameSDK.getInstance().isEnableDebug()) {
            Log.i("cytalorGameSDK", "--------------" + key + " = " + value);
        }
    }

    public static void i(String value) {
        if (CytalorGameSDK.getInstance().isEnableDebug()) {
            Log.i("cytalorGameSDK", "--------------" + value);
        }
    }
}
