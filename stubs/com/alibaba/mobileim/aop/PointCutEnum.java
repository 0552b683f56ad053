// Stand-in for the IM SDK's PointCutEnum (com.alibaba.mobileim.aop): the customisation hooks.
package com.alibaba.mobileim.aop;

public enum PointCutEnum {
    YWSDK_GLOBAL_CONFIG_POINTCUT
}
