package dradelor.sdk.huan.log.bean;

/**
 * @file UploadResultBean
 */
public class UploadResultBean {

    /** 日志日期 */
    public String date;
    /** 日志上传结果 */
    public boolean isSuccess;
    /** 错误码 */
    public int errCode;
    /**
     * Paired with errCode when isSuccess is false.
     */
    public String errMsg;
}
