/*
 * Posts feedback text for a member to Urls.FEEDBACK, and the result is delivered to the listener.
 */
package com.bm.earguardian.logics;

import com.bm.earguardian.constant.Urls;
import com.bm.corelibs.logic.BaseLogic;
import com.bm.earguardian.bean.BaseData;

public class FeedBackMananger extends BaseManager {

    public void feedback(String memberId,String C_E,String content, BaseLogic.NListener<BaseData> listener) {
        // memberId and C_E are concatenated with "", so a null arrives as the text "null"; content
        // is added exactly as passed.
        logic.edit().
                addParam("memberID", memberId+"").
                addParam("C_E", C_E+"").
                addParam("content", content).
                setUrl(Urls.FEEDBACK).
                setListener(listener).
                setBaseClass(BaseData.class);
        logic.doPost();
    }

}
