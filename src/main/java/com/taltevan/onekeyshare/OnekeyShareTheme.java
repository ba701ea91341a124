package com.taltevan.onekeyshare;

/** 一键分享的主题*/
public enum OnekeyShareTheme {
	/** 经典主题*/
	CLASSIC,

	/** 天蓝色主题*/
	SKYBLUE
}
