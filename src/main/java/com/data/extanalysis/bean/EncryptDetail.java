/*
 * Holds one entry of ConfigData's encrypt list: a class name, a method name and an array of string
 * parameters, each null until set.
 */
package com.data.extanalysis.bean;

import androidx.annotation.Keep;

@Keep
public class EncryptDetail {
	private String class_name;
	private String method;
	private String[] params;

	public String getClass_name() {
		return class_name;
	}

	public String getMethod() {
		return method;
	}

	/**
	 * Returns the stored array itself, not a copy.
	 */
	public String[] getParams() {
		return params;
	}

	public void setClass_name(String class_name) {
		this.class_name = class_name;
	}

	public void setMethod(String method) {
		this.method = method;
	}

	public void setParams(String[] params) {
		this.params = params;
	}
}
