package com.data.extanalysis.bean;

/**
 * Stand-in for the analytics SDK's base answer bean (an outside SDK that is not here);
 * ReportConfigBean extends it. None of its members is used in this build.
 */
public class AnalysisBaseBean {
}
