/*
 * Uploads a pure-tone test result for a member to Urls.PURETONE_REALURL.
 */
package com.bm.earguardian.logics;

import com.bm.earguardian.constant.Urls;
import com.bm.corelibs.logic.BaseLogic;
import com.bm.earguardian.bean.BaseData;

public class PureToneManager extends BaseManager {
    /**
     * leftear goes under zuoEr and rightear under youEr; the floats become text by concatenation,
     * so 30f is sent as "30.0" and 25.5f as "25.5".
     */
    public void getPureToneResult(String id, float leftear, float rightear, float comprehensiveScore, String C_E, BaseLogic.NListener<BaseData> listener) {
        logic.edit().resetAll()
                .addParam("memberID", id)
                .addParam("zuoEr", leftear+"")
                .addParam("youEr", rightear+"")
                .addParam("comprehensiveScore", comprehensiveScore+"")
                .addParam("C_E", C_E)
                .setUrl(Urls.PURETONE_REALURL)
                .setListener(listener)
                .setBaseClass(BaseData.class);
        logic.doPost();
    }
}
