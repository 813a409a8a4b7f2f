/*
 * One chart point whose x and y values are both held as strings.
 */
package com.bm.earguardian.bean;

public class TimeStatisticsBean {
	public String xLine;
	public String yLine;
	public TimeStatisticsBean(String xLine, String yLine) {
		this.xLine = xLine;
		this.yLine = yLine;
	}
}
