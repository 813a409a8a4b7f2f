package com.bm.earguardian.logics;

import com.bm.corelibs.logic.BaseLogic;
import com.bm.earguardian.bean.BaseData;

public class FindPassWordManager extends BaseManager {

    public void findPassword(String phone, String password, BaseLogic.NListener<BaseData> l) {
        logic.edit().
                addParam("phone", phone).
                addParam("password", password).
                setUrl("http://203.0.113.10:8086/erws/app/resetPassWord.htm").
                setListener(l)
                .setBaseClass(BaseData.class);
        logic.doPost();
    }

}
