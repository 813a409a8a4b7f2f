/*
 * Submits a member's answer to Urls.SEND_ANSWER, then reports through the listener. memberID,
 * ptbmk_id, C_E and usersAnswer are all Strings sent unchanged, so any formatting is up to the
 * caller.
 */
package com.bm.earguardian.logics;

import com.bm.earguardian.constant.Urls;
import com.bm.corelibs.logic.BaseLogic;
import com.bm.earguardian.bean.BaseData;

public class SendAnswerManager  extends BaseManager {
    public void sendAnswer(String memberID, String ptbmk_id, String C_E, String usersAnswer, BaseLogic.NListener<BaseData> listener ){
        logic.edit().
                addParam("memberID",memberID).
                addParam("ptbmk_id",ptbmk_id).
                addParam("C_E",C_E).
                addParam("usersAnswer",usersAnswer).
                setUrl(Urls.SEND_ANSWER).
                setListener(listener).
                setBaseClass(BaseData.class);
        logic.doPost();
    }
}
