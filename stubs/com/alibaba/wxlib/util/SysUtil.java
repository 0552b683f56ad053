// Stand-in for the IM SDK's SysUtil (com.alibaba.wxlib.util).
package com.alibaba.wxlib.util;

import android.app.Application;

public class SysUtil {
    /** The stand-in takes its context from YWAPI.init; nothing to keep here. */
    public static void setApplication(Application application) {
    }

    /** Picks the Taobao account system for logins; the stand-in knows only one, so there is nothing to set. */
    public static void setCnTaobaoInit(boolean cnTaobaoInit) {
    }
}
