/*
 * Holds app-wide fixed values: the Bluetooth serial UUID, timing and error codes, a cache folder
 * path, and the key names under which usage statistics are saved and read back.
 */
package com.bm.earguardian.constant;

// 用户与设备的信息
public class Constant {

    /**
     * The standard Bluetooth Serial Port Profile UUID.
     */
    public final static String Blue_ComUUID = "00001101-0000-1000-8000-00805F9B34FB";
    public final static int ANCSTATUS = 0x64;// ANC生效时间
    public final static int ERROR_TONORMALMESSAGE =  -1;
    public final static int VOLUMETIME =  10000;
    public final static String VOLLEY_CACHE_PATH = "/EarGuardian/Cache/";

    public final static int HISTORYRESULT = 3;
    /**
     * Each STA_ value is a key name, so writers and readers must use the same string; changing one
     * breaks lookups of values saved under the old name.
     */
    public final static String STA_startTime = "starttime";//开始时间
    public final static String STA_exvalue  = "exvalue";//耳机连接/使用的时间 (单位毫秒)
    public final static String STA_etvalue = "etvalue";//主动降噪时长 (单位毫秒)
    public final static String STA_tfvalue = "tfvalue";//通透模式时长 (单位毫秒)
    public final static String STA_voicevavlue = "voicevalue";//语音提示使用次数
    public final static String STA_dbvavlue = "dbvalue";//降噪体验次数
    public final static String STA_timevavlue = "timevalue";//主动降噪时长 (存时间段的-时间)
    public final static String STA_acvalue = "acvalue";//主动降噪次数

}
