/*
 * LitePal model: as a DataSupport subclass each instance maps to one table row holding startTime,
 * endTime and timevalue as strings, and is saved or queried through inherited methods.
 */
package com.bm.earguardian.bean;

import org.litepal.crud.DataSupport;

/**
 * 待上传的统计：听音时长
 */
public class StaHoursBean extends DataSupport {
	private String startTime;
	private String endTime;
	private String timevalue;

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

	public String getTimevalue() {
		return timevalue;
	}

	public void setTimevalue(String timevalue) {
		this.timevalue = timevalue;
	}
}
