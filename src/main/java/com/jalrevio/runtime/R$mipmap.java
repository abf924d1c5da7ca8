/*
 * Three int constants for mipmap icons; ic_launcher and ic_launcher_remote have adjacent values.
 */
package com.jalrevio.runtime;

public final class R$mipmap {
    public static final int ic_launcher = 2131558400;
    public static final int ic_launcher_remote = 2131558401;
    public static final int icon_app = 2131558403;

    private R$mipmap() {
    }
}
