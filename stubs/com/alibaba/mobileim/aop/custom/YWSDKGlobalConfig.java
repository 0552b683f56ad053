// Stand-in for the IM SDK's YWSDKGlobalConfig (com.alibaba.mobileim.aop.custom): the app's subclass
// names the SDK switches it wants; the stand-in has none of those features and reads none of them.
package com.alibaba.mobileim.aop.custom;

import com.alibaba.mobileim.aop.Pointcut;

public class YWSDKGlobalConfig {
    public YWSDKGlobalConfig(Pointcut pointcut) {
    }
}
