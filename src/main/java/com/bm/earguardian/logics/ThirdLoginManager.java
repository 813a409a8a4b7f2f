/*
 * Logs in with an external account by posting thirdId, thirdName, loginType and C_E to
 * Urls.THIRD_LOGIN; the caller's listener l receives the reply, with BaseData as the result class.
 */
package com.bm.earguardian.logics;

import com.bm.earguardian.constant.Urls;
import com.bm.corelibs.logic.BaseLogic;
import com.bm.earguardian.bean.BaseData;

public class ThirdLoginManager extends BaseManager {

    public void thirdLogin(String thirdId, String thirdName, String loginType,String C_E,BaseLogic.NListener<BaseData> l){
        logic.edit().addParam("thirdId",thirdId)
                .addParam("thirdName",thirdName)
                .addParam("loginType",loginType)
                .addParam("C_E",C_E)
                .setUrl(Urls.THIRD_LOGIN)
                .setListener(l)
                .setBaseClass(BaseData.class);
        logic.doPost();
    }

}
