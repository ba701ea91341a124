/*
 * Carries one list item from Gson parsing to the screens and caches. Field names must match the
 * JSON keys. The item is passed as an Intent extra and serialized into NewsListDao rows.
 */
package com.taltevan.bean;

import java.io.Serializable;

/**
 * One item of a news list as the server returns it: the index part and its counters. The read
 * status is kept on the client only.
 */
public class NewsEntity implements Serializable {
	//System.Serializable服务器数据返回类型

	private static final long serialVersionUID = 7419400254326538860L;

	/**
	 * Serializing this object with these members set requires their classes to be Serializable as
	 * well.
	 */
	private InfoIndexEntity InfoIndex;

	private InfoStatEntity InfoStat;

	/**
	 * Parsing leaves this false unless the body has the key; only setReadStatus changes it
	 * afterwards.
	 */
	private boolean ReadStatus = false; //是否已读

	public InfoIndexEntity getInfoIndex() {
		return this.InfoIndex;
	}

	public void setInfoIndex(InfoIndexEntity InfoIndex) {
		this.InfoIndex = InfoIndex;
	}

	public InfoStatEntity getInfoStat() {
		return this.InfoStat;
	}

	public void setInfoStat(InfoStatEntity InfoStat) {
		this.InfoStat = InfoStat;
	}

	public void setReadStatus(boolean ReadStatus) {
		this.ReadStatus = ReadStatus;
	}
}
