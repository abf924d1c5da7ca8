/*
 * Adds one ConfigData, held in the data field, to whatever AnalysisBaseBean provides.
 */
package com.data.extanalysis.bean;

import androidx.annotation.Keep;

@Keep
public class ReportConfigBean extends AnalysisBaseBean {
    private ConfigData data;

    public ConfigData getData() {
        return data;
    }

    public void setData(ConfigData data) {
        this.data = data;
    }
}
