/*
 * Holds social-platform and server name strings, plus a helper that reads a JSON string field
 * without throwing.
 */
package com.taltevan.base;

import org.json.JSONException;
import org.json.JSONObject;

public class Utils {
	
	//QQ平台名 
	public static String PLATFORM_NAME_QQ = "QQ";
	//微信平台名 
	public static String PLATFORM_NAME_WEIXIN = "Wechat";
	//新浪微博平台名 
	public static String PLATFORM_NAME_SINAWEIBO = "SinaWeibo";
	
	//QQ服务器名 
	public static String SERVER_NAME_QQ = "qq";
	//新浪微博服务器名 
	public static String SERVER_NAME_SINAWEIBO = "SinaWeibo";
	//微信服务器名 
	public static String SERVER_NAME_WEIXIN = "weixin";
	
	public static String getJsnString(JSONObject jsnObj,String strKey) {
		String strValue =  "";
		
		// Returns an empty string when the key is absent or when getString throws, so callers
		// never get an exception from this method.
		if (jsnObj.has(strKey)) {
			try {
				strValue = jsnObj.getString(strKey);
			} catch (JSONException e) {
				e.printStackTrace();
			}
		}
		
		return strValue;
	}
}
