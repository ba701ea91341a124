/*
 * Names the messages the app passes around. Each message travels as a string made of a fixed
 * prefix plus the constant's name. getName builds that string, and getMessage parses it back,
 * falling back to INVALID_MESSAGE.
 */
package com.taltevan.base;

public enum MessageDef {

	INVALID_MESSAGE,
	
	BROADCAST_UPDATE_DRAFT,			//刷新草稿列表
	BROADCAST_UPDATE_TASK,			//任务编译进度定时刷新
	BROADCAST_UPDATE_SHAREASSET,	//分享资源的信息

	REQUEST_UPDATE_SHARELIST,		//刷新分享列表界面资源树
	RESPONSE_UPDATE_SHARELIST,		//应答刷新绑定资源结构
	REQUEST_DELETE_SHARELIST,		//分享列表界面处理删除资源事件
	RESPONSE_DELETE_SHARELIST,		//应答设置删除资源结果

	REQUEST_UPDATE_TEMPLATELIST,    //编辑界面时,刷新界面模板列表信息
	RESPONSE_UPDATE_TEMPLATELIST,   //回应模板列表刷新
	REQUEST_ADD_TEMPLATELIST,		//编辑界面时,刷新已添加的模板列表信息
	RESPONSE_ADD_TEMPLATELIST,		//回应已添加的模板列表刷新

	REQUEST_UPDATE_THEMELIST, 		//刷新主题列表(生成绑定树への要求)
	RESPONSE_UPDATE_THEMELIST, 		//应答刷新主题列表
	
	REQUEST_UPDATE_NETTEMPLATELIST,		//刷新模板列表
	RESPONSE_UPDATE_NETTEMPLATELIST,	//应答刷新模板列表
	
	REQUEST_UPDATE_HOTSERVER,			//刷新首页热卖信息
	RESPONSE_UPDATE_HOTSERVER,			//应答刷新首页热卖信息
	
	COMPILLING_UPDATE_SHARELIST,		//刷新分享列表中选中资源的编译状态
	
	BROADCAST_LOGIN_LOGOUT,				//登录或注销消息
	BROADCAST_CHANGE_NETSTATE,			//网络状态发生改变
	BROADCAST_CHANGE_ONLYWORKINWIFI,	//仅在WIFI下工作参数发生改变
	
	REQUEST_UPDATE_ACTIVITYLIST,		//活动列表数据请求
	RESPONSE_UPDATE_ACTIVITYLIST,		//活动列表数据应答
	RESPONSE_COMPLING_FINISHED;			//编译画面结束

	static private final String PREFIX = "com.taltevan.hnds007.myshare.message.";

	static public MessageDef getMessage(String strName) {

		MessageDef messagedef = INVALID_MESSAGE;
		
		if(strName.startsWith(PREFIX)) {
			
			try {
				
				// Splitting the prefix on dots yields five parts, so index 5 holds the constant
				// name. Example: "com.taltevan.hnds007.myshare.message.BROADCAST_UPDATE_DRAFT"
				// gives BROADCAST_UPDATE_DRAFT. An unmatched name, or a string with too few parts,
				// throws and falls back to INVALID_MESSAGE. A null strName is not handled.
				messagedef = MessageDef.valueOf(strName.split("\\.")[5]);
			} catch (Exception e) {
				
				messagedef = INVALID_MESSAGE;
			} 
		}
		
		return messagedef;
	}

	public String getName() {

		return PREFIX + name();
	}

	public int getIndex() {

		// Returns the declaration position, so inserting or reordering constants changes the index
		// of every constant after that point.
		return ordinal();
	}
};
