package io.github.obdania.network.okhttp.compat.core;

public final class R {
    private R() {}

}
