// Stand-in for the IM SDK's YWPwdType (com.alibaba.mobileim.login): how the login password is given.
package com.alibaba.mobileim.login;

public enum YWPwdType {
    pwd
}
