/*
 * Serializable bean for one poll: base and statistics info, the single/multiple choice and display
 * type codes, vote and voter totals, two flags, and the list of option results. deepCopy writes
 * the whole object graph into an in-memory Java serialization stream and reads it back, so the
 * copy gets its own instances of every nested object. Every object reachable from the fields,
 * including InfoBaseEntity, InfoStatEntity, the Results list and each VoteOptionEntity, must
 * itself be serializable or writeObject throws.
 */
package com.taltevan.bean;

import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.ObjectInputStream;
import java.io.ObjectOutputStream;
import java.io.Serializable;
import java.util.List;

//投票信息实体
public class VoteEntity implements Serializable {

	private static final long serialVersionUID = -6722513243878803312L;

	private InfoBaseEntity InfoBase;// 投票基础信息
	private InfoStatEntity InfoStat;// 投票统计信息
	
	private Integer VoteType = 0;  //投票类型 0单选 1多选
	private Integer OptionType = 0;  //显示类型 0普通选项 1追加说明
	private Integer TotalCount = 0;  //总共票数
	private Integer PersonCount = 0; //总共投票人数
	
	private Boolean CanVote = false; //是否可投票
	private Boolean HasResults = false; //是否显示投票结果
	
	/**
	 * Stays null until set; deepCopy then yields a copy whose list is null as well.
	 */
	private List<VoteOptionEntity> Results; //投票结果

	public Integer getVoteType() {
		return VoteType;
	}
	public void setVoteType(Integer voteType) {
		VoteType = voteType;
	}
	public Integer getOptionType() {
		return OptionType;
	}
	public void setOptionType(Integer optionType) {
		OptionType = optionType;
	}
	public Integer getTotalCount() {
		return TotalCount;
	}
	public void setTotalCount(Integer totalCount) {
		TotalCount = totalCount;
	}
	public Integer getPersonCount() {
		return PersonCount;
	}
	public void setPersonCount(Integer personCount) {
		PersonCount = personCount;
	}
	public Boolean getCanVote() {
		return CanVote;
	}
	public void setCanVote(Boolean canVote) {
		CanVote = canVote;
	}
	public Boolean getHasResults() {
		return HasResults;
	}
	public void setHasResults(Boolean hasResults) {
		HasResults = hasResults;
	}
	public InfoBaseEntity getInfoBase() {
		return InfoBase;
	}
	public void setInfoBase(InfoBaseEntity infoBase) {
		InfoBase = infoBase;
	}
	public InfoStatEntity getInfoStat() {
		return InfoStat;
	}
	public void setInfoStat(InfoStatEntity infoStat) {
		InfoStat = infoStat;
	}
	public List<VoteOptionEntity> getResults() {
		return Results;
	}
	public void setResults(List<VoteOptionEntity> results) {
		Results = results;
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
		// Returns Object, so callers cast the result to VoteEntity; an IOException or
		// ClassNotFoundException surfaces through the throws Exception clause.
		return ois.readObject();
	}
}
