/*
 * Device record with public creation date, Bluetooth id and activation site, plus three private
 * fields.
 */
package com.bm.earguardian.bean;

public class EquipmentBean {
	
	public String createDate;
	public String bluetoothID;

	private String endDate;
	private String id;
	private String equipmentSerialNumber;
	public String activationSite;
}
