package com.bm.earguardian.logics;

import com.bm.corelibs.logic.BaseLogic;
import com.bm.earguardian.bean.BaseData;

public class PitchRecordManage extends BaseManager {

    public void pitchRecord(String memberID, String test_ID, BaseLogic.NListener<BaseData> listener){

        logic.edit().addParam("memberID",memberID)
                .addParam("test_ID",test_ID)
                .setUrl("http://203.0.113.10:8086/erws/app/getuserscore.htm")
                .setListener(listener)
                .setBaseClass(BaseData.class);


    }

}
