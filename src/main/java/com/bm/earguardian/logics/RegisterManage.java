/*
 * Sets up a request on the inherited logic object that carries the phone number under the key
 * phonenumber to Urls.GET_VERTIFICATION_CODE, with the listener and BaseData as result class.
 */
package com.bm.earguardian.logics;

import com.bm.earguardian.constant.Urls;
import com.bm.corelibs.logic.BaseLogic;
import com.bm.earguardian.bean.BaseData;
import com.bm.earguardian.bean.MapData;

public class RegisterManage extends BaseManager {

    public void register(String phoneNumber, BaseLogic.NListener<BaseData> listener){
        logic.edit().addParam("phonenumber",phoneNumber).setUrl(Urls.GET_VERTIFICATION_CODE)
                .setListener(listener).setBaseClass(BaseData.class);
        BaseData baseData = new BaseData();
        baseData.status = 1;
        MapData mapData = new MapData();
        baseData.data = mapData;
    }

}
