package com.taltevan.base;

/**
 * Plain holder with public fields and no checks; any field may be null.
 */
public class UserInfo {
	
	//用户ID
	public String userId;
	
	//平台名称
	public String platName;
	
	//用户名称
	public String userName;
	
	//头像URL
	public String headimgurl;
	
	//地址信息:国家
	public String country;
	
	//地址信息:省
	public String province;
	
	//地址信息:市
	public String city;

	//邮箱
	public String email;
	
	//密码
	public String password;
	
	//性别
	public String sex;

	//语言
	public String language;
	
	//手机
	public String mobile;

}
