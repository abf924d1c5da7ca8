/*
 * Groups the app key, the report profile, the extension settings, the module switches, the
 * broadcast settings and the encryption fields into one holder, reached through
 * ReportConfigBean.getData(). It does no parsing or checks of its own. Each getter returns exactly
 * what was last set. Object fields are null and boolean fields are false until their setter runs.
 */
package com.data.extanalysis.bean;

import androidx.annotation.Keep;

import java.util.ArrayList;

@Keep
public class ConfigData {
	/**
	 * 应用Key
	 */
	private String appkey;
	/**
	 *上报类型
	 */
	private ReportProfile report_profile;
	/**
	 *扩展化接入功能定制
	 */
	private ExtensionBean ext;
	/**
	 *模块开关
	 */
	private ModuleEnableBean module_enable;
	/**
	 *广播配置
	 */
	private BroadCastInfoBean broadcast_detail;
	private boolean encrypt;
	private boolean encrypt_update;
	private EncryptUpdateBean encrypt_update_detail;
	private ArrayList<EncryptDetail> encrypt_list;

	/**
	 * Returns the stored list itself, not a copy, so changes made through the result change this
	 * configuration.
	 */
	public ArrayList<EncryptDetail> getEncrypt_list() {
		return encrypt_list;
	}

	public EncryptUpdateBean getEncrypt_update_detail() {
		return encrypt_update_detail;
	}

	public BroadCastInfoBean getBroadcast_detail() {
		return broadcast_detail;
	}

	public boolean isEncrypt_update() {
		return encrypt_update;
	}

	public void setEncrypt_list(ArrayList<EncryptDetail> encrypt_list) {
		this.encrypt_list = encrypt_list;
	}

	public void setEncrypt_update_detail(EncryptUpdateBean encrypt_update_detail) {
		this.encrypt_update_detail = encrypt_update_detail;
	}


	public void setEncrypt(boolean encrypt) {
		this.encrypt = encrypt;
	}

	public boolean isEncrypt() {
		return encrypt;
	}

	public void setEncrypt_update(boolean encrypt_update) {
		this.encrypt_update = encrypt_update;
	}

	public void setBroadcast_detail(BroadCastInfoBean broadcast_detail) {
		this.broadcast_detail = broadcast_detail;
	}

	public ModuleEnableBean getModule_enable() {
		return module_enable;
	}

	public void setModule_enable(ModuleEnableBean module_enable) {
		this.module_enable = module_enable;
	}

	public ExtensionBean getExt() {
		return ext;
	}

	public void setReport_profile(ReportProfile report_profile) {
		this.report_profile = report_profile;
	}

	public String getAppkey() {
		return appkey;
	}

	public void setExt(ExtensionBean ext) {
		this.ext = ext;
	}

	public void setAppkey(String appkey) {
		this.appkey = appkey;
	}

	public ReportProfile getReport_profile() {
		return report_profile;
	}

}
