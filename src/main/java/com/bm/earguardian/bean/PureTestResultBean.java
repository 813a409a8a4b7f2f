/*
 * Pure-tone test result: date, overall score, per-ear scores and suggestion, all as strings.
 */
package com.bm.earguardian.bean;

public class PureTestResultBean {

	public String testDate;
	public String comprehensiveScore;
	public String zuoEr;
	public String youEr;
	public String test_Suggestion;
}
