// Stand-in for the IM SDK's Pointcut (com.alibaba.mobileim.aop): the base of its customisation hooks.
package com.alibaba.mobileim.aop;

public interface Pointcut {
}
