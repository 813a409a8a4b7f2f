/*
 * Member profile: numeric id, nickname, photo, username, creation date and two more string fields.
 */
package com.bm.earguardian.bean;

public class MemberInfo {
	public int id;
	public String nickname;
	public String photo;
	public String username;
	public String createDate;

	public String c_E;
	public String sericalNumber;
}
