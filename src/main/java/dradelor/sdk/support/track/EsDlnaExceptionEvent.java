package dradelor.sdk.support.track;

import tracking.CommonExposureEvent;

/**
 * A page exposure event sent straight to the track URL given to {@link #upload(String)}.
 */
public class EsDlnaExceptionEvent extends CommonExposureEvent {

    public EsDlnaExceptionEvent name(String name) {
        withName(name);
        return this;
    }

    public EsDlnaExceptionEvent id(String id) {
        withEsId(id);
        return this;
    }

    @Override
    public void upload(String url) {
        EsDlnaClickEvent.post(this, url);
    }
}
