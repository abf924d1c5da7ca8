/*
 * Returns licence strings to script callers: getLicense reads a stored licence by sign from
 * RuntimeStore, and getRuntimeLicense maps a fixed name to a licence label.
 */
package com.jalrevio.runtime.module;

import android.content.Context;
import android.text.TextUtils;

import dradelor.sdk.support.EsPromise;
import dradelor.sdk.support.args.EsMap;
import dradelor.sdk.support.module.IEsModule;

import com.jalrevio.runtime.utils.RuntimeStore;

public class ESVerifyModule implements IEsModule {
    @Override
    public void destroy() {

    }

    public void getLicense(String sign, EsPromise promise) {
        EsMap map = new EsMap();
        // A stored value of NONE is reported as an empty string; any other value is read a second
        // time and passed through.
        map.pushString("license", RuntimeStore.getAppLicense(sign).equals("NONE") ? "" : RuntimeStore.getAppLicense(sign));
        promise.resolve(map);
    }

    public void getRuntimeLicense( EsPromise promise) {
        EsMap map = new EsMap();
        // Always passes none, which matches neither mapped name, so this resolves an empty
        // license.
        map.pushString("license",mapLicenseName("none"));
        promise.resolve(map);
    }

    private String mapLicenseName(String name){
        // Only two exact lowercase names map to uppercase labels; null, empty or any other name
        // yields an empty string.
        if(!TextUtils.isEmpty(name)){
            if(name.equals("gitv")){
                return "GITV";
            }else if(name.equals("newtv")){
                return "NEW_TV";
            }
        }
        return "";
    }

    @Override
    public void init(Context context) {

    }

}
