/*
 * Serializable holder for a single error message string. It is empty by default and exposed both
 * as a public field and through accessors.
 */
package com.taltevan.bean;

import java.io.Serializable;

public class ErrorMsg implements Serializable {

	private static final long serialVersionUID = 3762343536166927916L;
	
	public String ErrorMsg = "";

	@Override
	public String toString() {
		return "ErrorMsg [ErrorMsg=" + ErrorMsg + "]";
	}

	public String getErrorMsg() {
		return this.ErrorMsg;
	}

	public void setErrorMsg(String ErrorMsg) {
		this.ErrorMsg = ErrorMsg;
	}
}
