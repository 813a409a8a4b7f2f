package com.bm.earguardian.bean;

/**
 * id : 此题的ID
 * questionName : 音频问题
 * audio : 音频名称 1
 * audio2 : 音频名称 2
 * select1 : 选择1
 * select2 : 选择2
 * select3 : 选择3
 * select4 : 选择4
 *
 */
public class TestTimuBean {
	/**
	 * Four choice fields; any choice not sent stays null.
	 */
	public int id;
	public String questionName;
	public String audio;
	public String audio2;
	public String select1;
	public String select2;
	public String select3;
	public String select4;
}
