/*
 * LitePal model: as a DataSupport subclass each instance maps to one table row with startTime,
 * endTime and tfvalue, all strings, and is stored through DataSupport's inherited methods.
 */
package com.bm.earguardian.bean;

import org.litepal.crud.DataSupport;

/**
 * 待上传的统计：35db 降噪时长
 */
public class Sta35dbBean extends DataSupport {
	private String startTime;
	private String endTime;
	private String tfvalue;

	public String getStartTime() {
		return startTime;
	}

	public void setStartTime(String startTime) {
		this.startTime = startTime;
	}

	public String getEndTime() {
		return endTime;
	}

	public void setEndTime(String endTime) {
		this.endTime = endTime;
	}

	public String getTfvalue() {
		return tfvalue;
	}

	public void setTfvalue(String tfvalue) {
		this.tfvalue = tfvalue;
	}
}
