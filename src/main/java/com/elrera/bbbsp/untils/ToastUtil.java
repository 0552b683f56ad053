/*
 * Shows a short toast through the application context, so no activity is needed.
 */
package com.elrera.bbbsp.untils;

import android.widget.Toast;

import com.elrera.bbbsp.MyApplication;

public class ToastUtil {

    public static void showShortToast(String text) {
        Toast.makeText(MyApplication.getInstance(), text, Toast.LENGTH_SHORT).show();
    }
}
