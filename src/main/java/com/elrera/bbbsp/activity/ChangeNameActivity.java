/*
 * Lets the user change their nickname and reports the new name back to other screens. initView
 * reads the user id, token, current name and header picture URL from the launching intent, then
 * fills the name field. A text watcher shows or hides the clear button as the text changes. On
 * submit, the new name is checked and sent with changeUserInfo. When the server answers with code
 * 0, the name it returns is set as the activity result, sent as a local broadcast, and the
 * activity finishes.
 */
package com.elrera.bbbsp.activity;

import android.content.Intent;
import android.os.Bundle;
import android.support.v4.content.LocalBroadcastManager;
import android.text.Editable;
import android.text.TextWatcher;
import android.util.Log;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import com.elrera.bbbsp.R;
import com.elrera.bbbsp.Response.UserBean;
import com.elrera.bbbsp.okHttpUtils.HttpManager;
import com.elrera.bbbsp.okHttpUtils.HttpRequest;
import com.elrera.bbbsp.untils.ToastUtil;
import com.elrera.bbbsp.untils.Until;

public class ChangeNameActivity extends BaseActivity implements View.OnClickListener {
    /**
     * Action of the local broadcast sent after a successful change; receivers registered for it
     * get an intent whose "nickName" extra holds the name the server returned.
     */
    public static final String action = "jason.broadcast.action";
    private TextView mNameEdit;
    private ImageView mClearBtn;
    private TextView mSubmitBtn;
    /**
     * Name passed in by the caller; submit compares the field against it, so unchanged text sends
     * no request.
     */
    private String nickName;
    private String userId;
    private String token;
    /**
     * Header picture URL; it is sent unchanged, apart from the suffix removed in initView,
     * together with the new name.
     */
    private String headpic;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_change_name);
        initView();

        mNameEdit.addTextChangedListener(new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {

            }

            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {

            }

            @Override
            public void afterTextChanged(Editable s) {
                // Empty text hides the clear button with INVISIBLE, which keeps its layout space;
                // any other text shows it.
                if(s.toString().equals("")){
                    mClearBtn.setVisibility(View.INVISIBLE);
                }else{
                    mClearBtn.setVisibility(View.VISIBLE);
                }
            }
        });
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()){
            case R.id.back_btn:
                // A cancelled result, so the caller sees no name change.
                setResult(RESULT_CANCELED);
                finish();
                break;
            case R.id.name_edit:
                // The cursor is hidden in initView and only appears once the field is tapped.
                mNameEdit.setCursorVisible(true);
                break;
            case R.id.clear_text:
                mNameEdit.setText("");
                break;
            case R.id.submit:
                // Checks run in this order: text equal to the stored name does nothing, empty text
                // shows a toast, text rejected by checkUserName shows another toast, and anything
                // else sends the request.
                if(!mNameEdit.getText().toString().equals(nickName)){
                    if(mNameEdit.getText().toString().equals("")){
                        ToastUtil.showShortToast("用户名不能为空");
                        break;
                    }
                    if(Until.checkUserName(mNameEdit.getText().toString())){
                        // nickName keeps the stored name while the request runs. If the request
                        // does not succeed, the same text can be submitted again.
                        changeUserInfo(userId, token, headpic, mNameEdit.getText().toString());
                        mNameEdit.setCursorVisible(false);
                    }else {
                        ToastUtil.showShortToast("只能以汉字或英文字母开头");
                    }
                }
                break;
            default:
                break;
        }
    }

    /**
     * Only a response with code 0 has an effect; for any other code this callback does nothing,
     * and the activity stays open.
     */
    private void changeUserInfo(String userId, String token, String userHead, final String nickName) {
        Log.i("userInfo", userId);
        Log.i("userInfo", userHead);
        Log.i("userInfo", nickName);
        HttpRequest.changeUserInfo(userId, token, userHead, nickName, new UserBean(), new HttpManager.ResultCallback<UserBean>() {
            @Override
            public void onResponse(UserBean data) {
                if(data.code == 0){
                    Intent intent = new Intent();
                    // The returned extra is the name from the server response, not the text typed
                    // into the field.
                    intent.putExtra("nickName", data.nickName);
                    setResult(RESULT_OK, intent);
                    // The broadcast reaches local listeners directly, so screens other than the
                    // caller can update without waiting for the activity result.
                    LocalBroadcastManager.getInstance(ChangeNameActivity.this).sendBroadcast(intent.setAction(ChangeNameActivity.action));
                    finish();
                }
            }

            @Override
            public void onFinish() {

            }
        });
    }

    private void initView() {
        if(getIntent() != null){
            userId = getIntent().getStringExtra("userId");
            token = getIntent().getStringExtra("token");
            nickName = getIntent().getStringExtra("nickName");
            headpic = getIntent().getStringExtra("userHeader");
            // Removes whichever of the two fixed query suffixes is present, testing the first one
            // before the second, so the request carries the URL without it.
            if (headpic.contains("?x-oss-process=image/auto-orient,1/quality,q_90/format,webp")) {
                headpic = headpic.replace("?x-oss-process=image/auto-orient,1/quality,q_90/format,webp", "");
            } else if (headpic.contains("?x-oss-process=image/auto-orient,1/quality,q_60/format,webp")) {
                headpic = headpic.replace("?x-oss-process=image/auto-orient,1/quality,q_60/format,webp", "");
            }
        }
        mNameEdit = (TextView) findViewById(R.id.name_edit);
        mClearBtn = (ImageView) findViewById(R.id.clear_text);
        // The field is filled before onCreate attaches the text watcher, so this first setText
        // does not change the clear button's visibility.
        mNameEdit.setText(nickName);
        mNameEdit.setCursorVisible(false);
        findViewById(R.id.name_edit).setOnClickListener(this);
        findViewById(R.id.submit).setOnClickListener(this);
        findViewById(R.id.clear_text).setOnClickListener(this);
        findViewById(R.id.back_btn).setOnClickListener(this);
    }
}
