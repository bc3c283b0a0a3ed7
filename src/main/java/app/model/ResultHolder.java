/*
 * Mutable carrier for an operation's outcome: an integer code and count, a message, and an
 * optional Bundle of extra data, each read and written through plain getters and setters.
 */
package app.model;

import android.os.Bundle;

public class ResultHolder {

	private int resultCode = 0;
	private int resultCount = 0;
	private String resultMessage = "";
	/**
	 * Stays null until setResultBundle is called.
	 */
	private Bundle resultBundle = null;

	public Bundle getResultBundle() {
		return resultBundle;
	}

	public int getResultCode() {
		return resultCode;
	}

	public int getResultCount() {
		return resultCount;
	}

	public String getResultMessage() {
		return resultMessage;
	}

	public void setResultBundle(Bundle resultBundle) {
		this.resultBundle = resultBundle;
	}

	public void setResultCode(int resultCode) {
		this.resultCode = resultCode;
	}

	public void setResultCount(int resultCount) {
		this.resultCount = resultCount;
	}

	public void setResultMessage(String resultMessage) {
		this.resultMessage = resultMessage;
	}
}
