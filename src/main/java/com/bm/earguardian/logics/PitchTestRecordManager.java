/*
 * Loads the first page of a member's pitch test records from Urls.PITCH_TEST_RECORD.
 */
package com.bm.earguardian.logics;

import com.bm.earguardian.constant.Urls;
import com.bm.corelibs.logic.BaseLogic;
import com.bm.earguardian.bean.BaseData;

public class PitchTestRecordManager extends BaseManager {

    public void getFirst(String memberID,BaseLogic.NListener<BaseData> l){
		page.page=1;
        getList(memberID,l);
    }

    /**
     * Private, so getFirst is the only way in and it always sends pageNo 1 with the inherited page
     * size; memberID is added as passed, without concatenation.
     */
    private void getList(String memberID, BaseLogic.NListener<BaseData> l){
        logic.edit().
                addParam("pageNo", page.page + "").
                addParam("pageSize", page.pagesize + "").
                addParam("memberID", memberID).
                setUrl(Urls.PITCH_TEST_RECORD).
                setListener(l).
                setBaseClass(BaseData.class);

        logic.doPost();
    }
	
}
