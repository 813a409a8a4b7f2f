/*
 * Gathers the key names for the app's Android SharedPreferences store: login and user profile
 * fields, earphone status flags and EQ choices, noise reduction test results and counts, location
 * and save times. Code that writes a value and code that reads it must both use the same constant,
 * because the store matches keys by exact, case-sensitive string. Some entries share a meaning but
 * not a key, such as USER_INFO_NICKNAME and USER_NICK_NAME. A value saved under one of these is
 * therefore not seen under the other.
 */
package com.bm.earguardian.constant;

/**
 * Holds only static string constants and no state. Renaming a field is harmless, but changing its
 * string value makes previously saved settings appear missing, because they stay under the old
 * key.
 */
public class SharedPreferenceConstant {
    /**
     * 标识 网络
     */
    public static final String NET_ID = "net_id";
    /**
     * 第三方Id
     */
    public static final String USER_THIRDID = "user_info_thirdid";
    /**
     * 用户信息
     */
    public static final String USER_INFO = "user_info";
    /**
     * 用户id
     */
    public static final String USER_INFO_ID = "user_info_id";
    /**
     * 用户昵称
     */
    public static final String USER_INFO_NICKNAME = "user_info_nickName";
    /**
     * 用户电话号
     */
    public static final String USER_INFO_PHONE = "user_info_phone";
    /**
     * 用户密码
     */
    public static final String USER_INFO_PASSWORD = "user_info_password";
    /**
     * 是否记住密码
     */
    public static final String USER_INFO_RMPWD = "user_info_rmpwd";
    /**
     * 用户信息是否完善，用于判断是否弹出完善信息对话框
     */
    public static final String USER_INFO_IS = "user_info_is";
    /**
     * 用户头像
     */
    public static final String USER_INFO_ICON = "user_info_icon";

    /**
     * 用户昵称
     */
    public static final String USER_NICK_NAME = "user_nick_name";
    /**
     * 用户上传的数据是否完善
     */
    public static final String USER_C_E = "user_c_e";
    /**
     * 设备上传的数据是否完善
     */
    public static final String STATUS_C_E = "status_C_E";
    /**
     * 用户序列号
     */
    public static final String USER_SERICAL_NUMBER = "user_serical_number";
    /**
     * 耳机状态信息
     */
    public static final String STATUS_INFO = "status_info";
    /**
     * 耳机蓝牙ID
     */
    public static final String STATUS_BLUETOOTHID = "status_bluetoothID";
    /**
     * 耳机ANCID
     */
    public static final String STATUS_ANCID = "status_ANCID";
    /**
     * 耳机静音ID
     */
    public static final String STATUS_NOVOICEID = "status_NOVOICEID";
    /**
     * 耳机3D效果ID
     */
    public static final String STATUS_SRSID = "status_SRSID";
    /**
     * 耳机EQ位置
     */
    public static final String STATUS_INFO_EQPOSITION = "status_info_eq_position";
    /**
     * 耳机自定义EQ
     */
    public static final String STATUS_INFO_CUSTOMEQ = "status_info_custom_eq";
    /**
     * 耳机自定义EQ位置
     */

    public static final String STATUS_INFO_CUSTOM_EQPOSITION = "status_info_custom_eq_position";

    /**
     * 耳机系统EQ
     */
    public static final String STATUS_INFO_SYSTEMEQ = "status_info_system_eq";
    /**
     * 自动降噪测试结果
     */
    public static final String STATUS_INFO_NOISETEXT = "status_info_noisetext";
    /**
     * 自动降噪测试结果种类
     */
    public static final String STATUS_INFO_NOISEKIND = "status_info_noisekind";

    /**
     * 自动降噪测试的次数
     */
    public static final String STATUS_INFO_AUTOTESTNOISE = "status_info_autotestnoise";
    /**
     * 哪种测试结果用于降噪
     */
    public static final String STATUS_INFO_WHICHTESTNOISE = "status_info_whichtestnoise";
    /**
     * 降噪效果
     */
    public static final String STATUS_INFO_AUTONOISE = "status_info_autonoise";

    /**
     * 降噪时间段
     */
    public static final String STATUS_INFO_NOISEHOUR = "status_info_noisehour";

    /**
     * 混音状态
     */
    public static final String STATUS_LOCATION = "status_location";

    /**
     * 保存时间
     */
    public static final String KEEP_YEAR = "keep_year";

    /**
     * 用户经纬度
     */
    public static final String USER_LATITUDE = "user_info_latitude";
    /**
     * Latitude and longitude use two separate keys, so rebuilding one position needs both lookups.
     */
    public static final String USER_LONGITUDE = "user_info_longitude";

    /**
     * 用户创建设备时间
     */
    public static final String USER_CREATE_DATA = "user_create_data";
}
