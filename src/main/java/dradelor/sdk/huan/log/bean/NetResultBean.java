/*
 * HTTP call outcome: status code, success flag, error text, body.
 */
package dradelor.sdk.huan.log.bean;

/**
 * @file NetResultBean
 */
public class NetResultBean {
    /** 请求码 */
    public int resCode;
    public boolean success;
    public String errorMsg;
    public String resJson;
}
