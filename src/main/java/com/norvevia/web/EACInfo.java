/*
 * Result of an EAC call: a numeric state from EACState.STATE, a page count and a data string. A
 * fresh instance reports IDENTITY_VERIFICATION_FAILED, so isSucceed stays false until the state is
 * set to IDENTITY_VERIFICATION_OK.
 */
package com.norvevia.web;

public class EACInfo {
	private int State = EACState.STATE.IDENTITY_VERIFICATION_FAILED;
	private String StateMessage;
	/**
	 * Stays -1 until set; Data starts empty rather than null.
	 */
	private int PageCount = -1;
	private String Data = "";
	public int getState() {
		return this.State;
	}
	
	public void setState(int state) {
		this.State = state;
	}

	public int getPageCount() {
		return this.PageCount;
	}

	public void setPageCount(int page_count) {
		this.PageCount = page_count;
	}
	
	public String getData() {
		return this.Data;
	}
	
	public void setData(String data) {
		this.Data = data;
	}
	public boolean isSucceed() {
		// Any code other than 200, including network codes above 1000, counts as failure.
		return State == EACState.STATE.IDENTITY_VERIFICATION_OK;
	}

	/**
	 * StateMessage has no initializer or setter in this class and starts null.
	 */
	public String getStateMessage() {
		return StateMessage;
	}
}
