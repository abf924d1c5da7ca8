/*
 * Concrete activity that reuses BrowserProxyOriginalActivity's behavior unchanged, adding no
 * members.
 */
package com.jalrevio.runtime.activity;

import dradelor.sdk.core.ui.BrowserProxyOriginalActivity;

public class BrowserProxyActivityHost extends BrowserProxyOriginalActivity {
}
