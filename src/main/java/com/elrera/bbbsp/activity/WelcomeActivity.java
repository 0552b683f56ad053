/*
 * Start-up screen that decides whether to open MainActivity directly or to show an update dialog
 * first. When the manifest version code reads 0 it skips straight to MainActivity; otherwise, on
 * Android 8.0 and above, it first requires the draw-over-other-apps permission, asking through the
 * settings screen and resuming in onActivityResult. It then asks the server whether a newer
 * version exists. The checkUpdate callbacks share the isFinish flag so that navigation happens
 * exactly once, whether the request fails or succeeds.
 */
package com.elrera.bbbsp.activity;

import android.app.Dialog;
import android.content.Intent;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.provider.Settings;
import android.text.TextUtils;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.elrera.bbbsp.R;
import com.elrera.bbbsp.Response.UpdateModel;
import com.elrera.bbbsp.okHttpUtils.HttpCustomException;
import com.elrera.bbbsp.okHttpUtils.HttpManager;
import com.elrera.bbbsp.okHttpUtils.HttpRequest;
import com.elrera.bbbsp.untils.MainfestUtil;
import com.elrera.bbbsp.untils.ToastUtil;
import com.elrera.bbbsp.view.NoDoubleClickListener;

public class WelcomeActivity extends BaseActivity {
    /**
     * Version code of the installed app; 0 is treated as nothing to compare, so the check is
     * skipped.
     */
    private int code = 0;
    /**
     * Starts true; onResponse clears it, so an onFinish after a response does not start
     * MainActivity again, while after onError it stays true and onFinish does the navigation.
     */
    private Boolean isFinish = true;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_welcome);
        code = MainfestUtil.getVersionCode(this);
        if (code == 0){
            // REORDER_TO_FRONT brings an existing MainActivity instance forward rather than
            // stacking a new one.
            startActivity(new Intent(WelcomeActivity.this, MainActivity.class).addFlags(Intent.FLAG_ACTIVITY_REORDER_TO_FRONT));
            finish();
        }else {
            checkAlterDialog();
        }
    }
    //检测版本更新
    private void checkUpdate(){
        HttpRequest.checkUpdate(String.valueOf(code), new UpdateModel(), new HttpManager.ResultCallback<UpdateModel>() {
            @Override
            public void onError(HttpCustomException e) {
                isFinish = true;
            }

            @Override
            public void onResponse(UpdateModel data) {
                isFinish = false;
                if (data.code == 0){
                    // The dialog appears only for a strictly newer version; an equal or lower
                    // server version code goes straight on.
                    if (data.versionCode > code){
                        showDialog(data);
                    }else {
                        startActivity(new Intent(WelcomeActivity.this, MainActivity.class).addFlags(Intent.FLAG_ACTIVITY_REORDER_TO_FRONT));
                        finish();
                    }
                }else {
                    // A nonzero server code is treated like no update.
                    startActivity(new Intent(WelcomeActivity.this, MainActivity.class).addFlags(Intent.FLAG_ACTIVITY_REORDER_TO_FRONT));
                    finish();
                }
            }
            @Override
            public void onFinish() {
                if (isFinish){
                    startActivity(new Intent(WelcomeActivity.this, MainActivity.class).addFlags(Intent.FLAG_ACTIVITY_REORDER_TO_FRONT));
                    finish();
                }
            }
        });
    }

    private void showDialog(UpdateModel updateModel) {
        final Dialog bottomDialog = new Dialog(WelcomeActivity.this, R.style.BottomDialog);
        // Reuses the dialog_confirm_address layout, relabeling its buttons as "update" and
        // "later".
        View contentView = LayoutInflater.from(WelcomeActivity.this).inflate(R.layout.dialog_confirm_address, null);
        bottomDialog.setContentView(contentView);
        // Neither the back key nor an outside touch closes the dialog, so one of its buttons must
        // be used.
        bottomDialog.setCancelable(false);
        bottomDialog.setCanceledOnTouchOutside(false);
        ViewGroup.LayoutParams layoutParams = contentView.getLayoutParams();
        // Stretches the content to the full screen width.
        layoutParams.width = getResources().getDisplayMetrics().widthPixels;
        contentView.setLayoutParams(layoutParams);
        bottomDialog.getWindow().setGravity(Gravity.CENTER);
        bottomDialog.getWindow().setWindowAnimations(R.style.MenuDialog_Animation);
        RelativeLayout mCancelLayout = (RelativeLayout)contentView.findViewById(R.id.cancel_layout);
        RelativeLayout mConfirmLayout = (RelativeLayout)contentView.findViewById(R.id.confirm_layout);
        TextView mTitleTv = (TextView)contentView.findViewById(R.id.dialog_title);
        TextView mCancelBtn = (TextView)contentView.findViewById(R.id.cancel);
        TextView mOkBtn = (TextView)contentView.findViewById(R.id.to_write);
        TextView mInfoEt = (TextView)contentView.findViewById(R.id.dialog_content);
        mOkBtn.setText("更新");
        mCancelBtn.setText("下次再说");
        // A forced update (isForced == 1) hides the cancel side entirely, leaving only the update
        // button.
        if (updateModel.isForced == 1){
            mInfoEt.setText("此版本为强制更新版本！\n更新内容：\n"+updateModel.description);
            mCancelLayout.setVisibility(View.GONE);
            mConfirmLayout.setBackgroundResource(R.drawable.dialog_confirm);
        }else {
            mInfoEt.setText("更新内容：\n"+updateModel.description);
        }
        bottomDialog.show();
        mCancelBtn.setOnClickListener(new NoDoubleClickListener() {
            @Override
            public void onNoDoubleClick(View v) {
                // "Later" opens MainActivity without the reorder flag and without passing an APK
                // URL.
                startActivity(new Intent(WelcomeActivity.this, MainActivity.class));
                finish();
                bottomDialog.dismiss();
            }
        });
        mOkBtn.setOnClickListener(new NoDoubleClickListener() {
            @Override
            public void onNoDoubleClick(View v) {
                if (updateModel.isForced == 1){
                    // A forced update opens apkUrl in a VIEW intent and closes this screen without
                    // opening MainActivity; with an empty apkUrl only the dialog closes and the
                    // welcome screen stays.
                    if (!TextUtils.isEmpty(updateModel.apkUrl)){
                        Intent intent = new Intent();
                        intent.setAction("android.intent.action.VIEW");
                        Uri content_url = Uri.parse(updateModel.apkUrl);
                        intent.setData(content_url);
                        startActivity(intent);
                        finish();
                    }
                }else {
                    // An optional update hands apkUrl to MainActivity as the "apkUrl" extra
                    // instead of opening it here.
                    startActivity(new Intent(WelcomeActivity.this, MainActivity.class).putExtra("apkUrl",updateModel.apkUrl));
                    finish();
                }
                bottomDialog.dismiss();
            }
        });
    }

    //判断是否在其他应用上层显示，安卓8.0以上需要
    private void checkAlterDialog() {
        // The overlay permission is checked only on Android 8.0 and above; older versions go
        // directly to the update check.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
            if (!Settings.canDrawOverlays(getApplicationContext())) {
                Intent intent = new Intent(Settings.ACTION_MANAGE_OVERLAY_PERMISSION);
                intent.setData(Uri.parse("package:" + getPackageName()));
                // Request code 100 is matched in onActivityResult once the settings screen
                // returns.
                startActivityForResult(intent, 100);
                ToastUtil.showShortToast("安卓8.0以上用户不授予此权限将无法运行");
            } else {
                checkUpdate();
            }
        } else {
            checkUpdate();
        }
    }

     @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // The permission is read again because the settings screen's resultCode does not report
        // whether it was granted; a refusal closes the app's start screen.
        if (requestCode == 100) {
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
                if (!Settings.canDrawOverlays(this)) {
                    finish();
                    ToastUtil.showShortToast("安卓8.0以上用户不授予此权限将无法运行");
                } else {
                    checkUpdate();
                }
            }
        }
    }
}
