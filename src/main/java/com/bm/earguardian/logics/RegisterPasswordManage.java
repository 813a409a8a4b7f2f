/*
 * Registers an account by posting username, password and phone to Urls.REGISTER_PASSWORD; the
 * outcome reaches the caller through the listener as BaseData.
 */
package com.bm.earguardian.logics;

import com.bm.earguardian.constant.Urls;
import com.bm.corelibs.logic.BaseLogic;
import com.bm.earguardian.bean.BaseData;

public class RegisterPasswordManage extends BaseManager {

    public void registerPassword(String username, String password, String phone, BaseLogic.NListener<BaseData> listener){

        logic.edit().addParam("username",username)
                .addParam("password",password).addParam("phone",phone)
                .setUrl(Urls.REGISTER_PASSWORD)
                .setListener(listener)
                .setBaseClass(BaseData.class);

        logic.doPost();
    }

}
