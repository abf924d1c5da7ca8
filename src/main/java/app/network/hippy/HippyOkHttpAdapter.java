/*
 * Sends Hippy HTTP requests through one OkHttp client, built in the constructor with a DNS chain
 * and interceptors. Results go back by resolving the Hippy promise taken from the callback.
 * sendRequest turns the Hippy request into an OkHttp request (URL, headers, body) and enqueues it;
 * failures while building or enqueuing are passed to callback.onTaskFailed and reported as a
 * ServerErrorEvent. ResponseCallback turns a response into a map of status code, status line,
 * header arrays and body text, and hands Set-Cookie values to the cookie manager. Network failures
 * resolve the promise with the exception message instead of rejecting it.
 */
package app.network.hippy;

import tracking.ServerErrorEvent;

import httpclient.HttpClientFactory;

import interceptors.DnsSwitchInterceptor;
import interceptors.SchemeSwitchInterceptor;
import interceptors.VueDomainInterceptor;

import android.text.TextUtils;

import com.talterio.toolkit.utils.Utils;
import com.talterio.toolkit.utils.log.L;
import com.tencent.mtt.hippy.adapter.http.HippyHttpAdapter;
import com.tencent.mtt.hippy.adapter.http.HippyHttpRequest;
import com.tencent.mtt.hippy.common.HippyArray;
import com.tencent.mtt.hippy.common.HippyMap;
import com.tencent.mtt.hippy.modules.Promise;
import com.tencent.mtt.hippy.modules.nativemodules.network.CookieManagerAdapter;
import com.tencent.mtt.hippy.modules.nativemodules.network.NetworkModule;

import io.github.obdania.network.OkHttpFactory;
import io.github.obdania.network.log.AndroidLogger;
import io.github.obdania.network.okhttp.compat.CharacterUtils;
import io.github.obdania.network.okhttp.compat.NetworkCompat;
import io.github.obdania.network.okhttp.dns.SmartDns;
import io.github.obdania.network.okhttp.dns.cache.DnsSpCache;

import java.io.IOException;
import java.util.List;
import java.util.Map;

import okhttp3.Call;
import okhttp3.Callback;
import okhttp3.Dns;
import okhttp3.Headers;
import okhttp3.MediaType;
import okhttp3.OkHttpClient;
import okhttp3.Request;
import okhttp3.RequestBody;
import okhttp3.Response;
import okhttp3.ResponseBody;

public class HippyOkHttpAdapter implements HippyHttpAdapter {
	private final OkHttpClient client;

	public HippyOkHttpAdapter(String proxyHostName, int proxyPort) {
		AndroidLogger logger = AndroidLogger.newBuilder()
				.debug(L.DEBUG)
				.prefix("[vue] ")
				.build();

		Dns dns = SmartDns.newBuilder()
				.logger(logger)
				// add system dns as first
				.addSystem()
				// Tencent DOH as second
				.addTencentDOH()
				// Ali DOH
				.addAliDOH()
				// 360 DOH
				.add360DOH()
				.dnsCache(new DnsSpCache(Utils.getApp()))
				.startIndex(HttpClientFactory.getDnsStartIndex())
				.build();

		OkHttpFactory.Builder builder = HttpClientFactory.newBuilder()
				.logger(logger)
				.connectTimeout(6000)
				.addInterceptor(new VueDomainInterceptor())
				.addInterceptor(new SchemeSwitchInterceptor())
				.addInterceptor(new DnsSwitchInterceptor())
				.dns(dns);

		// The proxy is applied only when the host is non-empty and the port is positive; otherwise
		// the client connects directly.
		if (!TextUtils.isEmpty(proxyHostName) && proxyPort > 0) {
			builder.httpProxy(proxyHostName, proxyPort);
		}
		client = builder.build();
	}

	@Override
	public void sendRequest(HippyHttpRequest request, HttpTaskCallback callback) {
		try {
			Request nativeRequest = buildRequest(request);
			Call call = client.newCall(nativeRequest);
			// ResponseCallback is constructed inside this try block. A callback that is not a
			// NetworkModule.HttpTaskCallbackImpl therefore throws here and goes through the
			// failure path below.
			call.enqueue(new ResponseCallback(callback));
		} catch (Exception e) {
			callback.onTaskFailed(request, e);
			L.logEF("http exception", e);
			new ServerErrorEvent().withMessage(e.toString()).withUrl(request.getUrl()).report();
		}
	}

	private Request buildRequest(HippyHttpRequest request) {
		Request.Builder builder = new Request.Builder();
		builder.url(request.getUrl());
		addHeaders(builder, request);
		setRequestBody(builder, request);
		return builder.build();
	}

