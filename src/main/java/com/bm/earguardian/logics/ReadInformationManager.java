/*
 * Posts memberID, C_E, bluetoothID and activationSite to Urls.FindDeviceURL and returns the reply
 * to the listener.
 */
package com.bm.earguardian.logics;

import com.bm.earguardian.constant.Urls;
import com.bm.corelibs.logic.BaseLogic;
import com.bm.earguardian.bean.BaseData;

public class ReadInformationManager extends  BaseManager {
    public void getInformationResult(String memberID, String C_E, String bluetoothID, String activationSite,BaseLogic.NListener<BaseData> listener){
        // resetAll is first in the chain, so it runs before the four parameters are added and
        // cannot discard them.
        logic.edit().resetAll()
                .addParam("memberID",memberID)
                .addParam("C_E",C_E)
                .addParam("bluetoothID",bluetoothID)
                .addParam("activationSite",activationSite)
                .setUrl(Urls.FindDeviceURL)
                .setListener(listener)
                .setBaseClass(BaseData.class);
        logic.doPost();

    }
}
