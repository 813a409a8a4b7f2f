package com.bm.earguardian.logics;

import com.bm.corelibs.logic.BaseLogic;
import com.bm.earguardian.bean.BaseData;

public class PitchTestRecordManager extends BaseManager {

    public void getFirst(String memberID,BaseLogic.NListener<BaseData> l){
		page.page=1;
        getList(memberID,l);
    }

    private void getList(String memberID, BaseLogic.NListener<BaseData> l){
        logic.edit().
                addParam("pageNo", page.page + "").
                addParam("pageSize", page.pagesize + "").
                addParam("memberID", memberID).
                setUrl("http://203.0.113.10:8086/erws/app/getAllGTProcess.htm").
                setListener(l).
                setBaseClass(BaseData.class);

        logic.doPost();
    }
	
}
