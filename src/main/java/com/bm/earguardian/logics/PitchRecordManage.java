/*
 * Prepares a pitch-record request on the inherited logic object with memberID, test_ID,
 * Urls.PITCH_RECORD, the listener and BaseData as result class.
 */
package com.bm.earguardian.logics;

import com.bm.earguardian.constant.Urls;
import com.bm.corelibs.logic.BaseLogic;
import com.bm.earguardian.bean.BaseData;

public class PitchRecordManage extends BaseManager {

    public void pitchRecord(String memberID, String test_ID, BaseLogic.NListener<BaseData> listener){

        logic.edit().addParam("memberID",memberID)
                .addParam("test_ID",test_ID)
                .setUrl(Urls.PITCH_RECORD)
                .setListener(listener)
                .setBaseClass(BaseData.class);


    }

}
