package com.bm.earguardian.logics;

import com.bm.corelibs.logic.BaseLogic;
import com.bm.earguardian.bean.BaseData;

public class FeedBackMananger extends BaseManager {

    public void feedback(String memberId,String C_E,String content, BaseLogic.NListener<BaseData> listener) {
        logic.edit().
                addParam("memberID", memberId+"").
                addParam("C_E", C_E+"").
                addParam("content", content).
                setUrl("http://203.0.113.10:8086/erws/app/doFeedBackAdd.htm").
                setListener(listener).
                setBaseClass(BaseData.class);
        logic.doPost();
    }

}
