/*
 * Builds every server endpoint address from one base path plus a fixed page name, so pointing the
 * app at another server only means changing the base. All fields are static finals, computed once
 * when the class loads, in declaration order.
 */
package com.bm.earguardian.constant;

//接口地址

public class Urls {

    /**
     * BASE must stay first, because the later fields concatenate it during static initialisation.
     * The system property must be set before this class is first used; setting it afterwards
     * changes nothing. The page names are appended with no separator, so an overriding value must
     * end with a slash, as the default does.
     */
    public static final String BASE = System.getProperty("earguardian.base", "http://203.0.113.10:8086/erws/app/"); // 根路径, 可用系统属性 earguardian.base 指向其他服务器
    public static final String GET_VERTIFICATION_CODE = BASE + "obtainVCodes.htm"; // 	获取验证码
    public static final String REGISTER_PASSWORD = BASE + "registers.htm"; // 注册密码
    public static final String SETTING_PASSWORD = BASE + "resetPassWord.htm"; // 设置/重置密码
    /**
     * Same page as CHECK_CODE; the two names reach one server endpoint.
     */
    public static final String CODE_MATCHING = BASE + "isphoneExist.htm"; // 验证码匹配
    public static final String UPDATE_VERSION = BASE + "findLatestVersion.htm"; // 更新APP
    public static final String LOGIN = BASE + "checkMobileLogin.htm"; // 登陆
    public static final String THIRD_LOGIN = BASE + "newthirdLogin.htm"; // 第三方登录
    public static final String CHECK_CODE = BASE + "isphoneExist.htm"; // 验证手机号是否已被占用
    /**
     * Same page as GET_VERTIFICATION_CODE.
     */
    public static final String GET_CODE = BASE + "obtainVCodes.htm"; // 获取验证码
    public static final String PURETONE_REALURL = BASE + "addPuretoneResult.htm"; // 声音检测结果
    public static final String SOUNDSTATISTICS_URL = BASE + "getInitDataResult.htm"; // 获取声音检测
    public static final String FindDeviceURL = BASE + "initFindDeviceMamageList.htm"; // 查找我的设备
    public static final String PURE_TEST_HISTORY = BASE + "getAllGTProcess.htm"; // 	纯音测试
    public static final String DELETE_PURE_RECORD = BASE + "deleteGTProcess.htm"; // 删除纯音测试记录
    /**
     * Same page as PURE_TEST_HISTORY.
     */
    public static final String PITCH_TEST_RECORD = BASE + "getAllGTProcess.htm";
    public static final String ENVIRONMENT_SOUND = BASE + "getCountSound.htm"; // 使用环境声音记录
    public static final String ENVIRONMENT_TIME = BASE + "getCountTime.htm"; // 使用环境最少时间
    public static final String ENVIRONMENT_NOISE = BASE + "getCountNoise.htm"; // 	降噪模式使用最多次数
    public static final String LISTENER_TEST = BASE + "getPuretoneTest.htm"; // 听力测试记录
    public static final String PITCH_TEST_HISTORY = BASE + "getPitchData.htm"; // 音调测试历史记录
    public static final String DELETE_PITCH_RECORD = BASE + "deltePitchData.htm"; // 删除音调测试纪律
    public static final String Listen_StatisticsURL = BASE + "addListenStatistics.htm"; // 听力统计
    public static final String SEND_ANSWER = BASE + "saveAnswer.htm"; // 	显示问卷调查
    public static final String GET_TOPIC = BASE + "getQuestion.htm"; // 题目显示
    public static final String FEEDBACK = BASE + "doFeedBackAdd.htm"; // 意见反馈添加
    public static final String ALTER_USERNAME = BASE + "resetAppUsername.htm"; // 用户名修改
    public static final String PITCH_RECORD = BASE + "getuserscore.htm";//音调游戏的积分
}
