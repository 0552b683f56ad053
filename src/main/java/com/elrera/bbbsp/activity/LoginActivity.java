/*
 * Login screen that checks both fields are filled, shows the shared spinner and sends the phone
 * and password through HttpRequest.login. On a response it writes the user's id, token, profile
 * fields and IS_LOGIN into the "userInfo" preferences and mirrors the flag in MyApplication. It
 * then opens the chat kit for that user and starts the chat login with the same password. The
 * login broadcast and RESULT_OK follow at once, without waiting for the chat login to finish.
 */
package com.elrera.bbbsp.activity;

import android.content.Intent;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.support.v4.content.LocalBroadcastManager;
import android.text.TextUtils;
import android.view.View;
import android.widget.EditText;

import com.alibaba.mobileim.channel.event.IWxCallback;
import com.elrera.bbbsp.MyApplication;
import com.elrera.bbbsp.R;
import com.elrera.bbbsp.Response.UserBean;
import com.elrera.bbbsp.aliyunIm.AliyunImHelper;
import com.elrera.bbbsp.aliyunIm.UserProfileSampleHelper;
import com.elrera.bbbsp.okHttpUtils.HttpManager;
import com.elrera.bbbsp.okHttpUtils.HttpRequest;
import com.elrera.bbbsp.untils.ToastUtil;

/**
 * 登录界面。成功后保存用户信息到"userInfo"，登录客服IM，发送登录广播并返回RESULT_OK。
 */
public class LoginActivity extends BaseActivity implements View.OnClickListener {
    /**
     * Action of the local broadcast sent after a login; MineFragment and TrolleyFragment listen
     * for it.
     */
    private static final String loginAction = "jason.broadcast.loginAction";
    private EditText mPhoneEdit;
    private EditText mPasswordEdit;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_login);
        mPhoneEdit = (EditText) findViewById(R.id.phone_edit);
        mPasswordEdit = (EditText) findViewById(R.id.password_edit);
        findViewById(R.id.login_btn).setOnClickListener(this);
        findViewById(R.id.back_btn).setOnClickListener(this);
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.back_btn:
                finish();
                break;
            case R.id.login_btn:
                String phone = mPhoneEdit.getText().toString();
                String password = mPasswordEdit.getText().toString();
                // Empty fields stop here with a toast and no request; TextUtils.isEmpty checks
                // only length, so whitespace-only input goes through.
                if (TextUtils.isEmpty(phone) || TextUtils.isEmpty(password)) {
                    ToastUtil.showShortToast("请输入手机号和密码");
                    break;
                }
                login(phone, password);
                break;
            default:
                break;
        }
    }

    /**
     * password is final because the inner callback reuses it for the chat login.
     */
    private void login(String phone, final String password) {
        MyApplication.loadingDialog.show();
        HttpRequest.login(phone, password, new UserBean(), new HttpManager.ResultCallback<UserBean>() {
            @Override
            public void onResponse(UserBean data) {
                // The numeric id is kept as text; the same string becomes the preference value and
                // the chat user id.
                String userId = String.valueOf(data.userId);
                SharedPreferences info = getSharedPreferences("userInfo", MODE_PRIVATE);
                // commit writes synchronously, so MyApplication.onCreate on a later start finds
                // IS_LOGIN true.
                info.edit().putString("userId", userId)
                        .putString("token", data.token)
                        .putBoolean("IS_LOGIN", true)
                        .putString("nickName", data.nickName)
                        .putString("levelText", data.levelText)
                        .putString("headPic", data.headPic)
                        .commit();
                MyApplication.IS_LOGIN = true;
                // 登录客服IM
                AliyunImHelper.getInstance().initIMKit(userId);
                UserProfileSampleHelper.initProfileCallback();
                // All three callbacks are empty, so the chat login's outcome does not affect the
                // app login.
                AliyunImHelper.getInstance().login_Sample(userId, password, new IWxCallback() {
                    @Override
                    public void onSuccess(Object... result) {
                    }

                    @Override
                    public void onProgress(int progress) {
                    }

                    @Override
                    public void onError(int code, String info) {
                    }
                });
                // Receivers must be registered with LocalBroadcastManager for this same action
                // string to get it.
                LocalBroadcastManager.getInstance(LoginActivity.this).sendBroadcast(new Intent(loginAction));
                setResult(RESULT_OK);
                finish();
            }

            @Override
            public void onFinish() {

            }
        });
    }
}
