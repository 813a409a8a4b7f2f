/*
 * One chart point with a date label and an integer value; the empty constructor leaves date null
 * and value 0.
 */
package com.bm.earguardian.bean;

public class GraphItem {
    public String date;
    public int value;

    public GraphItem(){}

    public GraphItem(String date, int value) {
      this.date = date;
      this.value = value;
    }
  }
