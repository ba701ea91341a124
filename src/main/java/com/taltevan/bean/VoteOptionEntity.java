/*
 * Serializable bean for one poll option: its ID, title, picture address, vote count and percentage
 * text; deepCopy clones it through the same in-memory serialize-and-read round trip as VoteEntity.
 */
package com.taltevan.bean;

import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.ObjectInputStream;
import java.io.ObjectOutputStream;
import java.io.Serializable;

//投票选项结构
public class VoteOptionEntity implements Serializable {
	
	private static final long serialVersionUID = 8893543203873030376L;

	/**
	 * Defaults are -1 and empty strings, so a new option has no null fields until a setter passes
	 * null.
	 */
	private Integer OptionID = -1; //选项ID
	private String Option = "";    //选项标题
	private String OptionPic = ""; //选项图片地址
	private Integer VoteCount = 0; //票数
	/**
	 * Kept as a String rather than a number, so any formatting is done by whoever sets it.
	 */
	private String VotePercent = "";   //投票比例
	public Integer getOptionID() {
		return OptionID;
	}
	public void setOptionID(Integer optionID) {
		OptionID = optionID;
	}
	public String getOption() {
		return Option;
	}
	public void setOption(String option) {
		Option = option;
	}
	public String getOptionPic() {
		return OptionPic;
	}
	public void setOptionPic(String optionPic) {
		OptionPic = optionPic;
	}
	public Integer getVoteCount() {
		return VoteCount;
	}
	public void setVoteCount(Integer voteCount) {
		VoteCount = voteCount;
	}
	public String getVotePercent() {
		return VotePercent;
	}
	public void setVotePercent(String votePercent) {
		VotePercent = votePercent;
	}
	
	// 深拷贝
	public Object deepCopy() throws Exception {
		ObjectOutputStream oos;
		ObjectInputStream ois;
		// 将对象写入字节流
		ByteArrayOutputStream baos = new ByteArrayOutputStream();
		oos = new ObjectOutputStream(baos);
		oos.writeObject(this);
		// 将字节流中的对象取出
		ByteArrayInputStream bais = new ByteArrayInputStream(baos.toByteArray());
		ois = new ObjectInputStream(bais);
		return ois.readObject();
	}
}
