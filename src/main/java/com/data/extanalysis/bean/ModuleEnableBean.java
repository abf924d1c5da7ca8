/*
 * Holds the module switches from ConfigData.getModule_enable(): an int interval and a list of
 * boxed Integer values.
 */
package com.data.extanalysis.bean;

import androidx.annotation.Keep;

import java.util.ArrayList;

@Keep
public class ModuleEnableBean {
	/**
	 * 延迟启动
	 */
	private int model_delay_interval;
	/**
	 *模块列表
	 */
	private ArrayList<Integer> module_list;

	public int getModel_delay_interval() {
		return model_delay_interval;
	}

	/**
	 * Returns the stored list, not a copy; it is null until set.
	 */
	public ArrayList<Integer> getModule_list() {
		return module_list;
	}

	public void setModel_delay_interval(int model_delay_interval) {
		this.model_delay_interval = model_delay_interval;
	}

	public void setModule_list(ArrayList<Integer> module_list) {
		this.module_list = module_list;
	}
}
