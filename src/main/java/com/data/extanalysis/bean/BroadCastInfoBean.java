/*
 * Holds one boolean flag, read through ConfigData.getBroadcast_detail(); it is false until a
 * setter runs.
 */
package com.data.extanalysis.bean;

import androidx.annotation.Keep;

@Keep
public class BroadCastInfoBean {
	private boolean broadcast_receive;

	public boolean isBroadcast_receive() {
		return broadcast_receive;
	}

	public void setBroadcast_receive(boolean broadcast_receive) {
		this.broadcast_receive = broadcast_receive;
	}
}
