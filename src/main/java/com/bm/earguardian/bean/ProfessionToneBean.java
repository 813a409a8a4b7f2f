/*
 * Stores one tone data point with LitePal: a frequency (Xhz) and a level (YDb), labelled by a name
 * that gathers points into one set. Sorting orders instances by frequency through compareTo. The
 * query and delete helpers take no data from the instance, while recordTone writes this instance's
 * Xhz and YDb into matching rows.
 */
package com.bm.earguardian.bean;

import android.content.ContentValues;

import java.io.Serializable;
import java.util.List;

import org.litepal.crud.DataSupport;

public class ProfessionToneBean extends DataSupport implements Serializable,
		Comparable<ProfessionToneBean> {

	private int id;

	private int Xhz;

	private int YDb;

	private String name;

	public int getId() {
		return id;
	}

	public void setId(int id) {
		this.id = id;
	}

	public int getXhz() {
		return Xhz;
	}

	public void setXhz(int xhz) {
		Xhz = xhz;
	}

	public int getYDb() {
		return YDb;
	}

	public void setYDb(int yDb) {
		YDb = yDb;
	}

	/**
	 * 
	 * 有参构造函数
	 * 
	 * @param xhz
	 * @param yDb
	 */
	public ProfessionToneBean(Integer xhz, Integer yDb) {
		super();
		// Unboxing the Integer arguments means a null argument throws NullPointerException.
		Xhz = xhz;
		YDb = yDb;
	}

	public ProfessionToneBean() {

	}

	/**
	 * 
	 * 使Collection集合按照Xhz大小进行排序
	 * 
	 */
	@Override
	public int compareTo(ProfessionToneBean another) {

		// Ascending by Xhz, so 2000 against 1000 gives a positive result; points with equal Xhz
		// compare as 0 even when YDb differs.
		return new Integer(this.getXhz()).compareTo(new Integer(another
				.getXhz()));
	}

	/**
	 * @return the name
	 */
	public String getName() {
		return name;
	}

	/**
	 * @param name
	 *            the name to set
	 */
	public void setName(String name) {
		this.name = name;
	}

	/**
	 * 
	 * 更新指定name的音调数据
	 * 
	 * @param name
	 * @return
	 */
	public int recordTone(String name) {
		// Every row sharing the given name gets the same Xhz and YDb, not just a single row.
		ContentValues values = new ContentValues();
		values.put("name", name);
		values.put("Xhz", getXhz());
		values.put("YDb", getYDb());
		// The result is the count of changed rows, and it is 0 when no row has the name, because
		// nothing is inserted.
		return DataSupport.updateAll(ProfessionToneBean.class, values,
				"name=?", name);
	}

	/**
	 * 
	 * 查询指定name类别的音调数据
	 * 
	 * @param name
	 * @return
	 */
	public List<ProfessionToneBean> getToneList(String name) {

		// A null name becomes the string "null" through String.valueOf, so it matches only that
		// literal text.
		return DataSupport.where("name = ?", String.valueOf(name)).find(
				ProfessionToneBean.class);
	}
	/**
	 * 
	 * 删除表中所有数据
	 * 
	 * @return
	 */
	public int deleteListenTone() {
		// Clears this whole table, for every name, returning the number of deleted rows.
		return DataSupport.deleteAll(ProfessionToneBean.class);
	}

	/**
	 * 
	 * 获取最大id的数据
	 * 
	 * @return
	 */
	public ProfessionToneBean findLast() {

		// Gives the row with the largest id, or null if the table has no rows.
		return DataSupport.findLast(ProfessionToneBean.class);
	}

}
