// Stand-in for the Huawei Cast+ kit's AuthInfo (vendor SDK): the pairing mode of the sink, 1 for
// no password and 2 for a password.
package com.huawei.castpluskit;

public class AuthInfo {

    private final int authMode;
    private final String password;
    private final boolean newPassword;

    public AuthInfo(int authMode) {
        this(authMode, null, false);
    }

    public AuthInfo(int authMode, String password, boolean newPassword) {
        this.authMode = authMode;
        this.password = password;
        this.newPassword = newPassword;
    }

    public int getAuthMode() {
        return authMode;
    }

    public String getPassword() {
        return password;
    }
}
