package com.bm.earguardian.bean;

import android.content.ContentValues;

import java.util.List;

import org.litepal.crud.DataSupport;

/**
 * 自定义EQ的实体类
 * 
 */
public class CustomEQBean extends DataSupport {

	/**
	 * Each saved EQ is one row addressed by EQ_Name. The queries below use lower-case column
	 * names, which SQLite matches regardless of case.
	 */
	private int id;
	private String EQ_Name;
	private int EQ_Para1;
	private int EQ_Para2;
	private int EQ_Para3;
	private int EQ_Para4;
	private int EQ_Para5;

	/**
	 * @return the id
	 */
	public int getId() {
		return id;
	}

	/**
	 * @param id
	 *            the id to set
	 */
	public void setId(int id) {
		this.id = id;
	}

	/**
	 * @return the eQ_Name
	 */
	public String getEQ_Name() {
		return EQ_Name;
	}

	/**
	 * @param eQ_Name
	 *            the eQ_Name to set
	 */
	public void setEQ_Name(String eQ_Name) {
		EQ_Name = eQ_Name;
	}

	/**
	 * @return the eQ_Para1
	 */
	public int getEQ_Para1() {
		return EQ_Para1;
	}

	/**
	 * @param eQ_Para1
	 *            the eQ_Para1 to set
	 */
	public void setEQ_Para1(int eQ_Para1) {
		EQ_Para1 = eQ_Para1;
	}

	/**
	 * @return the eQ_Para2
	 */
	public int getEQ_Para2() {
		return EQ_Para2;
	}

	/**
	 * @param eQ_Para2
	 *            the eQ_Para2 to set
	 */
	public void setEQ_Para2(int eQ_Para2) {
		EQ_Para2 = eQ_Para2;
	}

	/**
	 * @return the eQ_Para3
	 */
	public int getEQ_Para3() {
		return EQ_Para3;
	}

	/**
	 * @param eQ_Para3
	 *            the eQ_Para3 to set
	 */
	public void setEQ_Para3(int eQ_Para3) {
		EQ_Para3 = eQ_Para3;
	}

	/**
	 * @return the eQ_Para4
	 */
	public int getEQ_Para4() {
		return EQ_Para4;
	}

	/**
	 * @param eQ_Para4
	 *            the eQ_Para4 to set
	 */
	public void setEQ_Para4(int eQ_Para4) {
		EQ_Para4 = eQ_Para4;
	}

	/**
	 * @return the eQ_Para5
	 */
	public int getEQ_Para5() {
		return EQ_Para5;
	}

	/**
	 * @param eQ_Para5
	 *            the eQ_Para5 to set
	 */
	public void setEQ_Para5(int eQ_Para5) {
		EQ_Para5 = eQ_Para5;
	}

	/**
	 * 
	 * 通过EQ名查数据库数据
	 * 
	 * @param name
	 * @return
	 */
	public List<CustomEQBean> getEQName(String name) {

		// String.valueOf turns a null name into the text "null", so a null argument matches rows
		// named "null" rather than throwing.
		return DataSupport.where("eq_name = ?", String.valueOf(name)).find(CustomEQBean.class);

	}

	/**
	 * 
	 * 获取已存EQ的名称
	 * 
	 * @return
	 */
	public List<CustomEQBean> getAllEQName() {

		// Only eq_name is loaded, so the five EQ parameters stay 0 in the returned beans.
		return DataSupport.select("eq_name").find(CustomEQBean.class);

	}

	/**
	 * 
	 * 更新EQ数据
	 * 
	 * @param name
	 * @return
	 */
	public int updateEQdb(String name) {
		// Writes this bean's five parameters to every row named name and leaves name and id
		// untouched. Returns the number of rows changed, 0 when none match.
		ContentValues values = new ContentValues();

		values.put("eq_para1", getEQ_Para1());
		values.put("eq_para2", getEQ_Para2());
		values.put("eq_para3", getEQ_Para3());
		values.put("eq_para4", getEQ_Para4());
		values.put("eq_para5", getEQ_Para5());
		return DataSupport.updateAll(CustomEQBean.class, values, "eq_name=?", name);
	}

	/**
	 * 
	 * 更新EQ名称
	 * 
	 * @param newname
	 * @param oldname
	 * @return
	 */
	public int updateEQName(String newname, String oldname) {
		// Reads no instance fields. Every row named oldname is renamed, duplicates included.
		ContentValues values = new ContentValues();
		values.put("eq_name", newname);
		return DataSupport.updateAll(CustomEQBean.class, values, "eq_name=?",
				oldname);
	}

	/**
	 * 删除EQ数据
	 * 
	 * @param name
	 * @return
	 */
	public int deleteEQName(String name) {
		// Removes every row with this name and returns how many were deleted.
		return DataSupport.deleteAll(CustomEQBean.class, "eq_name=?", name);
	}

}
