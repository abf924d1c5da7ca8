/*
 * Gathers the string names, the success code and a few process-wide mutable values that other code
 * refers to through this class. It has no methods, so all its behaviour lies in the values
 * themselves.
 */
package com.data.extanalysis.bean;

import androidx.annotation.Keep;

@Keep
public class Constant {
    /**
     * These static final String fields are compile-time constants, so Java copies their values
     * into each class that uses them; after a value changes, every class that uses it must be
     * recompiled to see the new value.
     */
    public final static String ERROR_REPORT = "anomaly_detection";
    public final static String NATIVE_CRASH_REPORT = "device_detection";
    public final static String ENCRYPT_JAR_VERSION = "encrypt_jar_version";
    public final static String ENCRYPT_JAR_PATH = "encrypt_jar_path";
    public final static String USERCHANGE = "user_change";
    /**
     * 上报成功码
     */
    public static final int REQUEST_SUCCESS_CODE = 200;
    public static final String IS_NEED_ENCRYPT = "is_need_encrypt";

    /**
     * 应用渠道
     */
    public static final String APP_CHANNEL = "app_channel";
    /**
     * 应用版本
     */
    public static final String APPVERSION = "app_version";
    /**
     * 上报的标识符
     */
    public static final String DISTINCT_ID = "distinct_id";
    /**
     * 用户id
     */
    public static final String USER_ID = "user_id";
    /***
     * 用户属性标识符
     */
    public static final String USER_SET = "user_set";
    /***
     * 相同数据不在上报
     */
    public static final String REPORTED_USERSET = "reported_userset";


    /***
     * ip城市
     */
    public static String CITY = "";

    /***
     * ip省份
     */
    public static String PROVINCE = "";

    /**
     * Unlike CITY, PROVINCE, MANUFACTURER, DNUM and ClientType, this value is fixed at compile
     * time; those fields are not final, so any code can reassign them at run time and every reader
     * sees the latest value.
     */
    public static final String IVERSION = "1.2";
    /***
     * 应用来源
     */
    public static final String APPSOURE = "app_soure";
    /***
     * 型号（制造厂商）
     */
    public static String MANUFACTURER = "";
    /***
     * 型号（设备型号）
     */
    public static String DNUM = "";
    /***
     * 客户端类型
     */
    public static String ClientType = "";
    /***
     * 广播活动时间，标示是否注册过广播
     */
    public static final String AWARE_TIME = "aware_time";
    /***
     * service运行时间，activity活动时间
     */
    public static final String SERVICE_RUNNING_TIME = "service_running_time";
    /***
     * 注册、活跃 标示
     */
    public static final String REGISTRATION = "association_registration";

    /**
     * As with the other names here, code that uses this field depends only on its string value, so
     * renaming the field leaves behaviour unchanged, while changing the value changes the name
     * that is used.
     */
    public static final String UA = "ua";
    /***
     *上报时间
     */
    public static final String REPORT_TIME = "report_time";
    /***
     *失败数据状态
     */
    public static final String FAILED_DATA_STATE = "failed_data_state";
    /***
     *当前是否上报异常数据标记，禁止上报设备异常、异常上报调用
     */
    public static final String ABNORMALITY_DEVICE = "abnormality_device";
    /***
     *是否上报事件
     */
    public static final String HAS_REPORT_EVENT = "has_report_event";

    /***
     *是否第一次废弃设备
     */

    public static final String EVENT_DEVICE_EXCEPTION = "event_device_excepiton";
}
