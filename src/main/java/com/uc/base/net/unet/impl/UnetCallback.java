/*
 * Declares request lifecycle callbacks: start with an opaque token, redirect, headers, errors,
 * Java exceptions, and a chunk call taking domain, IPs and TTL.
 */
package com.uc.base.net.unet.impl;

import java.util.List;

public interface UnetCallback {
	public interface CallbackToken {
		
	}
	
	void onStart(CallbackToken token);
	void onRedirect(String location);
	void onHeader(String key, String value);
	void onBodyChunk(String domain, List<String> ips, int ttl);
	void onError(int errorCode, String errorMsg, String failingUrl);
	void onJavaExceptionOccured(String error);
}
