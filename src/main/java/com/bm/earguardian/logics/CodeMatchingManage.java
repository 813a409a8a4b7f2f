package com.bm.earguardian.logics;

import com.bm.corelibs.logic.BaseLogic;
import com.bm.earguardian.bean.BaseData;

public class CodeMatchingManage extends BaseManager {

    public void codeMatching(String phone, String code, BaseLogic.NListener<BaseData> listener){
        logic.edit().addParam("phone",phone).addParam("code",code).setUrl("http://203.0.113.10:8086/erws/app/isphoneExist.htm")
                .setListener(listener).setBaseClass(BaseData.class);
        logic.doPost();
    }

}
