/*
 * Holds the account Gson builds from the server's login or register answer, and can copy itself
 * whole. Gson fills fields by their names, so each field name must match its JSON key exactly,
 * capitals included. Account and AppUserID have no setters, so only parsing or deserializing gives
 * them a value. Every other field can be edited through its setter. deepCopy gives a separate
 * instance to edit while this one stays unchanged.
 */
package com.taltevan.bean;

import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.ObjectInputStream;
import java.io.ObjectOutputStream;
import java.io.Serializable;

/**
 * The logged-in user's account as the server returns it. Every string defaults to "".
 */
public class AccountEntity implements Serializable {
	//System.Serializable服务器数据返回类型

	private static final long serialVersionUID = 2199119156295106684L;

	private String Account = "";	//登录账号（手机号）

	private String AppUserID = "";	//用户ID

	private String HeadPic = "";	//头像地址

	private String NickName = "";	//昵称

	/**
	 * Starts as 1, so an answer with no sex reads as the first value.
	 */
	private Integer Sex = 1;	//1男，2女

	private String ShuXiang = "";	//属相

	private String XingZuo = "";	//星座

	private String PhoneNumber = "";

	private String Email = "";

	private String Position = "";	//所在地

	private String Description = "";	//个人说明

	public String getAccount() {
		return this.Account;
	}

	public String getAppUserID() {
		return this.AppUserID;
	}

	public String getHeadPic() {
		return this.HeadPic;
	}

	public void setHeadPic(String HeadPic) {
		this.HeadPic = HeadPic;
	}

	public String getNickName() {
		return this.NickName;
	}

	public void setNickName(String NickName) {
		this.NickName = NickName;
	}

	public Integer getSex() {
		return this.Sex;
	}

	public void setSex(Integer Sex) {
		this.Sex = Sex;
	}

	public String getShuXiang() {
		return this.ShuXiang;
	}

	public void setShuXiang(String ShuXiang) {
		this.ShuXiang = ShuXiang;
	}

	public String getXingZuo() {
		return this.XingZuo;
	}

	public void setXingZuo(String XingZuo) {
		this.XingZuo = XingZuo;
	}

	public String getPhoneNumber() {
		return this.PhoneNumber;
	}

	public void setPhoneNumber(String PhoneNumber) {
		this.PhoneNumber = PhoneNumber;
	}

	public String getEmail() {
		return this.Email;
	}

	public void setEmail(String Email) {
		this.Email = Email;
	}

	public String getPosition() {
		return this.Position;
	}

	public void setPosition(String Position) {
		this.Position = Position;
	}

	public String getDescription() {
		return this.Description;
	}

	public void setDescription(String Description) {
		this.Description = Description;
	}

	/**
	 * 深拷贝
	 * @return
	 * @throws Exception
	 */
	public Object deepCopy() throws Exception {
		// The object is serialized into memory and read straight back; the new instance shares no
		// mutable state with this one, and the caller casts the Object result to AccountEntity.
		ByteArrayOutputStream bos = new ByteArrayOutputStream();
		ObjectOutputStream oos = new ObjectOutputStream(bos);
		oos.writeObject(this);

		ObjectInputStream ois = new ObjectInputStream(new ByteArrayInputStream(bos.toByteArray()));
		// Any stream or class failure is thrown to the caller, not caught here.
		return ois.readObject();
	}
}
