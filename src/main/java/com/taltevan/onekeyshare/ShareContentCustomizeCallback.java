package com.taltevan.onekeyshare;

import cn.sharesdk.framework.Platform;

/** 分享<br>
 * 自定义分享参数
 */
public interface ShareContentCustomizeCallback {

	/**
	 * 当用户分享时，将回调此方法，而后根据平台名称，个性化定制分享信息
	 * @param platform 当前的平台
	 * @param paramsToShare 要分享的参数
	 */
	public void onShare(Platform platform, Platform.ShareParams paramsToShare);
}
