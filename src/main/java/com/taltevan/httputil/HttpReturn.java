/*
 * Holds one HTTP result: a status code, -1 until set, and the response text.
 */
package com.taltevan.httputil;

public class HttpReturn {

	public int responseCode = -1;
	public String strReturns = "";

}
