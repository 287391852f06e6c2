package com.ralsadex.serviceconfiguration;

/**
 * GOOGLE_ADD and FACEBOOK_URL carry no prefix, so they must match the server keys exactly.
 */
public class ServicesConfigurationConstant {

    /**
     * Applied only to OPEN_ADS and the two cycle keys.
     */
    private static final String SERVICESCONFIGURATION_HEAD = "SERVICESCONFIGURATION_HEAD_";
    public static final String OPEN_ADS = SERVICESCONFIGURATION_HEAD + "OPEN_ADS";
    //更新周期
    public static final String UPDATE_CYCLE = SERVICESCONFIGURATION_HEAD + "UPDATE_CYCLE";
    //配置拉取间隔
    public static final String CONFIGURATION_UPDATE_CYCLE = SERVICESCONFIGURATION_HEAD + "CONFIGURATION_UPDATE_CYCLE";
    //Google+跳转地址
    public static final String GOOGLE_ADD = "pro_feedback_google";
    //Facebook跳转地址
    public static final String FACEBOOK_URL = "pro_feedback_facebook";
}
