/*
 * Serializable user record with id, access token, name and avatar; the fixed serialVersionUID
 * keeps stored copies readable.
 */
package com.bm.earguardian.bean;

import java.io.Serializable;

/**
 * 第三方登录用户
 *
 */
public class ThirdPartUser implements Serializable {
	private static final long serialVersionUID = 6517275316425992355L;
	public String userId;
	public String accessToken;
	public String name;
	public String avatar;
}
