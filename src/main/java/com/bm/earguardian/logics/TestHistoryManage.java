/*
 * Pages through a member's pure-tone test history from Urls.PURE_TEST_HISTORY and deletes records
 * at Urls.DELETE_PURE_RECORD, using the inherited page and logic fields across calls.
 */
package com.bm.earguardian.logics;

import com.bm.earguardian.constant.Urls;
import com.bm.corelibs.logic.BaseLogic;
import com.bm.earguardian.bean.BaseData;

public class TestHistoryManage extends BaseManager {


    public void getFirst(String memberId,String C_E, BaseLogic.NListener<BaseData> l) {
        page.page = 1;
        getPureList(memberId,C_E,l);
    }

    /**
     * Advances first and sends only if the new page is within pageCount; for example page 2 of
     * pageCount 2 becomes 3, nothing is posted and the listener is not called.
     */
    public void getNext(String memberId,String C_E, BaseLogic.NListener<BaseData> l) {
        page.page++;
        if (page.page<=page.pageCount){
            getPureList(memberId,C_E,l);
        }
    }

    public void getPureList(String memberId,String C_E,BaseLogic.NListener<BaseData> l){
        logic.edit().
                addParam("memberID", memberId+"").
                addParam("pageNo", page.page + "").
                addParam("pageSize", page.pagesize + "").
                addParam("C_E",C_E+"").
                setUrl(Urls.PURE_TEST_HISTORY).
                setListener(l).
                setBaseClass(BaseData.class);
        logic.doPost();
    }

    /**
     * The numbers are turned into decimal text before posting, so memberID 1024L is sent as
     * "1024".
     */
    public void deleteRecord(long memberID, int C_E, int id, BaseLogic.NListener<BaseData> l){
        logic.edit().
                addParam("memberID", memberID + "").
                addParam("id", id + "").
                addParam("C_E", C_E + "").
                setUrl(Urls.DELETE_PURE_RECORD).
                setListener(l).
                setBaseClass(BaseData.class);
        logic.doPost();
    }
	
}
