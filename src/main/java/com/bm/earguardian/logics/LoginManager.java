/*
 * Logs in by posting credentials to Urls.LOGIN through the inherited logic object and reports to
 * the listener.
 */
package com.bm.earguardian.logics;

import com.bm.earguardian.constant.Urls;
import com.bm.corelibs.logic.BaseLogic;
import com.bm.earguardian.bean.BaseData;

/**
 * Description:登录
 */
public class LoginManager extends BaseManager {

    /**
     * userName is sent under the key phone, and the int C_E becomes its decimal text, so 1 is sent
     * as "1".
     */
    public void login(String userName, String password, int C_E, BaseLogic.NListener<BaseData> listener) {
        logic.edit().
                addParam("phone", userName).
                addParam("C_E", C_E + "").
                addParam("password", password).
                setUrl(Urls.LOGIN).
                setListener(listener).
                setBaseClass(BaseData.class);
        logic.doPost();
    }


}
