package dradelor.sdk.support.cover;

import dradelor.sdk.support.EsException;

import java.io.Serializable;

/**
 * The view an ES app's page host lays over the page while the app loads (the EsData's cover
 * layout has one at its root). The host hands it the app's data, tells it of a load error, and
 * dismisses it once the page shows; hold keeps it up past a dismiss until release.
 */
public interface CoverView {

    void setData(Serializable data);

    void onError(EsException e);

    void dismiss();

    void hold(String reason);

    void release();
}
