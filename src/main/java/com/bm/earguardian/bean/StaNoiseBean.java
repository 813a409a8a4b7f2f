/*
 * LitePal model for one reading at a single moment: startTime and dbvalue as strings, with no end
 * time, stored through DataSupport's inherited methods.
 */
package com.bm.earguardian.bean;

import org.litepal.crud.DataSupport;

/**
 * 待上传的统计：环境噪音
 */
public class StaNoiseBean extends DataSupport {
	private String startTime;
	private String dbvalue;

	public String getStartTime() {
		return startTime;
	}

	public void setStartTime(String startTime) {
		this.startTime = startTime;
	}

	public String getDbvalue() {
		return dbvalue;
	}

	public void setDbvalue(String dbvalue) {
		this.dbvalue = dbvalue;
	}
}
