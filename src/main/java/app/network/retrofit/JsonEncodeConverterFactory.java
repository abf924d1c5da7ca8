/*
 * Retrofit converter factory for methods whose first Headers annotation contains the exact entry
 * "isEncode:true"; methods without it get null, so Retrofit falls through to another factory.
 * Requests are serialized to JSON with Gson, Base64-encoded without line breaks and wrapped as a
 * single "body" field. Responses are expected in the same wrapper: the "body" field is
 * Base64-decoded, and the resulting JSON is parsed by a Gson converter for the declared type.
 */
package app.network.retrofit;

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

public class JsonEncodeConverterFactory extends ConverterTypeFactory {
	@Override
	public Converter<?, RequestBody> requestBodyConverter(Type type, Annotation[] parameterAnnotations, Annotation[] methodAnnotations, Retrofit retrofit) {
		if (hasEncodeFlag(methodAnnotations, "isEncode:true")) {
			return new EncodedRequestConverter();
		}
		return null;
	}

	@Override
	public Converter<ResponseBody, ?> responseBodyConverter(Type type, Annotation[] annotations, Retrofit retrofit) {
		if (hasEncodeFlag(annotations, "isEncode:true")) {
			Converter<ResponseBody, ?> converter = GsonConverterFactory.create().responseBodyConverter(type, annotations, retrofit);
			return new EncodedResponseConverter(converter);
		}
		return null;
	}

	@Override
	public Converter<?, String> stringConverter(Type type, Annotation[] annotations, Retrofit retrofit) {
		// Defers to Converter.Factory's default, which returns null, so string conversion is left
		// to other factories.
		return super.stringConverter(type, annotations, retrofit);
	}

	private static final class EncodedResponseConverter implements Converter<ResponseBody, Object> {
		private final Converter<ResponseBody, ?> delegate;

		public EncodedResponseConverter(Converter<ResponseBody, ?> delegate) {
			this.delegate = delegate;
		}

		@Override
		public Object convert(ResponseBody value) throws IOException {
			String originText = value.string();

			try {
				JSONObject jsonObject = new JSONObject(originText);
				// optString returns an empty string when "body" is missing. That decodes to empty
				// text, which is then handed to the delegate.
				String encryptText = jsonObject.optString("body");
				byte[] bytes = Base64.decode(encryptText, Base64.NO_WRAP);

				// new String(bytes) here and getBytes in the request converter use the platform
				// default charset, which on Android is UTF-8 and matches the declared media type.
				String responseText = new String(bytes);
				if (L.DEBUG) {
					L.logD("<-- okhttp_ response: " + responseText);
				}

				ResponseBody responseBody = NetworkCompat.responseBody()
						.create(responseText, MediaType.get("application/json; charset=utf-8"));
				return delegate.convert(responseBody);
			} catch (JSONException e) {
				throw new IOException(e);
			}
		}
	}

	private static final class EncodedRequestConverter implements Converter<Map<String, String>, RequestBody> {
		@Override
		public RequestBody convert(Map<String, String> value) {
			Gson gson = new Gson();
			String requestText = gson.toJson(value);
			if (L.DEBUG) {
				// Logs the map's toString form, not the JSON text that is actually encoded.
				L.logD("--> okhttp_ request: " + value);
			}

			// For example, a map with key a and value 1 becomes the JSON {"a":"1"}, then the
			// Base64 text eyJhIjoiMSJ9, and is sent as {"body":"eyJhIjoiMSJ9"}.
			Map<String, String> wrapMap = new HashMap<>(1);
			byte[] bytes = requestText.getBytes();
			bytes = Base64.encode(bytes, Base64.NO_WRAP);
			wrapMap.put("body", new String(bytes));
			String wrappedText = gson.toJson(wrapMap);

			return NetworkCompat.requestBody()
					.create(wrappedText, MediaType.parse("application/json; charset=utf-8"));
		}
	}
}
