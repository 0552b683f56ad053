// Stand-in for the IM SDK's YWLog (com.alibaba.mobileim.channel.util): debug logging.
package com.alibaba.mobileim.channel.util;

import android.util.Log;

public class YWLog {
    public static void d(String tag, String msg) {
        Log.d(tag, msg);
    }
}
