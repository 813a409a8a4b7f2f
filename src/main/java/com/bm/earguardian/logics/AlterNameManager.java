/*
 * Sends a request to Urls.ALTER_USERNAME through the inherited logic object, carrying memberID and
 * nickname, and hands the BaseData result to the caller's listener.
 */
package com.bm.earguardian.logics;

import com.bm.earguardian.constant.Urls;
import com.bm.corelibs.logic.BaseLogic;
import com.bm.earguardian.bean.BaseData;

public class AlterNameManager extends BaseManager {

    public void alterName(String memberID, String nickname, BaseLogic.NListener<BaseData> listener) {
        logic.edit().addParam("memberID", memberID).addParam("nickname", nickname)
                .setUrl(Urls.ALTER_USERNAME).setListener(listener)
                .setBaseClass(BaseData.class);

        logic.doPost();

    }


}
