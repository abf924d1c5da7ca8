/*
 * Retrofit converter factory that wraps request and response JSON in a Base64 envelope for methods
 * whose Headers list the exact line "isEncode:true". On the request side, a string map is
 * serialized to JSON, Base64-encoded and sent as a JSON object with a single "body" field. On the
 * response side, the "body" field is read from the reply, Base64-decoded back into JSON and handed
 * to a Gson converter for the method's return type. Other methods get null, so Retrofit moves on
 * to the next factory.
 */
package app.converter;

import android.util.Base64;

import com.google.gson.Gson;
import com.talterio.toolkit.utils.log.L;

import io.github.obdania.network.okhttp.compat.NetworkCompat;

import java.io.IOException;
import java.lang.annotation.Annotation;
import java.lang.reflect.Type;
import java.util.HashMap;
import java.util.Map;

import okhttp3.MediaType;
import okhttp3.RequestBody;
import okhttp3.ResponseBody;

import org.json.JSONException;
import org.json.JSONObject;

import retrofit2.Converter;
import retrofit2.Retrofit;
import retrofit2.converter.gson.GsonConverterFactory;

public class EncodedConverterFactory extends BaseConverterFactory {

    @Override
    public Converter<?, RequestBody> requestBodyConverter(Type type, Annotation[] parameterAnnotations, Annotation[] methodAnnotations, Retrofit retrofit) {
        if (hasHeader(methodAnnotations, "isEncode:true")) {
            // The converter ignores type, so the body parameter of an encoded method must be a
            // Map<String, String>.
            return new Base64RequestConverter();
        }
        return null;
    }

    @Override
    public Converter<ResponseBody, ?> responseBodyConverter(Type type, Annotation[] annotations, Retrofit retrofit) {
        if (hasHeader(annotations, "isEncode:true")) {
            // Gson turns the decoded JSON into the declared return type; this converter only
            // removes the envelope.
            Converter<ResponseBody, ?> delegate = GsonConverterFactory.create()
                    .responseBodyConverter(type, annotations, retrofit);
            return new Base64ResponseConverter(delegate);
        }
        return null;
    }

    @Override
    public Converter<?, String> stringConverter(Type type, Annotation[] annotations, Retrofit retrofit) {
        return super.stringConverter(type, annotations, retrofit);
    }

    private static final class Base64RequestConverter implements Converter<Map<String, String>, RequestBody> {

        @Override
        public RequestBody convert(Map<String, String> value) {
            Gson gson = new Gson();
            String json = gson.toJson(value);
            // The map is logged before encoding, so debug logs show the plain request.
            if (L.DEBUG) L.logD("--> okhttp_ request: " + value);
            Map<String, String> map = new HashMap<>(1);
            // NO_WRAP keeps the Base64 text on one line. For example, the map {a=1} becomes JSON
            // {"a":"1"}, which is encoded and placed under "body".
            map.put("body", Base64.encodeToString(json.getBytes(), Base64.NO_WRAP));
            return NetworkCompat.requestBody()
                    .create(gson.toJson(map), MediaType.parse("application/json; charset=utf-8"));
        }
    }

    private static final class Base64ResponseConverter implements Converter<ResponseBody, Object> {

        private final Converter<ResponseBody, ?> delegate;

        public Base64ResponseConverter(Converter<ResponseBody, ?> delegate) {
            this.delegate = delegate;
        }

        @Override
        public Object convert(ResponseBody response) throws IOException {
            // string() reads and consumes the whole body, so the response cannot be read again
            // afterwards.
            String string = response.string();
            try {
                JSONObject jsonObject = new JSONObject(string);
                // optString returns an empty string when "body" is missing, so the delegate then
                // receives empty JSON text.
                String body = jsonObject.optString("body");
                byte[] decode = Base64.decode(body, Base64.NO_WRAP);
                // The decoded bytes are turned into text with the platform default charset.
                String newJson = new String(decode);
                if (L.DEBUG)
                    L.logD("<-- okhttp_ response: " + newJson);
                return delegate.convert(NetworkCompat.responseBody()
                        .create(newJson, MediaType.get("application/json; charset=utf-8")));
            } catch (JSONException e) {
                // Wrapping the JSONException in an IOException lets Retrofit report a malformed
                // envelope as a failed call.
                throw new IOException(e);
            }
        }
    }
}
