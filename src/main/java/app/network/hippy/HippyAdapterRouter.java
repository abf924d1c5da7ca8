/*
 * Routes each Hippy HTTP request to one of two lazily created adapters: an OkHttp-based adapter
 * when the request qualifies for take-over, otherwise a default adapter. A request qualifies
 * through the global flag set by loadNetworkConfig, the host set filled by the "api" config
 * listener registered in the constructor, a fixed domain suffix in the URL, or an "X-Dynamic-Dns"
 * header whose value contains "true". Before routing, sendRequest fills in the context's proxy
 * when the request has none. This matters because the OkHttp adapter is built only once, from the
 * proxy of the first request that qualifies.
 */
package app.network.hippy;

import android.text.TextUtils;

import com.talterio.toolkit.utils.log.L;
import com.tencent.mtt.hippy.adapter.http.HippyHttpAdapter;
import com.tencent.mtt.hippy.adapter.http.HippyHttpRequest;

import dradelor.sdk.core.internal.EsContext;
import dradelor.sdk.support.args.EsMap;

import java.util.HashSet;
import java.util.List;
import java.util.Map;
import java.util.Set;

import app.network.config.ConfigManager;
import app.network.config.DomainGroup;

public class HippyAdapterRouter implements HippyHttpAdapter {
	private volatile HippyHttpAdapter defaultAdapter;
	private volatile HippyHttpAdapter okHttpAdapter;
	/**
	 * Written only from the "enableForAll" entry of the network config. While it is true, every
	 * request goes to the OkHttp adapter and the later checks are skipped.
	 */
	private boolean takeOverAll = false;

	private final Object lock = new Object();
	/**
	 * Hosts are only ever added here, never removed. Guarded by lock because the config listener
	 * adds to it while shouldTakeOver iterates over it.
	 */
	private final Set<String> dynamicHosts = new HashSet<>();

	public HippyAdapterRouter() {
		// Each update adds the host2 value of every domain in the group. A null group or a null
		// domain list leaves the set unchanged.
		ConfigManager.getInstance().register("api", new ConfigManager.ConfigListener() {
			@Override
			public void onConfigUpdated(DomainGroup group) {
				synchronized (lock) {
					if (null != group) {
						List<DomainGroup.Domain> domains = group.getDomains();
						if (null != domains) {
							for (DomainGroup.Domain domain : domains) {
								dynamicHosts.add(domain.getHost2());
							}
						}
					}
				}
			}
		});
	}

	private HippyHttpAdapter getDefaultAdapter() {
		if (defaultAdapter == null) {
			synchronized (HippyAdapterRouter.class) {
				if (defaultAdapter == null) {
					defaultAdapter = new DefaultHippyHttpAdapter();
				}
			}
		}
		return defaultAdapter;
	}

	@Override
	public void destroyIfNeed() {

	}

	@Override
	public void sendRequest(HippyHttpRequest request, HttpTaskCallback callback) {
		fillProxySettings(request);
		selectAdapter(request).sendRequest(request, callback);
	}

	private void fillProxySettings(HippyHttpRequest request) {
		String hostName = request.getProxyHostName();
		int port = request.getProxyPort();

		// A request that already has a host name or a non-zero port keeps its own proxy. For
		// example, an empty host with port 8080 is left as is; only a request with neither gets
		// the context's values.
		if (!TextUtils.isEmpty(hostName) || port != 0) {
			return;
		}

		hostName = EsContext.get().getProxyHostName();
		port = EsContext.get().getProxyPort();
		request.setProxy(hostName, port);
	}

	public void loadNetworkConfig(EsMap configMap) {
		try {
			parseNetworkConfig(configMap);
		} catch (Throwable e) {
			L.logEF("parse app network config error", e);
		}
	}

	private void parseNetworkConfig(EsMap configMap) {
		if (null == configMap) {
			return;
		}
		// A null config map or a missing "network" map returns early and leaves takeOverAll at its
		// previous value.
		EsMap networkMap = configMap.getMap("network");
		if (null == networkMap) {
			return;
		}

		takeOverAll = networkMap.getBoolean("enableForAll");
	}

	private HippyHttpAdapter getOkHttpAdapter(HippyHttpRequest request) {
		if (okHttpAdapter == null) {
			synchronized (HippyAdapterRouter.class) {
				if (okHttpAdapter == null) {
					// The proxy is read only when the client is first created. Later requests
					// reuse this client even if they carry a different proxy.
					okHttpAdapter = new HippyOkHttpAdapter(request.getProxyHostName(), request.getProxyPort());
				}
			}
		}
		return okHttpAdapter;
	}

	private HippyHttpAdapter selectAdapter(HippyHttpRequest request) {
		return shouldTakeOver(request) ?
				getOkHttpAdapter(request) : getDefaultAdapter();

	}

	private boolean shouldTakeOver(HippyHttpRequest request) {
		if (takeOverAll) {
			if (L.DEBUG) {
				L.logI("take over for all");
			}
			return true;
		}

		// Each host is matched as a substring of the whole URL, so it also matches when it appears
		// only in the path or query.
		synchronized (lock) {
			for (String host : dynamicHosts) {
				if (request.getUrl().contains(host)) {
					if (L.DEBUG) {
						L.logI("take over for " + host);
					}
					return true;
				}
			}
		}

		if (request.getUrl().contains(".vendor.example")) {
			return true;
		}

		String headerKey = "X-Dynamic-Dns";
		Map<String, Object> headers = request.getHeaders();

		String value;
		// The exact-case key is checked first, then the all-lowercase form; other casings are not
		// found. Because the value is lowercased and tested with contains, both "TRUE" and "not
		// true" pass.
		if (headers.containsKey(headerKey)) {
			value = String.valueOf(headers.get(headerKey));
		} else if (headers.containsKey(headerKey.toLowerCase())) {
			headerKey = headerKey.toLowerCase();
			value = String.valueOf(headers.get(headerKey));
		} else {
			value = null;
		}

		boolean result = !TextUtils.isEmpty(value)
		                 && value.toLowerCase().contains("true");
		if (result && L.DEBUG) {
			L.logI("take over for header");
		}
		return result;
	}
}
