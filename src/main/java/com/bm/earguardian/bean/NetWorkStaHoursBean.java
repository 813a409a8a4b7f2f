/*
 * One statistics entry pairing a test date with a listening time, both as text.
 */
package com.bm.earguardian.bean;

import java.io.Serializable;

public class NetWorkStaHoursBean implements Serializable {

    public String testDate;

    public String listeningTime;

}
