/*
 * Posts a phone number and password to Urls.SETTING_PASSWORD via the inherited logic object, with
 * listener l receiving the BaseData result. No code travels with the password;
 * GetCodeManager.checkCode submits codes as a separate call.
 */
package com.bm.earguardian.logics;

import com.bm.earguardian.constant.Urls;
import com.bm.corelibs.logic.BaseLogic;
import com.bm.earguardian.bean.BaseData;

public class FindPassWordManager extends BaseManager {

    public void findPassword(String phone, String password, BaseLogic.NListener<BaseData> l) {
        logic.edit().
                addParam("phone", phone).
                addParam("password", password).
                setUrl(Urls.SETTING_PASSWORD).
                setListener(l)
                .setBaseClass(BaseData.class);
        logic.doPost();
    }

}
