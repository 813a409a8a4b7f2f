/*
 * Carries a single URL string for a version entry.
 */
package com.bm.earguardian.bean;

public class VersionBean {

	public String version_Url;

}
