/*
 * Pages through a member's pitch test history and deletes single records, with the inherited page
 * counter and logic object shared between calls. getFirst restarts at page 1, getNext advances,
 * and both go through getPitchList, which sends the current page number and page size.
 */
package com.bm.earguardian.logics;

import com.bm.earguardian.constant.Urls;
import com.bm.corelibs.logic.BaseLogic;
import com.bm.earguardian.bean.BaseData;

/**
 * Description:音调测试历史记录
 */
public class PitchTestHistoryManage extends BaseManager {

    public void getFirst(String memberId,String C_E, BaseLogic.NListener<BaseData> listener) {
        page.page = 1;
        getPitchList(memberId,C_E,listener);
    }

    /**
     * page.page is incremented before the check, so with pageCount 3 and page 3 the call moves it
     * to 4 and sends nothing, leaving the listener uncalled.
     */
    public void getNext(String memberId,String C_E, BaseLogic.NListener<BaseData> listener) {
        page.page++;
        if (page.page<=page.pageCount){
            getPitchList(memberId,C_E,listener);
        }
    }

    public void getPitchList(String memberId,String C_E,BaseLogic.NListener<BaseData> listener){
        logic.edit().
                addParam("memberID", memberId+"").
                addParam("pageNo", page.page + "").
                addParam("pageSize", page.pagesize + "").
                addParam("C_E",C_E+"").
                setUrl(Urls.PITCH_TEST_HISTORY).
                setListener(listener).
                setBaseClass(BaseData.class);
        logic.doPost();
    }

    public void deleteRecord(long memberID, int C_E, int id, BaseLogic.NListener<BaseData> listener) {
        logic.edit().
                addParam("memberID", memberID + "").
                addParam("C_E", C_E + "").
                addParam("id", id + "").
                setUrl(Urls.DELETE_PITCH_RECORD).
                setListener(listener).
                setBaseClass(BaseData.class);
        logic.doPost();
    }



}
