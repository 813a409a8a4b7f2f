package com.bm.earguardian.logics;

import com.bm.corelibs.logic.BaseLogic;
import com.bm.earguardian.bean.BaseData;

public class GetTopicManager extends BaseManager {

    public void getTopic(String memberID,String C_E,BaseLogic.NListener<BaseData> listener){
        logic.edit()
                .addParam("memberID",memberID)
                .addParam("C_E",C_E)
                .setUrl("http://203.0.113.10:8086/erws/app/getQuestion.htm")
                .setListener(listener)
                .setBaseClass(BaseData.class);

        logic.doPost();
    }

}
