/*
 * Singleton front for the "user_info" preference store, with one fixed string key per profile
 * field. getInstance must run before any instance method, because it creates the static spf. spf
 * is made once from the first Context passed in, and later contexts are ignored. Every value is
 * stored as a string. clearLogin removes only the login key, while clearAll empties the whole
 * store.
 */
package com.bm.earguardian.utils;

import android.content.Context;

import com.bm.corelibs.utils.SharedPreferencesUtil;

public class PersonalHelper {

    private static PersonalHelper instance;
    private static SharedPreferencesUtil spf;

    private PersonalHelper() {
    }

    public static PersonalHelper getInstance(Context context) {
        if (instance == null) {
            instance = new PersonalHelper();
        }
        // Checked separately from instance, so the store is also created if the instance already
        // exists but spf does not.
        if (spf == null) {
            spf = SharedPreferencesFactory.getInstance().createStorage(context, SharedPreferencesFactory.PERSONINFO);
        }
        return instance;
    }

    public void setIsLogin(String isLogin) {
        spf.saveString("user_info_is", isLogin);
    }

    public String getIsLogin() {
        return spf.getStringByKey("user_info_is");
    }

    public void clearLogin() {
        spf.clearInfo("user_info_is");
    }

    /**
     * Stored under "user_info_nickName", a key separate from the one setNickName uses, so the two
     * values are independent.
     */
    public void setUsername(String username) {
        spf.saveString("user_info_nickName", username);
    }

    public String getUsername() {
        return spf.getStringByKey("user_info_nickName");
    }


    public void setNickName(String nickName) {
        spf.saveString("user_nick_name", nickName);
    }

    public String getNickName() {
        return spf.getStringByKey("user_nick_name");
    }


    public void setUserId(int id) {
        // The int is kept as decimal text, so 42 is saved as "42" and getUserId returns a String.
        spf.saveString("user_info_id", id + "");
    }

    public String getUserId() {
        return spf.getStringByKey("user_info_id");
    }

    public void setUserIcon(String icon) {
        spf.saveString("user_info_icon", icon);
    }

    public String getUserIcon() {
        return spf.getStringByKey("user_info_icon");
    }

    public void setUserC_E(String c_E) {
        spf.saveString("user_c_e", c_E + "");
    }

    public String getUserC_E() {
        return spf.getStringByKey("user_c_e");
    }

    public void setUserSerialNumber(String serialNumber) {
        spf.saveString("user_serical_number", serialNumber);
    }

    public String getSerialNumber() {
        return spf.getStringByKey("user_serical_number");
    }

    public void setUserCreateData(String createData) {
        spf.saveString("user_create_data", createData);
    }

    public String getUserCreateData() {
        return spf.getStringByKey("user_create_data");
    }

    public void setNetId(String id) {
        spf.saveString("net_id", id);
    }

    public String getNetId() {
        return spf.getStringByKey("net_id");
    }

    public void setKeepYear(String keepYear) {
        spf.saveString("keep_year", keepYear);
    }

    public String getKeepYear() {
        return spf.getStringByKey("keep_year");
    }


    public void clearAll() {
        spf.clear();
    }

}
