// Stand-in for the IM SDK's YWLoginState (com.alibaba.mobileim.login): the IM login state.
package com.alibaba.mobileim.login;

public enum YWLoginState {
    idle
}
