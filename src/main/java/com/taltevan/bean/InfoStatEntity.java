/*
 * Serializable counters for an information item: comment, support, heat-level and read counts,
 * each starting at 0. It has accessors and a deepCopy that clones through serialization.
 */
package com.taltevan.bean;

import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.ObjectInputStream;
import java.io.ObjectOutputStream;
import java.io.Serializable;

/**
 * TopicEntity holds one of these, so this class must stay Serializable for TopicEntity.deepCopy to
 * work.
 */
public class InfoStatEntity implements Serializable{
	//System.Serializable服务器数据返回类型

	private static final long serialVersionUID = -6251280032523282658L;

	private Integer CommentCount = 0;

	private Integer SupportCount = 0;

	private Integer HotLevel = 0;

	private Integer ReadCount = 0;

	public Integer getCommentCount() {
		return this.CommentCount;
	}

	public void setCommentCount(Integer CommentCount) {
		this.CommentCount = CommentCount;
	}

	public Integer getSupportCount() {
		return this.SupportCount;
	}

	public void setSupportCount(Integer SupportCount) {
		this.SupportCount = SupportCount;
	}

	public Integer getHotLevel() {
		return this.HotLevel;
	}

	public void setHotLevel(Integer HotLevel) {
		this.HotLevel = HotLevel;
	}

	public Integer getReadCount() {
		return this.ReadCount;
	}

	public void setReadCount(Integer ReadCount) {
		this.ReadCount = ReadCount;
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
		// Copies by writing to and reading back from an in-memory stream, so the caller gets a
		// separate instance typed as Object.
		oos.writeObject(this);

		bis = new ByteArrayInputStream(bos.toByteArray());
		ois = new ObjectInputStream(bis);

		return ois.readObject();

	}

}
