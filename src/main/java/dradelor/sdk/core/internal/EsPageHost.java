/*
 * Declares what a page host must supply to EsPageDelegate: its context, engine context, state,
 * data and storage directory, plus setting params, finishing the page and sending UI events.
 */
package dradelor.sdk.core.internal;

import android.content.Context;

import com.tencent.mtt.hippy.HippyEngineContext;

import dradelor.sdk.core.EsData;

import java.io.File;

public interface EsPageHost {

    public Context getContext();
    public void setParam(String key, Object value);
    public HippyEngineContext getEngineContext();
    public PageState getPageState();
    public EsData getData();
    public File getDataDir();
    public void finishPage();
    public void sendUIEvent(int id, String nativeEvent, Object msg);
}
