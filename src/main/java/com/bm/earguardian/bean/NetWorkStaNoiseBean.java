/*
 * One statistics entry pairing a creation date with a noise reading as text.
 */
package com.bm.earguardian.bean;

import java.io.Serializable;

public class NetWorkStaNoiseBean implements Serializable {

    public String createDate;

    public String envNoise;

}
