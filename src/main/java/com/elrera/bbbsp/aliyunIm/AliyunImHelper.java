/*
 * Holds one process-wide IM kit and logs a user into it. initIMKit must run before login_Sample,
 * because while the kit is null login_Sample returns without calling the callback.
 */
package com.elrera.bbbsp.aliyunIm;

import android.text.TextUtils;

import com.alibaba.mobileim.IYWLoginService;
import com.alibaba.mobileim.YWAPI;
import com.alibaba.mobileim.YWIMKit;
import com.alibaba.mobileim.YWLoginParam;
import com.alibaba.mobileim.channel.event.IWxCallback;
import com.alibaba.mobileim.login.YWLoginState;
import com.alibaba.mobileim.login.YWPwdType;
import com.alibaba.wxlib.util.SysUtil;

/**
 * IM帮助类。封装了IM的初始化，登录等操作
 **/

public class AliyunImHelper {

    private YWIMKit mIMKit;
    //客服账号
    public static String userName = "白百北食品app";
    public static int groupId = 163321916;

    //应用申请的AppKey
    public static String APP_KEY = "YOUR_APP_KEY";

    private YWLoginState mAutoLoginState = YWLoginState.idle;

    /**
     * The instance is created eagerly when the class loads, so getInstance returns the same object
     * every time without locking.
     */
    private static AliyunImHelper sInstance = new AliyunImHelper();

    public static AliyunImHelper getInstance() {
        return sInstance;
    }

    public YWIMKit getIMKit() {
        return mIMKit;
    }

    public void setIMKit(YWIMKit IMKit) {
        mIMKit = IMKit;
    }

    public void initIMKit(String userId) {
        mIMKit = YWAPI.getIMKitInstance(userId, APP_KEY);
    }

    public void setAutoLoginState(YWLoginState mAutoLoginState) {
        this.mAutoLoginState = mAutoLoginState;
    }

    /**
     * 登录账号
     *
     * @param userId
     * @param password
     * @param iWxCallback
     */
    public void login_Sample(String userId, String password, IWxCallback iWxCallback) {
        if (mIMKit != null) {
            SysUtil.setCnTaobaoInit(true);
            YWLoginParam mLoginParam = YWLoginParam.createLoginParam(userId, password);


            // Server and password types are forced only when APP_KEY is empty or one of the two
            // listed keys. The value assigned above matches none of these, so the parameters keep
            // what createLoginParam set.
            if (TextUtils.isEmpty(APP_KEY) || APP_KEY.equals("cntaobao")
                    || APP_KEY.equals("cnhhupan") ) {
                // 线上服务器
                mLoginParam.setServerType(0);
                mLoginParam.setPwdType(YWPwdType.pwd);
            }
            IYWLoginService mLoginService = getIMKit().getLoginService();
            mLoginService.login(mLoginParam,
                    iWxCallback);
        }
    }


}
