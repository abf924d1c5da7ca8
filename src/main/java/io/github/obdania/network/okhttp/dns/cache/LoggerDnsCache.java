/*
 * Gives cache subclasses a logger, which is null until setLogger is called.
 */
package io.github.obdania.network.okhttp.dns.cache;

import io.github.obdania.network.log.Logger;

public abstract class LoggerDnsCache implements DnsCache {

    protected Logger logger;

    public void setLogger(Logger logger) {
        this.logger = logger;
    }

}
