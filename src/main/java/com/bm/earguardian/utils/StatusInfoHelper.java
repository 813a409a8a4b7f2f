/*
 * Singleton front for the "status_info" preference store, which holds app settings such as noise
 * options, EQ choices, location, language, Bluetooth id and several status toggles. It works like
 * PersonalHelper: getInstatnce must be called first, since it creates the static spf from the
 * first Context it gets. Each setting has its own fixed key and is saved as a string, so callers
 * encode and decode numbers or flags themselves. deteleInfo removes any single key by name, so a
 * caller must pass the literal key string used by the matching setter.
 */
package com.bm.earguardian.utils;

import android.content.Context;

import com.bm.corelibs.utils.SharedPreferencesUtil;

public class StatusInfoHelper {
    private static StatusInfoHelper instance;
    private static SharedPreferencesUtil spf;

    private StatusInfoHelper() {
    }

    public static StatusInfoHelper getInstatnce(Context context) {
        if (instance == null) {
            instance = new StatusInfoHelper();
        }
        if (spf == null) {
            // Created only while spf is null; a later Context does not replace the store.
            spf = SharedPreferencesFactory.getInstance().createStorage(context, SharedPreferencesFactory.STATUSINFO);
        }
        return instance;
    }

    public void setNoiseKind(String value) {
        spf.saveString("status_info_noisekind", value);
    }

    public String getNoiseKind() {
        return spf.getStringByKey("status_info_noisekind");
    }

    public void setNoiseText(String value) {
        spf.saveString("status_info_noisetext", value);
    }

    public String getNoiseText() {
        return spf.getStringByKey("status_info_noisetext");
    }

    public void setAutoNoise(String value) {
        spf.saveString("status_info_autonoise", value);
    }

    public String getAutoNoise() {
        return spf.getStringByKey("status_info_autonoise");
    }

    public void setAutoTestNoise(String value) {
        spf.saveString("status_info_autotestnoise", value);
    }

    public String getAutoTestNoise() {
        return spf.getStringByKey("status_info_autotestnoise");
    }

    public void setWhichTestNoise(String value) {
        spf.saveString("status_info_whichtestnoise", value);
    }

    public String getWhichTestNoise() {
        return spf.getStringByKey("status_info_whichtestnoise");
    }

    public void setNoiseHour(String value) {
        spf.saveString("status_info_noisehour", value);
    }

    public String getNoiseHour() {
        return spf.getStringByKey("status_info_noisehour");
    }

    /**
     * The system EQ and the custom EQ live under separate keys, so setting one leaves the other
     * intact.
     */
    public void setSystemEQ(String value) {
        spf.saveString("status_info_system_eq", value);
    }

    public String getSystemEQ() {
        return spf.getStringByKey("status_info_system_eq");
    }

    public void setCustomEQ(String value) {
        spf.saveString("status_info_custom_eq", value);
    }

    public String getCustomEQ() {
        return spf.getStringByKey("status_info_custom_eq");
    }

    /**
     * The EQ position and the custom EQ position are also stored under separate keys.
     */
    public void setEQPosition(String value) {
        spf.saveString("status_info_eq_position", value);
    }

    public String getEQPosition() {
        return spf.getStringByKey("status_info_eq_position");
    }

    public void setCustomEQPosition(String value) {
        spf.saveString("status_info_custom_eq_position", value);
    }

    public String getCustomEQPosition() {
        return spf.getStringByKey("status_info_custom_eq_position");
    }

    /**
     * Takes a raw key such as "status_info_custom_eq" rather than a setting name, and clears only
     * that entry.
     */
    public void deteleInfo(String name) {
        spf.clearInfo(name);
    }

    public void setLocationName(String name) {
        spf.saveString("status_location", name);
    }

    public String getLocationName() {
        return spf.getStringByKey("status_location");
    }

    public void setLanguage(String value) {
        // Saved under "status_C_E", a key separate from PersonalHelper's "user_c_e" in the other
        // store.
        spf.saveString("status_C_E", value);
    }

    public String getLanguage() {
        return spf.getStringByKey("status_C_E");
    }

    public void setBlueToothID(String value) {
        spf.saveString("status_bluetoothID", value);
    }

    public String getBlueToothID() {
        return spf.getStringByKey("status_bluetoothID");
    }

    /**
     * SRS, no-voice and ANC states each keep their own key, so each can be read or cleared on its
     * own.
     */
    public void setSRSStatus(String value) {
        spf.saveString("status_SRSID", value);
    }

    public String getSRSStatus() {
        return spf.getStringByKey("status_SRSID");
    }

    public void setNoVoiceStatus(String value) {
        spf.saveString("status_NOVOICEID", value);
    }

    public String getNoVoiceStatus() {
        return spf.getStringByKey("status_NOVOICEID");
    }


    public void setANCStatus(String value) {
        spf.saveString("status_ANCID", value);
    }

    public String getANCStatus() {
        return spf.getStringByKey("status_ANCID");
    }

}
