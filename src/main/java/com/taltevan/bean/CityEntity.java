/*
 * A fixed pick-list row set once by its constructor. CityAdapter shows name and remark in every
 * row and in the pinned header. No getter exposes id.
 */
package com.taltevan.bean;

import java.io.Serializable;

/**
 * One row of a pick list (zodiac animal or star sign): its id, its name and a second text shown
 * beside it, e.g. "鼠" with "子".
 */
public class CityEntity implements Serializable {

	private static final long serialVersionUID = -4667557221916079681L;

	private int id;

	private String name;

	private String remark;

	public CityEntity(int id, String name, String remark) {
		this.id = id;
		this.name = name;
		this.remark = remark;
	}

	public String getName() {
		return name;
	}

	public String getRemark() {
		return remark;
	}
}
