/*
 * Holds one listening-test step, made of a frequency, a level and whether the tone was heard, and
 * sorts ascending by frequency.
 */
package com.bm.earguardian.bean;

import java.io.Serializable;

/**
 * 听力测试参数bean
 *
 */
public class ListenStepBean implements Serializable,Comparable<ListenStepBean> {

	public Integer xHz;
	public Integer ydbValue;

	public boolean isHear;

	public ListenStepBean(Integer xHz, Integer ydbValue, boolean isHear) {
		super();
		this.xHz = xHz;
		this.ydbValue = ydbValue;
		this.isHear = isHear;
	}

	public Integer getxHz() {
		return xHz;
	}

	public void setxHz(Integer xHz) {
		this.xHz = xHz;
	}

	public Integer getYdbValue() {
		return ydbValue;
	}

	public void setYdbValue(Integer ydbValue) {
		this.ydbValue = ydbValue;
	}

	/**
	 * @return the isHear
	 */
	public boolean isHear() {
		return isHear;
	}

	/**
	 * @param isHear
	 *            the isHear to set
	 */
	public void setHear(boolean isHear) {
		this.isHear = isHear;
	}
	/**
	 * 
	 * 重写ListenStepBean使Collection集合按照xHz大小进行排序
	 */
	@Override
	public int compareTo(ListenStepBean another) {

		// Compares boxed Integers directly, so 250 sorts before 1000, and a null xHz on either
		// side throws NullPointerException while sorting.
		return getxHz().compareTo(another.getxHz());
	}

}
