/*
 * Serializable pitch-test record: numeric id plus date and score as strings.
 */
package com.bm.earguardian.bean;

import java.io.Serializable;

/**
 * 音调测试记录
 *
 */
public class pitchTestRecordBean implements Serializable{

	public int id;
	public String testDate;
    public String test_score;

}
