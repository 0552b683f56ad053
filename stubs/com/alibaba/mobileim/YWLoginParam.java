// Stand-in for the IM SDK's YWLoginParam (com.alibaba.mobileim): the account of an IM login. The
// stand-in has one server and no password store, so only the account counts.
package com.alibaba.mobileim;

import com.alibaba.mobileim.login.YWPwdType;

public class YWLoginParam {
    private final String mUserId;

    private YWLoginParam(String userId) {
        mUserId = userId;
    }

    public static YWLoginParam createLoginParam(String userId, String password) {
        return new YWLoginParam(userId);
    }

    public String getUserId() {
        return mUserId;
    }

    public void setServerType(int serverType) {
    }

    public void setPwdType(YWPwdType pwdType) {
    }
}
