/*
 * Settings screen covering a persisted switch, cache size and clearing, logout, and links to the
 * user info and about pages. The switch is read from the "system" preferences key "isCheck"
 * (default true) and written back on every change. Cache clearing runs on a worker thread and
 * reports success or failure through a Handler. The Handler dismisses the loading dialog and
 * updates the size text or shows a toast. yunwangLogout signs out of the IM kit and resets the
 * auto-login state to idle when that succeeds.
 */
package com.elrera.bbbsp.activity;

import android.content.Intent;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.text.TextUtils;
import android.view.View;
import android.widget.CompoundButton;
import android.widget.Switch;
import android.widget.TextView;

import com.alibaba.mobileim.IYWLoginService;
import com.alibaba.mobileim.YWIMKit;
import com.alibaba.mobileim.channel.event.IWxCallback;
import com.alibaba.mobileim.login.YWLoginState;
import com.elrera.bbbsp.MyApplication;
import com.elrera.bbbsp.R;
import com.elrera.bbbsp.aliyunIm.AliyunImHelper;
import com.elrera.bbbsp.untils.CleanCacheUtil;
import com.elrera.bbbsp.untils.ToastUtil;
import com.elrera.bbbsp.untils.Until;

/**
 * 设置界面
 */
public class SettingActivity extends BaseActivity implements View.OnClickListener {

    private TextView mCacheTv;
    /**
     * Holds the stored switch state only while initView applies it to the switch; after that,
     * changes go straight to preferences.
     */
    private boolean isCheck = false;
    private Switch mSwitchBtn;
    private SharedPreferences system;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_setting);
        initView();
        //保存开关状态
        mSwitchBtn.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
            @Override
            public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
                system.edit().putBoolean("isCheck", isChecked).commit();
            }
        });
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.back_btn:
                finish();
                break;
            case R.id.logout_btn:
                // Without a logged-in user this button does nothing.
                if (MyApplication.IS_LOGIN) {
                    MyApplication.logout();
                    finish();
                }
                break;
            case R.id.clean_cache:
                clearAppCache();
                break;
            case R.id.to_userinfo:
                if (MyApplication.IS_LOGIN) {
                    // Logged in: opens user info only when the network check passes. Not logged
                    // in: opens login and closes this screen.
                    if (Until.checkNet(this)) {
                        startActivity(new Intent(this, UserInfoActivity.class));
                    }
                } else {
                    startActivity(new Intent(this, LoginActivity.class));
                    finish();
                }
                break;
            case R.id.to_about_us:
                startActivity(new Intent(SettingActivity.this, AboutUsActivity.class));
                break;
            default:
                break;
        }
    }


    /*
    注销阿里云旺
     */
    public static void yunwangLogout() {
        // Static and tied to no activity; only a successful logout resets the helper's auto-login
        // state, and progress or errors are ignored.
        YWIMKit mIMKit = AliyunImHelper.getInstance().getIMKit();
        IYWLoginService mLoginService = mIMKit.getLoginService();
        mLoginService.logout(new IWxCallback() {

            @Override
            public void onSuccess(Object... arg0) {
                AliyunImHelper.getInstance().setAutoLoginState(YWLoginState.idle);
            }

            @Override
            public void onProgress(int arg0) {

            }

            @Override
            public void onError(int arg0, String errMessage) {

            }
        });
    }

    public void clearAppCache() {
        // The loading dialog must be dismissed by the handler, which happens for both outcomes
        // since each thread run sends exactly one message.
        MyApplication.loadingDialog.show();
        new Thread() {
            public void run() {
                Message msg = new Message();
                try {
                    CleanCacheUtil.clearAllCache(getApplicationContext());
                    msg.what = 0;
                } catch (Exception e) {
                    e.printStackTrace();
                    msg.what = 1;
                }
                // Clearing may be slow and the text view must be touched on the UI thread, so the
                // result (0 = cleared, 1 = failed) is posted to the handler.
                handler.sendMessage(msg);
            }
        }.start();
    }

    /**
     * Created while the activity is built on the main thread, so it processes messages there.
     */
    private Handler handler = new Handler() {

        public void handleMessage(android.os.Message msg) {
            MyApplication.progressDissmiss();
            switch (msg.what) {
                case 0:
                    // After a successful clear the size is shown as "0K" without measuring again.
                    mCacheTv.setText("0K");
                    break;
                case 1:
                    ToastUtil.showShortToast("清除失败");
                    break;
            }

        }

    };

    private void initView() {
        system = getSharedPreferences("system", MODE_PRIVATE);
        isCheck = system.getBoolean("isCheck", true);
        mCacheTv = (TextView) findViewById(R.id.cache);
        mSwitchBtn = (Switch) findViewById(R.id.switch_btn);
        mSwitchBtn.setChecked(isCheck);
        findViewById(R.id.back_btn).setOnClickListener(this);
        findViewById(R.id.logout_btn).setOnClickListener(this);
        findViewById(R.id.clean_cache).setOnClickListener(this);
        findViewById(R.id.to_userinfo).setOnClickListener(this);
        findViewById(R.id.to_about_us).setOnClickListener(this);
        //获取当前的缓存
        try {
            // An empty size string keeps the layout's own text; an exception while measuring
            // blanks the label.
            if (!TextUtils.isEmpty(CleanCacheUtil.getTotalCacheSize(getApplicationContext()))) {
                mCacheTv.setText(CleanCacheUtil.getTotalCacheSize(getApplicationContext()));
            }
        } catch (Exception e) {
            mCacheTv.setText("");
            e.printStackTrace();
        }
    }


}