	/**
	 * With no body, a method other than GET or HEAD is sent with an empty body; otherwise the
	 * builder's default GET is kept.
	 */
	private void setRequestBody(Request.Builder builder, HippyHttpRequest request) {
		String bodyString = request.getBody();

		if (TextUtils.isEmpty(bodyString)) {
			String method = request.getMethod();
			if (!TextUtils.isEmpty(method) && !"GET".equalsIgnoreCase(method)
					&& !"HEAD".equalsIgnoreCase(method)) {
				builder.method(method, NetworkCompat.requestBody().create("", MediaType.parse(getContentType(request))));
			}
			return;
		}

		String contentType = getContentType(request);
		RequestBody body = NetworkCompat.requestBody().create(bodyString, MediaType.parse(contentType));

		// With a body, the request's method is passed through as given. Anything OkHttp's builder
		// throws for it is caught by sendRequest.
		builder.method(request.getMethod(), body);
	}

	private String getContentType(HippyHttpRequest request) {
		Map<String, Object> map = request.getHeaders();

		// JSON is the fallback when no header matches. The first key matching "Content-Type"
		// case-insensitively wins, and for a list only its first element is used; for example,
		// ["text/plain", "x"] gives text/plain.
		String contentType = "application/json";
		for (String key : map.keySet()) {
			if ("Content-Type".equalsIgnoreCase(key)) {
				Object values = map.get(key);
				if (values instanceof List) {
					contentType = ((List<String>) values).get(0);
				} else {
					contentType = String.valueOf(values);
				}
				break;
			}
		}
		return contentType;
	}

	private void addHeaders(Request.Builder builder, HippyHttpRequest request) {
		Map<String, Object> params = request.getHeaders();
		for (String key : params.keySet()) {
			Object value = params.get(key);
			// List values become repeated headers through addHeader, while a single value replaces
			// any earlier header of the same name through header. Each invalid name or value is
			// logged and skipped, so one bad header does not stop the request.
			if (value instanceof List) {
				List<String> values = (List<String>) value;
				for (String data : values) {
					try {
						builder.addHeader(key, CharacterUtils.toSafeString(data));
					} catch (Exception e) {
						L.logEF("add header list", e);
					}
				}
			} else {
				try {
					builder.header(key, CharacterUtils.toSafeString(String.valueOf(value)));
				} catch (Exception e) {
					L.logEF("add header", e);
				}
			}
		}
	}

	@Override
	public void destroyIfNeed() {

	}

	private static final class ResponseCallback implements Callback {
		/**
		 * Never null once construction succeeds, because extractPromise throws instead of
		 * returning null.
		 */
		private final Promise promise;

		public ResponseCallback(HttpTaskCallback callback) {
			promise = extractPromise(callback);
		}

		@Override
		public void onFailure(Call call, IOException e) {
			L.logEF("http failed", e);
			if (promise != null) {
				// Resolving with the message string means JS callers get a plain string instead of
				// the usual response map.
				promise.resolve(e.getMessage());
			}
		}

		@Override
		public void onResponse(Call call, Response response) throws IOException {
			if (promise == null) {
				return;
			}

			HippyMap map = new HippyMap();
			map.pushInt("statusCode", response.code());
			map.pushString("statusLine", response.message());
			map.pushMap("respHeaders", buildHeaderMap(response));

			ResponseBody responseBody = response.body();
			// string() reads the whole body into memory; a missing body becomes an empty string.
			map.pushString("respBody", null == responseBody ? "" : responseBody.string());

			if (L.DEBUG) {
				L.logD("result:" + map.toJSONObject());
			}
			promise.resolve(map);
		}

		private HippyMap buildHeaderMap(Response response) {
			HippyMap map = new HippyMap();
			Headers headers = response.headers();

			boolean isCookie = false;
			// Each header name maps to an array of its non-empty values. A name whose values are
			// all empty still gets an empty array.
			for (String key : headers.names()) {
				List<String> headerList = headers.values(key);
				HippyArray array = new HippyArray();
				for (String header : headerList) {
					if (TextUtils.isEmpty(header)) {
						continue;
					}

					array.pushString(header);

					// Each Set-Cookie value is stored against the request URL. syncCookie runs
					// once after the loop, not once per cookie.
					if ("Set-Cookie".equalsIgnoreCase(key)) {
						CookieManagerAdapter.get().setCookie(response.request().url().toString(), header, null);
						isCookie = true;
					}
				}
				map.pushArray(key, array);
			}

			if (isCookie) {
				CookieManagerAdapter.get().syncCookie();
			}
			return map;
		}

		private Promise extractPromise(HttpTaskCallback callback) {
			if (callback instanceof NetworkModule.HttpTaskCallbackImpl) {
				return ((NetworkModule.HttpTaskCallbackImpl) callback).getPromise();
			}
			throw new RuntimeException("can not find network promise");
		}
	}
}
