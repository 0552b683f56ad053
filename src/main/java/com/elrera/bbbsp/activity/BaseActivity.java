package com.elrera.bbbsp.activity;

import android.app.Activity;
import android.app.Dialog;
import android.content.pm.ActivityInfo;
import android.os.Bundle;

import com.elrera.bbbsp.untils.PermissionActivity;

public class BaseActivity extends PermissionActivity {

    public static Activity mContext;
    protected Dialog mDialog;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Locks every subclass screen to portrait.
        setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_PORTRAIT);
        // Static, so it refers to the most recently created activity until another one replaces
        // it or that activity is destroyed.
        mContext = this;
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        if (mContext == this) {
            mContext = null;
        }
    }
}
