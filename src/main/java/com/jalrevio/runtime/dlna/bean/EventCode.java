/*
 * Integer codes carried by EventMessage to tell subscribers which event was posted, compared with
 * ==. AirPlayActivity reacts only to SPLIT_SCREEN_CHANGE.
 */
package com.jalrevio.runtime.dlna.bean;

public class EventCode {
    public static final int UPDATE_TIME = 1;
    public static final int UPDATE_CENTER_NAME = 2;
    public static final int UPDATE_LOGO = 3;
    public static final int UPDATE_PLAYER_LIST = 4;
    public static final int GET_UPDATE_INFO_ERR = 5; //更新升级信息请求失败
    public static final int NO_UPDATE = 6;
    public static final int NETWORK_CONNECTED = 7;
    public static final int NETWORK_CONNECT_FAILED = 8;

    // 分屏状态改变
    public static final int SPLIT_SCREEN_CHANGE = 9;

}
