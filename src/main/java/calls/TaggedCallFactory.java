/*
 * Wraps an OkHttpClient as a call factory that rebuilds each request with a LongValueHolder tag
 * holding an id from this factory. Interceptors and listeners read that id back with
 * request.tag(LongValueHolder.class).
 */
package calls;

import app.util.LongValueHolder;

import java.util.concurrent.atomic.AtomicLong;

import okhttp3.Call;
import okhttp3.OkHttpClient;
import okhttp3.Request;

public class TaggedCallFactory implements Call.Factory {

    /**
     * Ids start at 1, and getAndIncrement keeps them distinct across threads sharing this factory.
     */
    private final AtomicLong idCounter = new AtomicLong(1);
    private final OkHttpClient client;

    public TaggedCallFactory(OkHttpClient client) {
        this.client = client;
    }


    // Tags every request with a sequential id that the tracking events report.
    @Override
    public Call newCall(Request request) {
        return client.newCall(request.newBuilder()
                .tag(LongValueHolder.class,
                        new LongValueHolder().setValue(idCounter.getAndIncrement()))
                .build());
    }
}
