/*
 * Serializable topic that pairs a label and label type with one InfoBaseEntity and one
 * InfoStatEntity. deepCopy serializes the whole graph, so the nested entities are copied as well
 * rather than shared.
 */
package com.taltevan.bean;

import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.ObjectInputStream;
import java.io.ObjectOutputStream;
import java.io.Serializable;

public class TopicEntity implements Serializable{
	//System.Serializable al 服务器数据返回类型
	//话题实体类
	
	private static final long serialVersionUID = -8012850303032849276L;

	private String Label = "";
	
	private Integer LabelType = 0;
	
	/**
	 * Starts null, unlike the label fields. A null nested entity comes through deepCopy as null.
	 */
	private InfoBaseEntity InfoBase;
	
	private InfoStatEntity InfoStat;

	public String getLabel() {
		return this.Label;
	}

	public void setLabel(String Label) {
		this.Label = Label;
	}

	//暂时没用，1：热门话题，2：校园动态等。
	public Integer getLabelType() {
		return this.LabelType;
	}

	public void setLabelType(Integer LabelType) {
		this.LabelType = LabelType;
	}

	public InfoBaseEntity getInfoBase() {
		return this.InfoBase;
	}

	public void setInfoBase(InfoBaseEntity InfoBase) {
		this.InfoBase = InfoBase;
	}

	public InfoStatEntity getInfoStat() {
		return this.InfoStat;
	}

	public void setInfoStat(InfoStatEntity InfoStat) {
		this.InfoStat = InfoStat;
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
		// Writing this object also writes its nested entities, so both nested classes must stay
		// Serializable for the copy to succeed.
		oos.writeObject(this);

		bis = new ByteArrayInputStream(bos.toByteArray());
		ois = new ObjectInputStream(bis);

		return ois.readObject();

	}
}
