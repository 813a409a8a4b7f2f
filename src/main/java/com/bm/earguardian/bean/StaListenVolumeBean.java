/*
 * LitePal model for one reading at a single moment: startTime and voicevalue as strings, with no
 * end time, stored through DataSupport's inherited methods.
 */
package com.bm.earguardian.bean;

import org.litepal.crud.DataSupport;

/**
 * 待上传的统计：听音音量
 */
public class StaListenVolumeBean extends DataSupport {
	private String startTime;
	private String voicevalue;

	public String getStartTime() {
		return startTime;
	}

	public void setStartTime(String startTime) {
		this.startTime = startTime;
	}

	public String getVoicevalue() {
		return voicevalue;
	}

	public void setVoicevalue(String voicevalue) {
		this.voicevalue = voicevalue;
	}
}
