/*
 * Carries the update settings read through ConfigData.getEncrypt_update_detail(), which are two
 * ints and two strings. It can pass through an Android Parcel: writeToParcel writes them, and the
 * Parcel constructor reads them back.
 */
package com.data.extanalysis.bean;

import android.os.Parcel;
import android.os.Parcelable;

import androidx.annotation.Keep;

@Keep
public class EncryptUpdateBean implements Parcelable{
	private int retry_fre;
	private String eversion;
	private String download_path;
	private int retry_time;

	public String getDownload_path() {
		return download_path;
	}

	public String getEversion() {
		return eversion;
	}

	public int getRetry_fre() {
		return retry_fre;
	}

	public int getRetry_time() {
		return retry_time;
	}

	public void setDownload_path(String download_path) {
		this.download_path = download_path;
	}

	public void setEversion(String eversion) {
		this.eversion = eversion;
	}

	public void setRetry_fre(int retry_fre) {
		this.retry_fre = retry_fre;
	}

	public void setRetry_time(int retry_time) {
		this.retry_time = retry_time;
	}

	@Override
	public int describeContents() {
		return 0;
	}

	@Override
	public void writeToParcel(Parcel parcel, int i) {
		// This write order (int, string, string, int) must match the read order in the Parcel
		// constructor, because a Parcel stores values by position only; swapping eversion and
		// download_path in just one place would silently exchange them.
		parcel.writeInt(retry_fre);
		parcel.writeString(eversion);
		parcel.writeString(download_path);
		parcel.writeInt(retry_time);
	}

	public EncryptUpdateBean(){

	}
	public EncryptUpdateBean(Parcel  parcel){
		retry_fre = parcel.readInt();
		eversion = parcel.readString();
		download_path = parcel.readString();
		retry_time = parcel.readInt();
	}
	/**
	 * Uses the raw Creator type, so both methods are declared to return Object, although they
	 * build EncryptUpdateBean values.
	 */
	public static final Parcelable.Creator<EncryptUpdateBean> CREATOR = new Creator() {
		@Override
		public Object[] newArray(int size) {
			return new EncryptUpdateBean[size];
		}

		@Override
		public Object createFromParcel(Parcel parcel) {
			return new EncryptUpdateBean(parcel);
		}
	};
}
