package com.bm.earguardian.logics;

import com.bm.corelibs.logic.BaseLogic;
import com.bm.earguardian.bean.BaseData;

public class StatisticsDetailManager extends BaseManager {

    public void getNoiseDetail(String memberID, String begin_date, String type, String c_e, BaseLogic.NListener<BaseData> listener){
        logic.edit().resetAll().
                addParam("memberID",memberID).
                addParam("test_date",begin_date).
                addParam("sta_type",type).
                addParam("C_E",c_e).
                setUrl("http://203.0.113.10:8086/erws/app/getCountNoise.htm").
                setListener(listener).
                setBaseClass(BaseData.class);
        logic.doPost();

    }

    public void getVolumeDetail(String memberID, String begin_date, String type,String c_e, BaseLogic.NListener<BaseData> listener){
        logic.edit().resetAll().
                addParam("memberID",memberID).
                addParam("test_date",begin_date).
                addParam("sta_type",type).
                addParam("C_E",c_e).
                setUrl("http://203.0.113.10:8086/erws/app/getCountSound.htm").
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
                setUrl("http://203.0.113.10:8086/erws/app/getCountTime.htm").
                setListener(listener).
                setBaseClass(BaseData.class);
        logic.doPost();
    }

}
