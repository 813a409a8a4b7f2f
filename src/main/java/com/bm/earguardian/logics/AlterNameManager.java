package com.bm.earguardian.logics;

import com.bm.corelibs.logic.BaseLogic;
import com.bm.earguardian.bean.BaseData;

public class AlterNameManager extends BaseManager {

    public void alterName(String memberID, String nickname, BaseLogic.NListener<BaseData> listener) {
        logic.edit().addParam("memberID", memberID).addParam("nickname", nickname)
                .setUrl("http://203.0.113.10:8086/erws/app/resetAppUsername.htm").setListener(listener)
                .setBaseClass(BaseData.class);

        logic.doPost();

    }


}
