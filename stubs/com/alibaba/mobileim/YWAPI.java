// Stand-in for the IM SDK's YWAPI (com.alibaba.mobileim): keeps the application and hands out one
// IM kit per user and app key.
package com.alibaba.mobileim;

import android.app.Application;

import java.util.HashMap;
import java.util.Map;

public class YWAPI {
    private static final Map<String, YWIMKit> sKits = new HashMap<>();
    static Application sApplication;

    public static void init(Application application, String appKey) {
        sApplication = application;
    }

    public static synchronized YWIMKit getIMKitInstance(String userId, String appKey) {
        String key = appKey + "/" + userId;
        YWIMKit kit = sKits.get(key);
        if (kit == null) {
            kit = new YWIMKit(userId, appKey);
            sKits.put(key, kit);
        }
        return kit;
    }
}
