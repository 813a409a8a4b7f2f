/*
 * Posts memberID and C_E to Urls.LISTENER_TEST and passes the BaseData result to the listener; the
 * argument memberId is sent under the key memberID.
 */
package com.bm.earguardian.logics;

import com.bm.earguardian.constant.Urls;
import com.bm.corelibs.logic.BaseLogic;
import com.bm.earguardian.bean.BaseData;

public class ListenerTestManager extends BaseManager {
    public void getTest(String memberId,String C_E, BaseLogic.NListener<BaseData> l) {
        logic.edit().
                addParam("memberID", memberId).
                addParam("C_E", C_E).
                setUrl(Urls.LISTENER_TEST).
                setListener(l).
                setBaseClass(BaseData.class);
        logic.doPost();
    }
}
