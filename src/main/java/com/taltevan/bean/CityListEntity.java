/*
 * Names one province, city or district for CityListAdapter, which shows only name. pcode is the
 * value used to look up the level below. Both fields start as an empty string.
 */
package com.taltevan.bean;

import java.io.Serializable;

/**
 * One province, city or district of the city database. pcode holds the row's own code, which is
 * the parent code of the next level.
 */
public class CityListEntity implements Serializable {

	private static final long serialVersionUID = 2593853598850237415L;

	private String name = "";

	private String pcode = "";

	public String getName() {
		return name;
	}

	public void setName(String name) {
		this.name = name;
	}

	public String getPcode() {
		return pcode;
	}

	public void setPcode(String pcode) {
		this.pcode = pcode;
	}
}
