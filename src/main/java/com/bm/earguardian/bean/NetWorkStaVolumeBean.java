/*
 * One statistics entry pairing a test date with a volume value as text.
 */
package com.bm.earguardian.bean;

import java.io.Serializable;

public class NetWorkStaVolumeBean implements Serializable{

    public String testDate;

    public String acousticVolume;

}
