/*
 * Uploads listening statistics for a member to Urls.Listen_StatisticsURL in one of two forms. Both
 * overloads reset the edit chain and add memberID, C_E and the three averages before posting; the
 * longer one adds four more values.
 */
package com.bm.earguardian.logics;

import com.bm.earguardian.constant.Urls;
import com.bm.corelibs.logic.BaseLogic;
import com.bm.earguardian.bean.BaseData;

public class SetStatisticsManager extends BaseManager {

    /**
     * The extra arguments go out under different keys: etvalue as etdbnumber, tfvalue as
     * tfdbnumber, acvalue as acousticTime and exvalue as exposureTime.
     */
    public void setStatisticsData(String memberID, String C_E, String avgNoise, String avgVoice, String avgTime,
                                  String etvalue, String tfvalue, String acvalue, String exvalue, BaseLogic.NListener<BaseData> listener) {
        logic.edit().resetAll().
                addParam("memberID", memberID).
                addParam("C_E", C_E).
                addParam("avgNoise", avgNoise).
                addParam("avgVoice", avgVoice).
                addParam("avgTime", avgTime).
                addParam("etdbnumber", etvalue).
                addParam("tfdbnumber", tfvalue).
                addParam("acousticTime", acvalue).
                addParam("exposureTime", exvalue).
                setUrl(Urls.Listen_StatisticsURL).
                setListener(listener).
                setBaseClass(BaseData.class);
        logic.doPost();
    }

    /**
     * Use this when the four extra values are not at hand; only memberID, C_E, avgNoise, avgVoice
     * and avgTime are sent.
     */
    public void setStatisticsData(String memberID, String C_E, String avgNoise, String avgVoice, String avgTime, BaseLogic.NListener<BaseData> listener) {
        logic.edit().resetAll().
                addParam("memberID", memberID).
                addParam("C_E", C_E).
                addParam("avgNoise", avgNoise).
                addParam("avgVoice", avgVoice).
                addParam("avgTime", avgTime).
                setUrl(Urls.Listen_StatisticsURL).
                setListener(listener).
                setBaseClass(BaseData.class);
        logic.doPost();
    }

}
