/*
 * Posts memberID, create_date and sta_type to Urls.ENVIRONMENT_NOISE and reports back through the
 * given listener.
 */
package com.bm.earguardian.logics;

import com.bm.earguardian.constant.Urls;
import com.bm.corelibs.logic.BaseLogic;
import com.bm.earguardian.bean.BaseData;

public class EnvironmentalNoiseManage extends BaseManager {

    /**
     * The date goes under the key create_date with no C_E, while
     * StatisticsDetailManager.getNoiseDetail targets the same URL with test_date and C_E.
     */
    public void getEnviromentalNoise(String memberID, String create_date, String sta_type, BaseLogic.NListener<BaseData> listener) {

        logic.edit().addParam("memberID", memberID).addParam("create_date", create_date)
                .addParam("sta_type", sta_type).setListener(listener)
                .setUrl(Urls.ENVIRONMENT_NOISE)
                .setBaseClass(BaseData.class);
        logic.doPost();


    }



}
