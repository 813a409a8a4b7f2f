package com.bm.earguardian.bean;

/**
 * 音调测试
 * <h6>
 *	   <li>id : 此题的ID</li>-
 *	   <li>testDate : 测试时间</li>-
 *	   <li>test_score : 测试得分</li>-
 *     <li>test_ID : 测试题</li>-
 *	   <li>memberId : 会员ID</li>-
 *	   <li>test_suggestion : 测试建议</li>
 * </h6>
 *
 */
public class PitchBean {

	/**
	 * Scores and ids are ints here, whereas PitchTestReultBean keeps test_score as a string.
	 * background_image sits outside the list above.
	 */
	public int id;
	public int test_score;
	public String testDate;
	public int test_ID;
	public int memberId;
	public String test_suggestion;

    public String background_image;

}
