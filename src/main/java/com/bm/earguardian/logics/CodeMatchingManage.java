/*
 * Posts a phone number and a code to Urls.CODE_MATCHING using the inherited logic object, with the
 * caller's listener and BaseData as the result class.
 */
package com.bm.earguardian.logics;

import com.bm.earguardian.constant.Urls;
import com.bm.corelibs.logic.BaseLogic;
import com.bm.earguardian.bean.BaseData;

public class CodeMatchingManage extends BaseManager {

    public void codeMatching(String phone, String code, BaseLogic.NListener<BaseData> listener){
        logic.edit().addParam("phone",phone).addParam("code",code).setUrl(Urls.CODE_MATCHING)
                .setListener(listener).setBaseClass(BaseData.class);
        logic.doPost();
    }

}
