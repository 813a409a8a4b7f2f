package com.bm.earguardian.bean;

import java.io.Serializable;

/**
 * 纯音测试记录
 * testDate : 测试时间
 * comprehensiveScore : 综合得分
 * zuoEr : 左耳得分
 * youEr : 右耳得分
 *
 */
public class pureTestRecordBean implements Serializable{
	/**
	 * TestRecordAdapter shows testDate and the three scores; id and testSuggestion are not
	 * displayed there.
	 */
	public int id;
	public String testDate;
	public String comprehensiveScore;
	public String zuoEr;
	public String youEr;

	public String testSuggestion;
}
