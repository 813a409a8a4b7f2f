/*
 * Noise record: envNoise is a double, the count and type fields are ints that stay 0 when unset,
 * and createDate is text.
 */
package com.bm.earguardian.bean;

/**
 * 获取环境噪音返回数据
 *
 */
public class environmentalNoiseBean {

	public int id;
	
	public int memberId;
	
	public double envNoise;
	
	public int etdbnumber;
	
	public int tfdbnumber;
	
	public int automaticcount;
	
	public int frequencycount;
	
	public int virtualcount;
	
	public String createDate;
	
	public int hztype;
}
