// Stand-in for the Logan log library (com.huan.dradelor.logan, a native engine "extlogan"): hears
// how each of its commands went.
package com.huan.dradelor.logan;

public interface OnLoganProtocolStatus {

    /** cmd names the command ("logan_init", "logan_write"); code 0 is success. */
    void loganProtocolStatus(String cmd, int code);
}
