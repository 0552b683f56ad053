// Stand-in for the IM SDK's AdviceBinder (com.alibaba.mobileim.aop): binds the app's class to a hook.
package com.alibaba.mobileim.aop;

public class AdviceBinder {
    /** The stand-in has none of the features the global config switches, so the binding is not kept. */
    public static void bindAdvice(PointCutEnum pointCut, Class<?> adviceClass) {
    }
}
