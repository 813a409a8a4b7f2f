/*
 * Paging info; the three-argument constructor takes the total page count third and stores it in
 * pageCount.
 */
package com.bm.earguardian.bean;

public class Page {
	public int page;
	public int pagesize;
	public int pageCount;

    public Page(int page,int pagesize,int totalpage){
    this.page = page;
    this.pageCount = totalpage;
    this.pagesize = pagesize;
    }
    public Page(){}
}
