package io.github.obdania.network.okhttp.dns;

import java.net.InetAddress;

/**
 * Applied to each resolved address. Returning true removes that address from the result.
 */
public interface DnsFilter {

    /**
     * 是否需要忽略
     *
     * @param address 等待过滤的地址
     * @return 如果该地址需要被忽略
     */
    boolean shouldIgnore(InetAddress address);

}
