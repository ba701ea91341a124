package com.taltevan.onekeyshare;

import cn.sharesdk.framework.Platform;

import java.util.HashMap;

/**
 * 自定义分享对话框
 */
public interface ThemeShareCallback {

	/**
	 * 当用户分享时，将回调此方法，而后根据平台名称，个性化定制分享信息
	 */
	public void doShare(HashMap<Platform, HashMap<String, Object>> shareParam);

}
