/*
 * Wraps an OkHttpClient so that every call it creates carries a RequestTag with a fresh id, which
 * lets later code match events to a request.
 */
package app.network;

import app.tag.RequestTag;

import java.util.concurrent.atomic.AtomicLong;

import okhttp3.Call;
import okhttp3.OkHttpClient;
import okhttp3.Request;

/**
 * 请求打标工厂
 */
public class TaggingCallFactory implements Call.Factory {

    private final OkHttpClient client;
    /**
     * Ids start at 1 for each factory, and getAndIncrement keeps them distinct across threads.
     */
    private final AtomicLong nextTagId = new AtomicLong(1);

    public TaggingCallFactory(OkHttpClient client) {
        this.client = client;
    }

    @Override
    public Call newCall(Request request) {
        Request taggedRequest = request.newBuilder()
                .tag(RequestTag.class,
                        new RequestTag().withRequestId(nextTagId.getAndIncrement()))
                .build();
        return client.newCall(taggedRequest);
    }
}
