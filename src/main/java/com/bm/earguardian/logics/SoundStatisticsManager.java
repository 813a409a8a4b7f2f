/*
 * Requests sound statistics for a member and date from Urls.SOUNDSTATISTICS_URL, with date sent as
 * test_date and type as sta_type.
 */
package com.bm.earguardian.logics;

import com.bm.earguardian.constant.Urls;
import com.bm.corelibs.logic.BaseLogic;
import com.bm.earguardian.bean.BaseData;

public class SoundStatisticsManager extends BaseManager  {
    /**
     * DAY, WEEK and MONTH are the ints 0, 1 and 2, but getSoundStatistics takes type as a String
     * and does no conversion, so String.valueOf(WEEK) yields "1".
     */
    public static final int DAY = 0;
    public static final int WEEK = 1;
    public static final int MONTH = 2;
    public void getSoundStatistics(String memberID, String date, String type,String C_E, BaseLogic.NListener<BaseData> listener) {
        logic.edit().resetAll().
                addParam("memberID", memberID).
                addParam("test_date", date).
                addParam("sta_type", type).
                addParam("C_E", C_E).
                setUrl(Urls.SOUNDSTATISTICS_URL).
                setListener(listener).
                setBaseClass(BaseData.class);
        logic.doPost();
    }
}
