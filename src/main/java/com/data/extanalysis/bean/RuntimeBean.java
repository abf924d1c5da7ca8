/*
 * Records one run of a package: start and end times as strings, an int exit reason and the package
 * name.
 */
package com.data.extanalysis.bean;

import androidx.annotation.Keep;

@Keep
public class RuntimeBean {

  /**
   * These fields are public and also have getters and setters, so both ways read and write the
   * same values.
   */
  public String startTime;
  public String endTime;
  public int exitReason;
  public String pkgName;

  public String getStartTime() {
    return startTime;
  }

  public String getEndTime() {
    return endTime;
  }

  public int getExitReason() {
    return exitReason;
  }

  public String getPkgName() {
    return pkgName;
  }

  public void setStartTime(String startTime) {
    this.startTime = startTime;
  }

  public void setEndTime(String endTime) {
    this.endTime = endTime;
  }

  public void setExitReason(int exitReason) {
    this.exitReason = exitReason;
  }

  public void setPkgName(String pkgName) {
    this.pkgName = pkgName;
  }
}
