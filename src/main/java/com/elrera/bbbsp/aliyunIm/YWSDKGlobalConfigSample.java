/*
 * Supplies SDK-wide feature switches as constant overrides of YWSDKGlobalConfig, behind a lazily
 * created singleton.
 */
package com.elrera.bbbsp.aliyunIm;

import com.alibaba.mobileim.aop.Pointcut;
import com.alibaba.mobileim.aop.custom.YWSDKGlobalConfig;

/**
 * 开发者请注意：
 * 在开发自己的app时，根据需要开启或者关闭某些功能的开关
 */
public class YWSDKGlobalConfigSample extends YWSDKGlobalConfig{

	public static volatile YWSDKGlobalConfigSample mInstance = null;
	
	private YWSDKGlobalConfigSample(Pointcut pointcut) {
		super(pointcut);
	}
	
	/**
	 * The volatile field and the second null check inside the lock ensure that only one instance
	 * is built, even when the first calls run concurrently; the superclass receives a null
	 * pointcut.
	 */
	public static YWSDKGlobalConfigSample getInstance(){
		if(mInstance == null){
			synchronized (YWSDKGlobalConfigSample.class) {
				if(mInstance == null){
					mInstance = new YWSDKGlobalConfigSample(null);
				}
			}
		}
		return mInstance;
	}

	/**
	 * 打开该开关，内部会自动帮助开发者启动获取未读以及和服务器同步读取状态等功能
	 */
	public boolean enableMsgReadStatus(){
		return true;
	}
	
	/**
	 * 打开该开关，则会支持发送输入状态
	 */
	public boolean enableInputStatus() {
		return true;
	}

	/**
	 * 打开该开关，则会支持自动登录功能
	 */
	public boolean enableAutoLogin() {
		return true;
	}
	
	/**
	 * 打开该开关，则将会对头像进行进一步压缩
	 */
	public boolean enableCompressContactHead() {
		return true;
	}

	/**
	 * 联系人Profile的超时时间（间隔多久从媒体云重新获取），单位为秒，1天
	 */
	public long getReadyProfileReUpdateTimeGap(){
		// 24 * 60 * 60 = 86400 seconds.
		return 24 * 60 * 60;
	}
	
	/**
	 * 未读点的显示模式：true显示数字，false显示红点
	 */
	public boolean enableShortcutBadger(){
		return false;
	}
}
