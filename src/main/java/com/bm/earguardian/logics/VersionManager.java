/*
 * Sends versionCode and deviceId to Urls.UPDATE_VERSION, with listener l receiving the BaseData
 * result; both values are Strings and go out unchanged.
 */
package com.bm.earguardian.logics;

import com.bm.earguardian.constant.Urls;
import com.bm.corelibs.logic.BaseLogic;
import com.bm.earguardian.bean.BaseData;

public class VersionManager extends BaseManager {

    public void updateVersion(String versionCode, String deviceId, BaseLogic.NListener<BaseData> l) {
        logic.edit().
                addParam("versionCode", versionCode).
                addParam("deviceId", deviceId).
                setUrl(Urls.UPDATE_VERSION).
                setListener(l).
                setBaseClass(BaseData.class);
        logic.doPost();
    }

}
