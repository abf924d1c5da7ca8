/*
 * Result of a log-file search: the paths found and the dates with and without files.
 */
package dradelor.sdk.huan.log.bean;

import java.util.ArrayList;

/**
 * @file FindFileResultBean
 */
public class FindFileResultBean {
    public ArrayList<String> filePaths;
    /** 缺少文件的日期 */
    public ArrayList<String> emptyDates = new ArrayList<>();
    /** 能找到文件的日期 */
    public ArrayList<String> findDates = new ArrayList<>();
}
