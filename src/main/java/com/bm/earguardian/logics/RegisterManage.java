package com.bm.earguardian.logics;

import com.bm.corelibs.logic.BaseLogic;
import com.bm.earguardian.bean.BaseData;
import com.bm.earguardian.bean.MapData;

public class RegisterManage extends BaseManager {

    public void register(String phoneNumber, BaseLogic.NListener<BaseData> listener){
        logic.edit().addParam("phonenumber",phoneNumber).setUrl("http://203.0.113.10:8086/erws/app/obtainVCodes.htm")
                .setListener(listener).setBaseClass(BaseData.class);
        BaseData baseData = new BaseData();
        baseData.status = 1;
        MapData<String> mapData = new MapData<String>();
        baseData.data = mapData;
    }

}
