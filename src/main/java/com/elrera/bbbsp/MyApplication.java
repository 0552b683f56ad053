/*
 * Holds app-wide state: the login flag restored from the "userInfo" preferences, one shared
 * loading spinner, and the instance that the static methods use. onCreate starts the chat SDK
 * first, then reopens the chat kit for a saved login. logout reverses the stored login and
 * notifies screens. LoadingDialog ties its dialog to whichever activity BaseActivity.mContext
 * holds when show is called.
 */
package com.elrera.bbbsp;

import android.app.Activity;
import android.app.Application;
import android.app.Dialog;
import android.content.Intent;
import android.content.SharedPreferences;
import android.support.v4.content.LocalBroadcastManager;
import android.widget.ProgressBar;

import com.alibaba.mobileim.YWAPI;
import com.alibaba.mobileim.aop.AdviceBinder;
import com.alibaba.mobileim.aop.PointCutEnum;
import com.alibaba.wxlib.util.SysUtil;
import com.elrera.bbbsp.activity.BaseActivity;
import com.elrera.bbbsp.activity.SettingActivity;
import com.elrera.bbbsp.aliyunIm.AliyunImHelper;
import com.elrera.bbbsp.aliyunIm.UserProfileSampleHelper;
import com.elrera.bbbsp.aliyunIm.YWSDKGlobalConfigSample;

public class MyApplication extends Application {

    /**
     * Assigned in onCreate, so getInstance returns null until the application has been created.
     */
    private static MyApplication instance;
    /**
     * Kept in the "userInfo" preferences under "IS_LOGIN" and restored at start.
     */
    public static boolean IS_LOGIN = false;
    public static LoadingDialog loadingDialog = new LoadingDialog();

    public static MyApplication getInstance() {
        return instance;
    }

    @Override
    public void onCreate() {
        super.onCreate();
        instance = this;
        SharedPreferences info = getSharedPreferences("userInfo", MODE_PRIVATE);
        // A missing key reads as false, so a first install starts logged out.
        IS_LOGIN = info.getBoolean("IS_LOGIN", false);
        //初始化阿里云旺
        SysUtil.setApplication(this);
        YWAPI.init(this, AliyunImHelper.APP_KEY);
        // Binds the global config class to the SDK's config pointcut right after init, before any
        // kit is created below.
        AdviceBinder.bindAdvice(PointCutEnum.YWSDK_GLOBAL_CONFIG_POINTCUT, YWSDKGlobalConfigSample.class);
        // A user still logged in from an earlier run gets the chat kit at once.
        if (IS_LOGIN) {
            // An absent userId gives an empty string as the kit's user id.
            AliyunImHelper.getInstance().initIMKit(info.getString("userId", ""));
            UserProfileSampleHelper.initProfileCallback();
        }
    }

    public static void progressDissmiss() {
        loadingDialog.dismiss();
    }

    /**
     * Clears the stored login, signs out of the chat and tells the screens by the local broadcast
     * "logout.broadcast.action".
     */
    public static void logout() {
        // commit writes synchronously, so the flag is cleared on disk before the broadcast below
        // reaches any listener.
        instance.getSharedPreferences("userInfo", MODE_PRIVATE).edit()
                .remove("userId")
                .remove("token")
                .putBoolean("IS_LOGIN", false)
                .commit();
        IS_LOGIN = false;
        SettingActivity.yunwangLogout();
        LocalBroadcastManager.getInstance(instance).sendBroadcast(new Intent("logout.broadcast.action"));
    }

    /**
     * A spinner shown over the current activity (BaseActivity.mContext) while a request runs.
     */
    public static class LoadingDialog {
        private Dialog mDialog;
        private Activity mActivity;

        /**
         * Does nothing without a live current activity. A spinner already showing on that same
         * activity is kept. A spinner on another activity is closed, and a new one is built for
         * the current activity.
         */
        public void show() {
            Activity activity = BaseActivity.mContext;
            if (activity == null || activity.isFinishing()) {
                return;
            }
            if (mDialog != null && mDialog.isShowing() && mActivity == activity) {
                return;
            }
            dismiss();
            mActivity = activity;
            mDialog = new Dialog(activity);
            mDialog.setContentView(new ProgressBar(activity));
            mDialog.setCanceledOnTouchOutside(false);
            mDialog.show();
        }

        /**
         * Package-private; outside callers use progressDissmiss. It skips dismissing a dialog
         * whose activity is destroyed, and it always clears both references so the next show
         * starts fresh.
         */
        void dismiss() {
            if (mDialog != null && mDialog.isShowing() && !mActivity.isDestroyed()) {
                mDialog.dismiss();
            }
            mDialog = null;
            mActivity = null;
        }
    }
}
