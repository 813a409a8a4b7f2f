/*
 * Fetches topics for a member by posting memberID and C_E to Urls.GET_TOPIC; the listener receives
 * the BaseData reply.
 */
package com.bm.earguardian.logics;

import com.bm.earguardian.constant.Urls;
import com.bm.corelibs.logic.BaseLogic;
import com.bm.earguardian.bean.BaseData;

public class GetTopicManager extends BaseManager {

    public void getTopic(String memberID,String C_E,BaseLogic.NListener<BaseData> listener){
        logic.edit()
                .addParam("memberID",memberID)
                .addParam("C_E",C_E)
                .setUrl(Urls.GET_TOPIC)
                .setListener(listener)
                .setBaseClass(BaseData.class);

        logic.doPost();
    }

}
