/*
 * Fetches three kinds of detail for one member and period: noise, volume and hours. The three
 * methods send identical parameters and differ only in target URL (ENVIRONMENT_NOISE,
 * ENVIRONMENT_SOUND or ENVIRONMENT_TIME), and each resets the edit chain first.
 */
package com.bm.earguardian.logics;

import com.bm.earguardian.constant.Urls;
import com.bm.corelibs.logic.BaseLogic;
import com.bm.earguardian.bean.BaseData;

public class StatisticsDetailManager extends BaseManager {

    /**
     * begin_date is sent under the key test_date, not begin_date, and c_e goes under C_E.
     */
    public void getNoiseDetail(String memberID, String begin_date, String type, String c_e, BaseLogic.NListener<BaseData> listener){
        logic.edit().resetAll().
                addParam("memberID",memberID).
                addParam("test_date",begin_date).
                addParam("sta_type",type).
                addParam("C_E",c_e).
                setUrl(Urls.ENVIRONMENT_NOISE).
                setListener(listener).
                setBaseClass(BaseData.class);
        logic.doPost();

    }

    /**
     * Only the URL differs from getNoiseDetail, so a change to the parameter set has to be made in
     * all three methods to keep them matching.
     */
    public void getVolumeDetail(String memberID, String begin_date, String type,String c_e, BaseLogic.NListener<BaseData> listener){
        logic.edit().resetAll().
                addParam("memberID",memberID).
                addParam("test_date",begin_date).
                addParam("sta_type",type).
                addParam("C_E",c_e).
                setUrl(Urls.ENVIRONMENT_SOUND).
                setListener(listener).
                setBaseClass(BaseData.class);
        logic.doPost();
    }

    public void getHoursDetail(String memberID, String begin_date, String type,String c_e, BaseLogic.NListener<BaseData> listener){
        logic.edit().resetAll().
                addParam("memberID",memberID).
                addParam("test_date",begin_date).
                addParam("sta_type",type).
                addParam("C_E",c_e).
                setUrl(Urls.ENVIRONMENT_TIME).
                setListener(listener).
                setBaseClass(BaseData.class);
        logic.doPost();
    }

}
