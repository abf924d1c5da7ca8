package stat;

import tracking.SoEvent;

/**
 * The outcome of preparing one so tag (code 0 on success), reported to the track server: the
 * es_so event under the names the so manager uses.
 */
public class StatEvent extends SoEvent {

    public StatEvent setSoTag(String soTag) {
        withName(soTag);
        return this;
    }

    public StatEvent setCode(int code) {
        withState(code);
        return this;
    }

    public StatEvent setMessage(String message) {
        withMessage(message);
        return this;
    }

    public void send() {
        uploadDefault();
    }
}
