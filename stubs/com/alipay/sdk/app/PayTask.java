// Stand-in for the Alipay SDK's PayTask (com.alipay.sdk.app): payV2 answers at once, as a user who
// left the Alipay cashier without paying ("6001"). Only a test may set PAID, and then it answers "9000".
package com.alipay.sdk.app;

import android.app.Activity;

import java.util.HashMap;
import java.util.Map;

public class PayTask {
    /** Test switch: true makes payV2 answer paid. Nothing in the app sets it. */
    public static boolean PAID = false;

    public PayTask(Activity activity) {
    }

    public Map<String, String> payV2(String orderInfo, boolean showPayLoading) {
        Map<String, String> result = new HashMap<>();
        result.put("resultStatus", PAID ? "9000" : "6001");
        result.put("result", "");
        return result;
    }
}
