package com.bm.earguardian.bean;

/**
 * testDate : 测试时间
 * test_score : 测试分数
 * test_Suggestion : 建议
 *
 */
public class PitchTestReultBean {

	/**
	 * All three values are strings; test_score must be parsed for arithmetic.
	 */
	public String testDate;
	public String test_score;
	public String test_Suggestion;
	
	
}
