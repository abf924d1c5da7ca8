/*
 * Retrofit converter factory that handles only methods annotated with ConverterType value 1; for
 * all others it returns null, so Retrofit tries the next factory. On requests, the map is
 * serialized with the context's Gson and encoded by StringCodec into a raw byte body. On
 * responses, the bytes are decoded by StringCodec into text, which a Gson converter then parses
 * into the declared type.
 */
package app.network.retrofit;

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

public class EncryptConverterFactory extends ConverterTypeFactory {
	public EncryptConverterFactory() {

	}

	@Override
	public Converter<?, RequestBody> requestBodyConverter(Type type, Annotation[] parameterAnnotations, Annotation[] methodAnnotations, Retrofit retrofit) {
		int converterType = findConverterType(methodAnnotations);
		// A result of -1 (no annotation) or any value other than 1 returns null.
		if (converterType == 1) {
			return new EncryptedRequestConverter();
		}
		return null;
	}

	@Override
	public Converter<ResponseBody, ?> responseBodyConverter(Type type, Annotation[] annotations, Retrofit retrofit) {
		int converterType = findConverterType(annotations);
		if (converterType == 1) {
			// A new Gson converter is created for each lookup and does the type-specific parsing
			// once the body has been decoded.
			Converter<ResponseBody, ?> converter = GsonConverterFactory.create().responseBodyConverter(type, annotations, retrofit);
			return new EncryptedResponseConverter(converter);
		}
		return null;

	}

	private static final class EncryptedResponseConverter implements Converter<ResponseBody, Object> {
		private final Converter<ResponseBody, ?> delegate;

		public EncryptedResponseConverter(Converter<ResponseBody, ?> delegate) {
			this.delegate = delegate;
		}

		@Override
		public Object convert(ResponseBody value) throws IOException {
			byte[] bytes = value.bytes();
			String responseText = StringCodec.decode(bytes);
			// An empty decode result is replaced by a fixed JSON object with code -1, so the
			// delegate still receives parseable JSON.
			if (TextUtils.isEmpty(responseText)) {
				responseText = "{\"code\":-1, \"msg\":\"server response empty\"}";
			}

			if (L.DEBUG) {
				L.logD("<-- okhttp_ response: " + responseText);
			}

			// The decoded text is wrapped again as a UTF-8 JSON body because the delegate only
			// reads from a ResponseBody.
			MediaType mediaType = MediaType.get("application/json; charset=utf-8");
			ResponseBody responseBody = NetworkCompat.responseBody().create(responseText, mediaType);
			return delegate.convert(responseBody);
		}
	}

	private static final class EncryptedRequestConverter implements Converter<Map<String, String>, RequestBody> {
		@Override
		public RequestBody convert(Map<String, String> value) {
			String requestText = EsContext.get().getGson().toJson(value);
			if (L.DEBUG) {
				L.logD("--> okhttp_ request: " + requestText);
			}

			byte[] bytes = StringCodec.encode(requestText);

			return NetworkCompat.requestBody().create(bytes,null);
		}
	}
}
