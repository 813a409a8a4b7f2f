/*
 * LitePal model: as a DataSupport subclass each instance maps to one table row with startTime,
 * endTime and etvalue, all strings, and is saved or queried through inherited methods.
 */
package com.bm.earguardian.bean;

import org.litepal.crud.DataSupport;

/**
 * 待上传的统计：18db 降噪时长
 */
public class Sta18dbBean extends DataSupport {
	private String startTime;
	private String endTime;
	private String etvalue;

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

	public String getEtvalue() {
		return etvalue;
	}

	public void setEtvalue(String etvalue) {
		this.etvalue = etvalue;
	}
}
