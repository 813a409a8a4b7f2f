/*
 * Requests a verification code for a phone number and checks a code the user enters, both through
 * the inherited logic object and each reporting to its own listener.
 */
package com.bm.earguardian.logics;

import com.bm.earguardian.constant.Urls;
import com.bm.corelibs.logic.BaseLogic;
import com.bm.corelibs.logic.NetworkParams;
import com.bm.earguardian.bean.BaseData;

/**
 * 获取验证码
 */
public class  GetCodeManager extends BaseManager {

    public void getCode(String phone, String type, BaseLogic.NListener<BaseData> l) {
        // Each method installs a fresh NetworkParams before editing, so values from the other
        // call, such as code or type, are not carried into this request.
        logic.setParams(new NetworkParams<BaseData>());
        logic.edit().addParam("phone",phone).addParam("type",type).setUrl(Urls.GET_CODE).
                setListener(l).
                setBaseClass(BaseData.class);
        logic.doPost();
    }

    public void checkCode(String phone, String code, BaseLogic.NListener<BaseData> l) {
        logic.setParams(new NetworkParams<BaseData>());
        logic.edit().addParam("phone",phone).
                addParam("code",code).
                setUrl(Urls.CHECK_CODE).
                setListener(l).
                setBaseClass(BaseData.class);
        logic.doPost();
    }

}
