package com.nd.diandong;

/**
 * 广告监听，由应用实现并通过DianDongPlatform.setAdListener传入
 */
public interface AdListener {

	/**
	 * 广告位已有新广告
	 */
	void receiveSucceed(AdView adView);

	/**
	 * 暂无可展示的广告
	 */
	void receiveFailed(AdView adView);
}
