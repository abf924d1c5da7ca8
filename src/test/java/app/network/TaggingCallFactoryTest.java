/*
 * Checks that TaggingCallFactory and TaggedCallFactory each number their calls from 1 upward per
 * factory instance, putting the id on the request as a tag of their own type, RequestTag or
 * LongValueHolder.
 */
package app.network;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;

import app.tag.RequestTag;
import app.util.LongValueHolder;

import calls.TaggedCallFactory;

import okhttp3.OkHttpClient;
import okhttp3.Request;

import org.junit.Test;

/** Both API stacks number their calls so the event listeners can report each request. */
public class TaggingCallFactoryTest {

    private final OkHttpClient client = new OkHttpClient();
    private final Request request = new Request.Builder().url("http://127.0.0.1/api").build();

    @Test
    public void eachCallGetsTheNextIdOfItsFactory() {
        TaggingCallFactory tagging = new TaggingCallFactory(client);
        assertEquals(1, tagging.newCall(request).request().tag(RequestTag.class).getRequestId());
        assertEquals(2, tagging.newCall(request).request().tag(RequestTag.class).getRequestId());

        TaggedCallFactory tagged = new TaggedCallFactory(client);
        assertEquals(1, tagged.newCall(request).request().tag(LongValueHolder.class).getValue());
        assertEquals(2, tagged.newCall(request).request().tag(LongValueHolder.class).getValue());
        // The tag goes on the request of each new call, so the request passed to newCall stays
        // untagged.
        assertNull(request.tag(RequestTag.class));
    }
}
