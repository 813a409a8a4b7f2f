/*
 * Holds one ear test's left, right and overall scores, advice and time as strings.
 */
package com.bm.earguardian.bean;

public class EarTestBean {

	public String leftEarScore;
	public String comprehensiveScore;
	public String testAdvise;
	public String rightEarScore;
	public String testTime;
}
