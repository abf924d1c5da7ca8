/*
 * Two int constants in a final class that can't be instantiated.
 */
package com.jalrevio.runtime;

public final class R$xml {
    public static final int file_paths = 2131886082;
    public static final int network_security_config = 2131886083;

    private R$xml() {
    }
}
