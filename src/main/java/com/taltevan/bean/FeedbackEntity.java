/*
 * Serializable record of one feedback entry. Its string fields start empty and its reply flag
 * starts false. It has accessors and a deepCopy that copies the object by serializing and
 * deserializing it.
 */
package com.taltevan.bean;

import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.ObjectInputStream;
import java.io.ObjectOutputStream;
import java.io.Serializable;

public class FeedbackEntity implements Serializable{
	//System.Serializable服务器数据返回类型
	
	private static final long serialVersionUID = -1128266466028798992L;
	
	public String FeedbackID = "";//反馈ID
	
	public String Content = "";	//反馈内容
	
	public String Contact = "";	//反馈人联系方式
	
	public String AppUserID = "";	//用户ID
	
	public String CreateTime = "";	//创建时间

	/**
	 * Primitive boolean, so unlike the String fields it can never be null.
	 */
	public boolean IsReplyInfo = false;	//是否已回复

	public String getFeedbackID() {
		return this.FeedbackID;
	}

	public void setFeedbackID(String FeedbackID) {
		this.FeedbackID = FeedbackID;
	}

	public String getContent() {
		return this.Content;
	}

	public void setContent(String Content) {
		this.Content = Content;
	}

	public String getContact() {
		return this.Contact;
	}

	public void setContact(String Contact) {
		this.Contact = Contact;
	}

	public String getAppUserID() {
		return this.AppUserID;
	}

	public void setAppUserID(String AppUserID) {
		this.AppUserID = AppUserID;
	}

	public String getCreateTime() {
		return this.CreateTime;
	}

	public void setCreateTime(String CreateTime) {
		this.CreateTime = CreateTime;
	}

	public boolean getIsReplyInfo() {
		return this.IsReplyInfo;
	}

	public void setIsReplyInfo(boolean IsReplyInfo) {
		this.IsReplyInfo = IsReplyInfo;
	}

	/**
	 * 深拷贝
	 * @return
	 * @throws Exception
	 */
	public Object deepCopy() throws Exception {
		ByteArrayOutputStream bos = null;
		ObjectOutputStream oos = null;
		ByteArrayInputStream bis = null;
		ObjectInputStream ois = null;

		bos = new ByteArrayOutputStream();
		oos = new ObjectOutputStream(bos);
		// Writes the whole object graph to an in-memory buffer and reads it back, which gives a
		// new instance that shares no references with this one. The result is typed Object, so
		// callers must cast it. Any field that cannot be serialized makes the call throw.
		oos.writeObject(this);

		bis = new ByteArrayInputStream(bos.toByteArray());
		ois = new ObjectInputStream(bis);

		return ois.readObject();

	}

}
