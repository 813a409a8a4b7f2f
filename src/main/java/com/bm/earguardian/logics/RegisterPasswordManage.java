package com.bm.earguardian.logics;

import com.bm.corelibs.logic.BaseLogic;
import com.bm.earguardian.bean.BaseData;

public class RegisterPasswordManage extends BaseManager {

    public void registerPassword(String username, String password, String phone, BaseLogic.NListener<BaseData> listener){

        logic.edit().addParam("username",username)
                .addParam("password",password).addParam("phone",phone)
                .setUrl("http://203.0.113.10:8086/erws/app/registers.htm")
                .setListener(listener)
                .setBaseClass(BaseData.class);

        logic.doPost();
    }

}
