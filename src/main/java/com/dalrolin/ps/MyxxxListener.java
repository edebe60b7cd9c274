/*
 * Callbacks an implementer provides to react to not-logged-in, verification, resubmission,
 * support-call and work pause/resume events.
 */
package com.dalrolin.ps;

public interface MyxxxListener {

	/**
	 * 未登陆回调
	 */
	public void NoLogin();
	/**
	 * 去认证回调
	 */
	public void Renzheng();
	/**
	 * 认证失败重新提交
	 */
	public void ReRenzheng();
	
	/**
	 * 拨打客服回调
	 */
	public void TelServer();
	
	/**
	 * 暂停工作回调
	 */
	public void NoticeStopWork();
	
	/**
	 * 恢复工作回调
	 */
	public void NoticeWork();
	
	
}
