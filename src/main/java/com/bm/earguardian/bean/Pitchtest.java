package com.bm.earguardian.bean;

/**
	 *
	 * ptbmk_id : 每个测试题的id
	 * usersAnswer : 用户选择的答案
	 * memberId : 会员ID
	 * userPoint : 用户得分
	 * testId : 测试记录的id
	 */
public class Pitchtest {

	/**
	 * usersAnswer and remarks are text; ids and userPoint are ints, defaulting to 0.
	 */
	public int id;
	public int ptbmk_id;
	public String usersAnswer;
	public int memberId;
	public String remarks;
	public int userPoint;
	public int testId;
}
