/*
 * Retrofit converter factory for methods annotated with ConverterType value 1. Request maps are
 * serialized with the shared EsContext Gson, then encoded to bytes by StringCodec. Response bytes
 * are decoded by StringCodec back into JSON and passed to a Gson converter for the return type.
 * Any other method gets null, so Retrofit falls through to later factories.
 */
package app.converter;

import codec.StringCodec;

import android.text.TextUtils;

import com.talterio.toolkit.utils.log.L;

import dradelor.sdk.core.internal.EsContext;

import io.github.obdania.network.okhttp.compat.NetworkCompat;

import java.io.IOException;
import java.lang.annotation.Annotation;
import java.lang.reflect.Type;
import java.util.Map;

import okhttp3.MediaType;
import okhttp3.RequestBody;
import okhttp3.ResponseBody;

import retrofit2.Converter;
import retrofit2.Retrofit;
import retrofit2.converter.gson.GsonConverterFactory;

/**
 * 对ConverterType为1的接口编码请求体、解码响应体的Converter
 */
public class EsConverterFactory extends BaseConverterFactory {

    @Override
    public Converter<?, RequestBody> requestBodyConverter(Type type, Annotation[] parameterAnnotations, Annotation[] methodAnnotations, Retrofit retrofit) {
        if (findConverterType(methodAnnotations) == 1) {
            return new EsRequestConverter();
        }
        return null;
    }

    @Override
    public Converter<ResponseBody, ?> responseBodyConverter(Type type, Annotation[] annotations, Retrofit retrofit) {
        if (findConverterType(annotations) == 1) {
            Converter<ResponseBody, ?> delegate = GsonConverterFactory.create()
                    .responseBodyConverter(type, annotations, retrofit);
            return new EsResponseConverter(delegate);
        }
        return null;
    }

    private static final class EsRequestConverter implements Converter<Map<String, String>, RequestBody> {

        @Override
        public RequestBody convert(Map<String, String> value) {
            String json = EsContext.get().getGson().toJson(value);
            // The JSON is logged before encoding, because the bytes sent are not readable.
            if (L.DEBUG) L.logD("--> okhttp_ request: " + json);
            byte[] string_data = StringCodec.encode(json);
            // A null media type means the body itself declares no Content-Type.
            return NetworkCompat.requestBody().create(string_data, null);
        }
    }

    private static final class EsResponseConverter implements Converter<ResponseBody, Object> {

        private final Converter<ResponseBody, ?> delegate;

        public EsResponseConverter(Converter<ResponseBody, ?> delegate) {
            this.delegate = delegate;
        }

        @Override
        public Object convert(ResponseBody response) throws IOException {
            // bytes() reads the whole response into memory before decoding.
            String json = StringCodec.decode(response.bytes());
            if (TextUtils.isEmpty(json)) {
                // An empty decode is replaced with a code -1 error object, so callers see the
                // failure through their normal parsed model instead of an empty-body parse.
                json = "{\"code\":-1, \"msg\":\"server response empty\"}";
            }
            if (L.DEBUG) L.logD("<-- okhttp_ response: " + json);
            ResponseBody body = NetworkCompat.responseBody().create(json,
                    MediaType.get("application/json; charset=utf-8"));
            return delegate.convert(body);
        }
    }
}
