/*
 * Serializable device details: numeric id, serial number, Bluetooth id, creation date and a
 * reserved field.
 */
package com.bm.earguardian.bean;

import java.io.Serializable;

public class EquipmentInfoBean implements Serializable {
	public int id;
	public String equipmentSerialNumber;
	public String bluetoothID;
	public String createDate;
	public String reservedfield3;
}
