/*
 * Holds one channel row in plain public fields that callers read and write directly, with no
 * accessors or checks.
 */
package com.taltevan.bean;

import java.io.Serializable;

/**
 * A row of SQLHelper's channel table.
 */
public class ChannelItem implements Serializable {

	private static final long serialVersionUID = -5918555692240660673L;

	public Integer id; //频道id

	public String name; //频道名

	public Integer orderId; //次序

	public Integer selected; //是否显示
}
