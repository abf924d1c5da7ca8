/*
 * Describes how data is reported: a type string, two limits and two name lists, each stored as
 * given with no checks.
 */
package com.data.extanalysis.bean;

import androidx.annotation.Keep;

import java.util.ArrayList;

@Keep
public class ReportProfile {
    /**
     * 文件发送的类型
     * 1. 普通（实时）发送，文件和请求同步上传（一般用于未做大数据分析时使用，如埋点数据量少）
     * 2. 实时发送，上传成功地址由同步请求返回（一般用于使用大数据平台时，上传地址由平台返回）
     * 3. 定时发送，异步、分批发送（插入数据库采用队列方式，数据量小时采用定时上传方式，批量发送，合并发送，减少连接数）
     */
    private String type;
    /**
     *定时上传时，最大间隔（类型为 类型3 时生效）
     */
    private int max_time;
    /**
     *定时上传时，最大记录笔数（类型为 类型3 时生效）
     */
    private int max_size;
    /**
     *事件白名单，只采集包含在其中的事件（为空时统一不采集）
     */
    private ArrayList<String> event_list;
    /**
     *event中的字段白名单，只采集包含在其中的字段（如果需要统一采集，传空，且对应filed后面不写字段）
     */
    private ArrayList<String> field_list;

    /**
     * The lists are returned as stored, so a null list and an empty list stay distinct here; this
     * class itself does not apply the rules in the field comments.
     */
    public ArrayList<String> getEvent_list() {
        return event_list;
    }

    public ArrayList<String> getField_list() {
        return field_list;
    }

    public int getMax_size() {
        return max_size;
    }

    public int getMax_time() {
        return max_time;
    }

    /**
     * The type is a String, so the options listed on the field must be compared as text, such as
     * "3", not as the number 3.
     */
    public String getType() {
        return type;
    }

    public void setEvent_list(ArrayList<String> event_list) {
        this.event_list = event_list;
    }

    public void setField_list(ArrayList<String> field_list) {
        this.field_list = field_list;
    }

    public void setMax_size(int max_size) {
        this.max_size = max_size;
    }

    public void setMax_time(int max_time) {
        this.max_time = max_time;
    }

    public void setType(String type) {
        this.type = type;
    }
}
