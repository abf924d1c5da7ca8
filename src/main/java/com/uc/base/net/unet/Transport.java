/*
 * Contract for a transport that reports request metadata and is started with a context.
 */
package com.uc.base.net.unet;

public interface Transport {

    enum ExecutionMode {
        Sync, Async
    }

    void report(String address, String cookies, String Agent, HttpHeaders requestHeaders,
                HttpHeaders responseHeaders);

    interface Context2 {
    }

    /**
     * The returned mode tells the caller whether the work ran synchronously or asynchronously.
     */
    Transport.ExecutionMode start(Context2 context);
}
