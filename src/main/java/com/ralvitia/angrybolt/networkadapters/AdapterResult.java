/*
 * The outcome of one network call: whether it succeeded, the text it found (a public address, a
 * ping or scan summary) and, when it failed, the reason.
 */
package com.ralvitia.angrybolt.networkadapters;

import com.ralvitia.angrybolt.utils.ExceptionsEnum;

public class AdapterResult {

	private boolean sucessful = false;
	private String result = "";
	private ExceptionsEnum exceptionsEnum = null;

	public boolean isSucessful() {
		return sucessful;
	}

	public void setSucessful(boolean sucessful) {
		this.sucessful = sucessful;
	}

	public String getResult() {
		return result;
	}

	public void setResult(String result) {
		this.result = result;
	}

	public ExceptionsEnum getExceptionsEnum() {
		return exceptionsEnum;
	}

	public void setExceptionsEnum(ExceptionsEnum exceptionsEnum) {
		this.exceptionsEnum = exceptionsEnum;
	}
}
