/*
 * Serializable summary of an information item. It holds the same title, content, picture, time,
 * coin and play-state fields as InfoBaseEntity, but not the rich content, video path or comment
 * flag. Fields are private behind accessors, and deepCopy clones the summary through
 * serialization.
 */
package com.taltevan.bean;

import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.ObjectInputStream;
import java.io.ObjectOutputStream;
import java.io.Serializable;

public class InfoIndexEntity implements Serializable{
	//System.Serializable服务器数据返回类型


	private static final long serialVersionUID = -7041176433511234195L;

	/**
	 * All fields start non-null (an empty string or 0), so a fresh instance returns no nulls
	 * unless a setter was given null.
	 */
	private String InfoID = "";
	
	/**
	 * The Integer fields are boxed. After a setter receives null, auto-unboxing the getter's
	 * result throws NullPointerException.
	 */
	private Integer InfoType = 0;
	
	private String TitleTip = "";
	
	private Integer TitleType = 0;
	
	private String Title = "";
	
	private String Content = "";
	
	private Integer ContentType = 0;
	
	private String InfoPic = "";
	
	private String InfoPicThumb = "";

	private String PublishTime = "";
	
	private String ShowTime = "";
	
	private Integer Coins = 0;
	
	private Integer PlayState = 0;

	public String getInfoID() {
		return this.InfoID;
	}

	public void setInfoID(String InfoID) {
		this.InfoID = InfoID;
	}

	public Integer getInfoType() {
		return this.InfoType;
	}

	public void setInfoType(Integer InfoType) {
		this.InfoType = InfoType;
	}

	public String getTitleTip() {
		return this.TitleTip;
	}

	//0无标题，1台标题，3户标题
	public void setTitleTip(String TitleTip) {
		this.TitleTip = TitleTip;
	}

	public Integer getTitleType() {
		return this.TitleType;
	}

	//0无标题，1台标题，3户标题
	public void setTitleType(Integer TitleType) {
		this.TitleType = TitleType;
	}

	public String getTitle() {
		return this.Title;
	}

	public void setTitle(String Title) {
		this.Title = Title;
	}

	public String getContent() {
		return this.Content;
	}

	public void setContent(String Content) {
		this.Content = Content;
	}

	public Integer getContentType() {
		return this.ContentType;
	}

	//0文本（或包含图片文字），1纯图片
	public void setContentType(Integer ContentType) {
		this.ContentType = ContentType;
	}

	public String getInfoPic() {
		return this.InfoPic;
	}

	public void setInfoPic(String InfoPic) {
		this.InfoPic = InfoPic;
	}

	public String getInfoPicThumb() {
		return this.InfoPicThumb;
	}

	public void setInfoPicThumb(String InfoPicThumb) {
		this.InfoPicThumb = InfoPicThumb;
	}

	public String getPublishTime() {
		return this.PublishTime;
	}

	public void setPublishTime(String PublishTime) {
		this.PublishTime = PublishTime;
	}

	public String getShowTime() {
		return this.ShowTime;
	}

	public void setShowTime(String ShowTime) {
		this.ShowTime = ShowTime;
	}

	public Integer getCoins() {
		return this.Coins;
	}

	public void setCoins(Integer Coins) {
		this.Coins = Coins;
	}

	public Integer getPlayState() {
		return this.PlayState;
	}

	public void setPlayState(Integer PlayState) {
		this.PlayState = PlayState;
	}

	/**
	 * 深拷贝
	 * @return
	 * @throws Exception
     */
	public Object deepCopy() throws Exception{
		ByteArrayOutputStream bos = null;
		ObjectOutputStream oos = null;
		ByteArrayInputStream bis = null;
		ObjectInputStream ois = null;

		bos = new ByteArrayOutputStream();
		oos = new ObjectOutputStream(bos);
		// Serializes this object into a byte buffer and deserializes it again, which yields a copy
		// with no shared state. The result is typed Object, so the caller casts it back to
		// InfoIndexEntity.
		oos.writeObject(this);

		bis = new ByteArrayInputStream(bos.toByteArray());
		ois = new ObjectInputStream(bis);

		return ois.readObject();

	}

}
