/*
 * Keeps a single registry of network settings and wires each one to a UNetSettingsJni call or to a
 * field of this manager. DeviceSettings holds typed ValueHolder instances for device and client
 * values. ConfigSettings holds keyed SettingItem instances that keep raw text and parse it to
 * Long, Boolean or String before calling their setter. Both groups are built in the private
 * constructor and indexed by reflection, so refreshSettings reaches every holder without naming
 * each field. Each holder gets its ReleaseStage from getStage, and several defaults read quarkHost
 * only when their supplier runs. A few derived values, such as the missile server addresses and
 * the missile boost flag, combine state from both groups.
 */
package com.uc.base.net.unet.impl;

import android.os.Build;
import android.text.TextUtils;
import android.util.Log;

import com.alibaba.mbg.unet.internal.UNetSettingsJni;
import com.uc.base.net.unet.UnetLog;

import java.lang.reflect.Field;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.HashSet;
import java.util.List;
import java.util.Locale;
import java.util.Map;
import java.util.Set;

import org.json.JSONObject;

public class UnetSettingManager implements ValueHolder.EnvironmentProvider {

    /**
     * Stage reported to every holder through getStage. It starts as RELEASE, so stage-specific
     * overrides registered with setValueFor or setProviderFor are keyed against this value.
     */
    private ValueHolder.ReleaseStage envType;
    private boolean mainProcess;
    /**
     * Read at call time by the ConfigSettings default providers, so its value when a supplier runs
     * picks the host family of each default URL.
     */
    private boolean quarkHost;

    /**
     * Mirrors of config values, written only by the ConfigSettings setters so dumpSettings can
     * print them without going back through the holders.
     */
    private boolean rmbDetectEnable;
    private boolean rmbJsPluginEnable;
    private String rmbSyncUrl;
    private String rmbGmsUrl;
    private long rmbGmsConnectTimeout;
    private long rmbGmsReadTimeoutMin;
    private long rmbGmsReadTimeoutMax;
    private boolean diagnoseEnable;
    private String diagnoseUrl;
    private boolean diagnoseShowSuccessTipEnable;
    /**
     * Parsed form of unet_tcp_socket_pool_config. It stays null until a non-empty value parses as
     * JSON, and a later empty or invalid value leaves the previous object in place.
     */
    private JSONObject tcpSocketPoolConfig;

    private DeviceSettings deviceSettings;
    private ConfigSettings configSettings;

    private Map<String, Set<String>> valueSetsByKey;
    /**
     * Holders grouped by key, filled by TrackedSetting.setKey. A HashSet is used, so registering
     * the same holder twice under one key keeps a single entry.
     */
    private Map<String, Set<TrackedSetting<?>>> settingsByKey;

    /**
     * deviceSettings is built before configSettings, so setters that read configSettings
     * (setMissileServerAddress, updateMissileEnable) need both fields assigned before they run.
     */
    private UnetSettingManager() {
        this.envType = ValueHolder.ReleaseStage.RELEASE;
        this.valueSetsByKey = new HashMap<>();
        this.settingsByKey = new HashMap<>();
        this.deviceSettings = new DeviceSettings();
        this.configSettings = new ConfigSettings();
    }

    /**
     * The holder class is initialised only on first access, and JVM class initialisation runs
     * once, so every caller gets the same instance without explicit locking.
     */
    public static UnetSettingManager getInstance() {
        return SingletonHolder.instance;
    }

    private static class SingletonHolder {
        static UnetSettingManager instance = new UnetSettingManager();
    }

    /**
     * Primitive callback shapes let UNetSettingsJni methods that take long or boolean be passed as
     * method references where a boxed ValueHolder.Setter is expected.
     */
    public interface LongCallback {
        void accept(long value);
    }

    public interface BooleanCallback {
        void accept(boolean value);
    }

    /**
     * Unboxes the Long for the primitive hook, so a null value reaching here throws
     * NullPointerException.
     */
    private static void invokeLongHook(LongCallback hook, Long val) {
        hook.accept(val);
    }

    /**
     * Builds an unkeyed device holder whose boxed setter forwards to a primitive long hook through
     * invokeLongHook.
     */
    private TrackedSetting<Long> longSettingHook(LongCallback hook) {
        return new TrackedSetting<>(val -> invokeLongHook(hook, val));
    }

    private static void invokeBoolHook(BooleanCallback hook, Boolean val) {
        hook.accept(val);
    }

    /**
     * Strings need no adapter, because a ValueHolder.Setter<String> already matches the target
     * signature.
     */
    private TrackedSetting<String> stringSettingHook(ValueHolder.Setter<String> setter) {
        return new TrackedSetting<>(setter);
    }

    private TrackedSetting<Boolean> boolSettingHook(BooleanCallback hook) {
        return new TrackedSetting<>(val -> invokeBoolHook(hook, val));
    }

    private static void invokeLongSetter(LongCallback setter, Long val) {
        setter.accept(val);
    }

    /**
     * Builds a keyed config item for a long value. The raw text is turned into a Long by
     * ValueParser.parseLong, then unboxed for the primitive setter.
     */
    private SettingItem<Long> longSetting(String key, LongCallback setter) {
        return new SettingItem<Long>(key, val -> invokeLongSetter(setter, val), com.uc.base.net.unet.impl.ValueParser::parseLong);
    }

    private static void invokeBoolSetter(BooleanCallback setter, Boolean val) {
        setter.accept(val);
    }

    /**
     * Same shape as longSetting, with ValueParser.parseBoolean as the parser and invokeBoolSetter
     * doing the unboxing.
     */
    private SettingItem<Boolean> boolSetting(String key, BooleanCallback setter) {
        return new SettingItem<Boolean>(key, val -> invokeBoolSetter(setter, val), com.uc.base.net.unet.impl.ValueParser::parseBoolean);
    }

    /**
     * String items use ValueParser.passThrough, so the stored text goes to the setter as the
     * value.
     */
    private SettingItem<String> stringSetting(String key, ValueHolder.Setter<String> setter) {
        return new SettingItem<>(key, setter, com.uc.base.net.unet.impl.ValueParser::passThrough);
    }

    /**
     * Turns the stored text of a SettingItem back into its typed value, both when the setter fires
     * and when getValue is called.
     */
    public interface ValueParser<T> {
        T parse(String value);
    }

    /**
     * Wraps a ValueHolder<String>, so defaults and overrides of every type are kept as text and
     * only converted by castHandler at the edges. A chain such as setDefault(120L) stores "120",
     * and getValue parses it back to 120L.
     */
    public class SettingItem<T> {
        ValueHolder<String> item;
        ValueParser<T> castHandler;

        /**
         * The holder's setter receives the raw string; applyValue parses it and then calls the
         * typed setter given here.
         */
        public SettingItem(String key, ValueHolder.Setter<T> setter, ValueParser<T> castHandler) {
            item = new ValueHolder<>();

            this.castHandler = castHandler;

            item.setKey(key)
                    .setEnvironmentProvider(UnetSettingManager.this)
                    .setSetter(val -> applyValue(setter, val));

            // This check runs after the holder is wired, but the lambda reads castHandler only
            // when it fires, so a throw here still leaves no half-built item in use. The three
            // factory methods in this class always pass a parser.
            if (this.castHandler == null) {
                throw new IllegalArgumentException("missing cast handler");
            }
        }

        /**
         * Parses first and then calls the typed setter, so the setter never sees raw text. The
         * parser's result, including any exception, goes straight through.
         */
        private void applyValue(ValueHolder.Setter<T> sub, String value) {
            sub.set(castHandler.parse(value));
        }

        /**
         * Adapts a typed supplier to the string holder. A missing supplier gives null, so no
         * provider is registered as a text value.
         */
        private static String stringValue(ValueHolder.ValueSupplier<?> supplier) {
            return supplier != null ? String.valueOf(supplier.getValue()) : null;
        }

        public String getKey() {
            return item.getKey();
        }


        /**
         * Re-parses on each call from whatever the holder resolves at that moment; nothing parsed
         * is cached here.
         */
        public T getValue() {
            return castHandler.parse(item.resolveValue());
        }

        /**
         * Hands a string-to-string caster to the holder, used here to rewrite '|' separators as
         * ','.
         */
        public SettingItem<T> setFallback(ValueHolder.Caster<String> caster) {
            item.setCaster(caster);
            return this;
        }

        /**
         * The supplier is wrapped and not called here, so a default provider that reads quarkHost
         * sees that field's value at resolve time.
         */
        public SettingItem<T> setDefaultProvider(ValueHolder.ValueSupplier<T> supplier) {
            item.setSupplier(() -> stringValue(supplier));
            return this;
        }

        /**
         * The null check matters: String.valueOf on a null Object gives the text "null", which
         * would then be parsed as a real value. Example: setDefault(false) stores "false".
         */
        public SettingItem<T> setDefault(T value) {
            item.setConstantValue(value == null ? null : String.valueOf(value));
            return this;
        }

        /**
         * Registers a stage-keyed supplier, converted to text on each call as setDefaultProvider
         * does.
         */
        public SettingItem<T> setProviderFor(ValueHolder.ReleaseStage stage, ValueHolder.ValueSupplier<T> supplier) {
            item.putOverride(stage, () -> stringValue(supplier));
            return this;
        }

        /**
         * Stage-keyed constant with the same null handling as setDefault; for example
         * setValueFor(TEST, 1L) stores "1".
         */
        public SettingItem<T> setValueFor(ValueHolder.ReleaseStage stage, T value) {
            item.putOverrideValue(stage, value == null ? null : String.valueOf(value));
            return this;
        }

        /**
         * Only refreshes the wrapped holder; ConfigSettings.refreshAll calls this for every
         * indexed item.
         */
        public void release() {
            item.refresh();
        }
    }

    /**
     * Typed holder used by DeviceSettings. It reports the stage from this manager and, when given
     * a key, registers itself in settingsByKey.
     */
    public class TrackedSetting<T> extends ValueHolder<T> {

        /**
         * No key is set here, so holders built by the *SettingHook factories are not registered in
         * settingsByKey unless setKey is called later.
         */
        public TrackedSetting(ValueHolder.Setter<T> setter) {
            setEnvironmentProvider(UnetSettingManager.this);
            setSetter(setter);
        }

        @Override
        public ValueHolder<T> setKey(String key) {
            // Null or empty keys are skipped, so only named holders are grouped; the key is still
            // passed on to the superclass either way.
            if (!TextUtils.isEmpty(key)) {
                Set<TrackedSetting<?>> items = settingsByKey.get(key);
                // The set is created on first use for a key; putting it back each time is harmless
                // because it is the same set object.
                if (items == null) {
                    items = new HashSet<>();
                }
                items.add(this);
                settingsByKey.put(key, items);
            }

            return super.setKey(key);
        }
    }

    /**
     * Returns null when the system property is not set.
     */
    private String getUserAgent() {
        return System.getProperty("http.agent");
    }

    private String getAcceptLanguage() {
        // Locale.toLanguageTag exists from API 21. Older releases build the tag by hand, for
        // example language "en" and country "US" give "en-US".
        if (Build.VERSION.SDK_INT >= 21) {
            return Locale.getDefault().toLanguageTag();
        } else {
            return Locale.getDefault().getLanguage() + "-" + Locale.getDefault().getCountry();
        }
    }

    /**
     * Declares one SettingItem per remote config key, each with its parser, its setter and
     * optional default or per-stage values. After every field is assigned, the constructor indexes
     * the items by key through reflection so refreshAll can walk them.
     */
    public class ConfigSettings {
        public final SettingItem<Boolean> dnsOverUcdcEnable; // ucdc_switch
        public final SettingItem<String> ucdcServerUrl;
        public final SettingItem<String> ucdcMockSip; // ucdc_mock_sip
        public final SettingItem<String> ucdcServerIps;
        public final SettingItem<String> ucdcCustomResult;
        public final SettingItem<Boolean> ucdcCustomResultShuffle;
        public final SettingItem<String> ucdcWhiteListHosts;
        public final SettingItem<String> ucdcStaticRouteHosts;
        public final SettingItem<Boolean> ucdcProbeEnable;
        public final SettingItem<Boolean> ucdcPreconnectEnable;
        public final SettingItem<Boolean> ucdcDynamicTimeoutEnable;
        public final SettingItem<Long> ucdcMaxFailureCount;
        public final SettingItem<Long> ucdcH2KeepaliveSeconds;
        public final SettingItem<Boolean> dnsInsecureEnable;
        public final SettingItem<String> dnsInsecureIps;
        public final SettingItem<Long> dnsStaledToleranceSeconds;
        public final SettingItem<String> dnsStaledToleranceHosts;
        public final SettingItem<Boolean> dohEnable;
        public final SettingItem<Boolean> dohProbeEnable; // unet_doh_probe_enable
        public final SettingItem<String> dohTemplate; // unet_doh_template
        public final SettingItem<String> dohIps;
        public final SettingItem<String> dohHosts;
        public final SettingItem<Long> networkInfoRefreshSeconds;
        public final SettingItem<Boolean> uccEnable;
        public final SettingItem<String> uccUrl;
        public final SettingItem<Boolean> statEnable;
        public final SettingItem<Boolean> statEventEnable;
        public final SettingItem<Boolean> statVipEnable;
        public final SettingItem<Boolean> statSelfEnable;
        public final SettingItem<Boolean> statErrorEnable;
        public final SettingItem<Long> statBatchSize;
        public final SettingItem<Long> statCacheSize;
        public final SettingItem<Long> statDelaySeconds;
        public final SettingItem<String> statReportUrl;
        public final SettingItem<String> statSamplingTags;
        public final SettingItem<String> statSamplingWpkBids;
        public final SettingItem<String> statSamplingHosts;
        public final SettingItem<Long> statSamplingGlobal;
        public final SettingItem<String> statQueryHosts;
        public final SettingItem<Boolean> statQualityEnable; // unet_stat_quality_enable
        public final SettingItem<Long> statQualityTtGte; // unet_stat_quality_tt_gte
        public final SettingItem<Long> statQualityDnstGte; // unet_stat_quality_dnst_gte
        public final SettingItem<Long> statQualityHugeBytes; // unet_stat_quality_huge_bytes
        public final SettingItem<String> statHttpCodeHosts; // unet_http_code_hosts
        public final SettingItem<String> statHttpCodeGlobal; // unet_stat_http_code_global
        public final SettingItem<String> statRequestHeaders; // unet_stat_request_headers
        public final SettingItem<String> statResponseHeaders; // unet_stat_response_headers
        public final SettingItem<Boolean> upaasEnable; // upaas_enable
        public final SettingItem<String> upaasServerUrl; // upaas_server_url
        public final SettingItem<String> rmbSyncServerUrl; // rmb_sync_server_url_v2
        public final SettingItem<String> rmbGmsServerUrl; // rmb_gms_server_url
        public final SettingItem<Boolean> rmbDetectSwitch; // rmb_detect_swich
        public final SettingItem<Boolean> rmbJsPluginSwitch; // rmb_js_plugin_enable
        public final SettingItem<String> missileNetErrorsPolicy; // crjz_neretry
        public final SettingItem<String> missileForceServerAddr; // unet_msl_force_server_addr
        public final SettingItem<String> missileForceHosts; // unet_msl_force_hosts
        public final SettingItem<Long> missileDirectVerifyPolicy; // crjz_msl_drvf
        public final SettingItem<String> missileDirectVerifyForbid; // crjz_msl_drvf_forbid
        public final SettingItem<String> missileForbidPageUrl; // crjz_msl_drvf_url
        public final SettingItem<Boolean> missileIgcbs; // crjz_msl_igcbs
        public final SettingItem<Boolean> missileEnablePreconnect; // unet_msl_enable_preconnect
        public final SettingItem<Long> missilePreconnectNumAfterMainFrame; // unet_msl_preconnect_num_after_main_frame
        public final SettingItem<Long> missileTcpSocketKeepingTimeoutSeconds; // unet_msl_tcp_socket_keeping_timeout_seconds
        public final SettingItem<Boolean> missileDisableTcpSocketGroupLimits; // unet_msl_disable_tcp_socket_group_limits
        public final SettingItem<Boolean> diagnosticEnable; // unet_diagnostic_enable
        public final SettingItem<Boolean> udiagEnable; // unet_udiag_enable
        public final SettingItem<Boolean> udiagSrSuc; // unet_udiag_sr_suc
        public final SettingItem<String> udiagUrl; // unet_udiag_url
        public final SettingItem<Boolean> cookieDisableSiteCheck; // unet_cookie_disable_site_check
        public final SettingItem<String> hostResolveMappingRules; // unet_host_resolve_mapping_rules
        public final SettingItem<String> httpSessionMappingRules; // unet_http_session_mapping_rules
        public final SettingItem<String> httpAltSvc; // unet_http_alt_svc
        public final SettingItem<String> hstsHosts; // unet_hsts_hosts
        public final SettingItem<Boolean> h3ExperimentalEnable; // unet_h3_experimental_enable
        public final SettingItem<String> h3ExperimentalClientOptions; // unet_h3_experimental_client_options
        public final SettingItem<Long> h3MainJobBlockTimeMs; // unet_h3_main_job_block_time_ms
        public final SettingItem<String> h3DisableHosts; // unet_h3_disable_hosts
        public final SettingItem<Boolean> h3PreconnectBothTcp; // unet_h3_preconnect_both_tcp
        public final SettingItem<Boolean> disableIpv6; // unet_disable_ipv6
        public final SettingItem<Long> dualIpStackIpv4FallbackDelayMs; // unet_dual_ip_stack_ipv4_fallback_delay_ms
        public final SettingItem<String> dualIpStackIpv4FallbackHosts; // unet_dual_ip_stack_ipv4_fallback_hosts
        public final SettingItem<String> tcpSocketPoolConfig; // unet_tcp_socket_pool_config
        public final SettingItem<String> h2KeepaliveHosts; // unet_h2_keepalive_hosts
        public final SettingItem<Boolean> tcpSocketKeepingEnable; // unet_tcp_socket_keeping_enable
        public final SettingItem<Long> tcpSocketKeepingTimeoutSeconds; // unet_tcp_socket_keeping_timeout_seconds
        public final SettingItem<String> tcpSocketKeepingTimeoutHosts; // unet_tcp_socket_keeping_timeout_seconds_hosts
        public final SettingItem<String> tcpSocketGroupLimitsDisableHosts; // unet_tcp_socket_group_limits_disable_hosts
        public final SettingItem<Boolean> vsibkreEnable; // u_vsibkre
        public final SettingItem<String> vsibkrhValue; // u_vsibkrh
        public final SettingItem<Boolean> predictorEnable; // unet_predictor_enable
        public final SettingItem<Boolean> preconnectUrlsEnable; // unet_preconnect_urls_enable
        public final SettingItem<String> preconnectUrls; // unet_preconnect_urls
        public final SettingItem<String> deepPrefetchDisableHosts; // unet_deep_prefetch_disable_hosts
        public final SettingItem<Long> rmbGmsConnectTimeout; // rmb_gms_connect_timeout
        public final SettingItem<Long> rmbGmsReadTimeoutMin; // rmb_gms_read_timeout_min
        public final SettingItem<Long> rmbGmsReadTimeoutMax; // rmb_gms_read_timeout_max

        /**
         * Key-to-item index built by reflection. With a duplicate key only the item seen last
         * stays, and getDeclaredFields gives no fixed order.
         */
        private final Map<String, SettingItem<?>> itemsByKey;

        ConfigSettings() {
            // Each line pairs a config key with the setter that receives the parsed value. Items
            // with no setDefault or provider rely on the holder's own handling of a missing value.
            dnsOverUcdcEnable = boolSetting("ucdc_switch", UNetSettingsJni::native_set_dns_over_ucdc_enable);
            ucdcMockSip = stringSetting("ucdc_mock_sip", UNetSettingsJni::native_set_ucdc_mock_sip);
            // Three layers: a default provider that depends on quarkHost, a provider used for
            // PRE_RELEASE, and a fixed value for TEST.
            ucdcServerUrl = stringSetting("ucdc_server_url_v3", UNetSettingsJni::native_set_dns_over_ucdc_url)
                    .setDefaultProvider(this::getUcdcServerUrl)
                    .setProviderFor(ValueHolder.ReleaseStage.PRE_RELEASE, this::getPreUcdcServerUrl)
                    .setValueFor(ValueHolder.ReleaseStage.TEST, "http://dns-paas.test.internal.example/api/v3/dns_query");
            // The constant default is overridden with an empty string for TEST and PRE_RELEASE,
            // and normalizeIpList is registered as the caster.
            ucdcServerIps = stringSetting("ucdc_server_ip", UNetSettingsJni::native_set_dns_over_ucdc_ips)
                    .setDefault("203.0.113.10,203.0.113.11,203.0.113.12")
                    .setValueFor(ValueHolder.ReleaseStage.TEST, "")
                    .setValueFor(ValueHolder.ReleaseStage.PRE_RELEASE, "")
                    .setFallback(ConfigSettings::normalizeIpList);
            ucdcCustomResult = stringSetting("ucdc_custom_result", UNetSettingsJni::native_set_dns_custom_result);
            ucdcCustomResultShuffle = boolSetting("ucdc_custom_result_shuffle", UNetSettingsJni::native_set_dns_custom_result_shuffle);
            ucdcWhiteListHosts = stringSetting("ucdc_white_list_hosts", UNetSettingsJni::native_set_dns_over_ucdc_hosts);
            ucdcStaticRouteHosts = stringSetting("ucdc_static_route_hosts", UNetSettingsJni::native_set_dns_over_ucdc_static_route_hosts);
            ucdcProbeEnable = boolSetting("ucdc_probe_enable", UNetSettingsJni::native_set_dns_over_ucdc_probe_enable);
            ucdcPreconnectEnable = boolSetting("ucdc_preconnect_enable", UNetSettingsJni::native_set_dns_over_ucdc_preconnect_enable);
            ucdcDynamicTimeoutEnable = boolSetting("ucdc_dynamic_timeout_enable", UNetSettingsJni::native_set_dns_over_ucdc_dynamic_timeout_enable);
            ucdcMaxFailureCount = longSetting("ucdc_max_failure_count", UNetSettingsJni::native_set_dns_over_ucdc_max_failure_count);
            ucdcH2KeepaliveSeconds = longSetting("ucdc_h2_keepalive_seconds", UNetSettingsJni::native_set_dns_over_ucdc_http2_keepalive_timeout_seconds);
            // Boolean defaults are stored as text, here "false", and parsed back by
            // ValueParser.parseBoolean.
            dnsInsecureEnable = boolSetting("unet_dns_insecure_enable", UNetSettingsJni::native_set_dns_insecure_enable)
                    .setDefault(false);
            dnsInsecureIps = stringSetting("unet_dns_insecure_ips", UNetSettingsJni::native_set_dns_insecure_ips);
            // A long default of 120L is stored as "120".
            dnsStaledToleranceSeconds = longSetting("unet_dns_staled_tolerance_seconds", UNetSettingsJni::native_set_dns_staled_tolerance_seconds)
                    .setDefault(120L);
            dnsStaledToleranceHosts = stringSetting("unet_dns_staled_tolerance_seconds_hosts", UNetSettingsJni::native_set_dns_staled_tolerance_seconds_hosts); // 默认为空
            dohEnable = boolSetting("unet_doh_enable", UNetSettingsJni::native_set_dns_over_https_enable).setDefault(true);
            dohProbeEnable = boolSetting("unet_doh_probe_enable", UNetSettingsJni::native_set_dns_over_https_probe_enable).setDefault(false);
            dohTemplate = stringSetting("unet_doh_template", UNetSettingsJni::native_set_dns_over_https_template)
                    .setDefault("https://dns.alidns.com/dns-query{?dns}");
            dohIps = stringSetting("unet_doh_ips", UNetSettingsJni::native_set_dns_over_https_ips)
                    .setDefault("223.5.5.5,223.6.6.6");
            dohHosts = stringSetting("unet_doh_hosts", UNetSettingsJni::native_set_dns_over_https_hosts); // 默认为空
            networkInfoRefreshSeconds = longSetting("unet_network_info_refresh_seconds", UNetSettingsJni::native_set_network_info_refresh_interval_seconds);
            uccEnable = boolSetting("unet_ucc_enable", UNetSettingsJni::native_set_ucc_enable).setDefault(true);
            // Release builds take the quarkHost-dependent provider; the two non-release stages get
            // fixed values.
            uccUrl = stringSetting("unet_ucc_url", UNetSettingsJni::native_set_ucc_server_url)
                    .setDefaultProvider(this::getUccUrl)
                    .setValueFor(ValueHolder.ReleaseStage.PRE_RELEASE, "https://na61-pre-config-paas.staging.internal.example/v1/api/pull")
                    .setValueFor(ValueHolder.ReleaseStage.TEST, "http://config.test.internal.example/v1/api/pull");
            statEnable = boolSetting("unet_stat_enable", UNetSettingsJni::native_set_stat_enable).setDefault(true);
            statEventEnable = boolSetting("unet_stat_event_enable", UNetSettingsJni::native_set_stat_event_enable).setDefault(false);
            statVipEnable = boolSetting("unet_stat_vip_enable", UNetSettingsJni::native_set_stat_vip_enable).setDefault(false);
            statSelfEnable = boolSetting("unet_stat_self_enable", UNetSettingsJni::native_set_stat_self_enable).setDefault(false);
            statErrorEnable = boolSetting("unet_stat_error_enable", UNetSettingsJni::native_set_stat_error_enable).setDefault(true);
            statBatchSize = longSetting("unet_stat_batch_size", UNetSettingsJni::native_set_stat_batch_size).setDefault(50L);
            statCacheSize = longSetting("unet_stat_cache_size", UNetSettingsJni::native_set_stat_cache_size).setDefault(500L);
            statDelaySeconds = longSetting("unet_stat_delay_seconds", UNetSettingsJni::native_set_stat_delay_seconds).setDefault(30L);
            statReportUrl = stringSetting("unet_stat_report_url", UNetSettingsJni::native_set_stat_report_url)
                    .setDefaultProvider(this::getStatReportUrl)
                    .setValueFor(ValueHolder.ReleaseStage.PRE_RELEASE, "http://pre-stat.staging.internal.example/appbase_report_log")
                    .setValueFor(ValueHolder.ReleaseStage.TEST, "http://stat.test.internal.example/appbase_report_log");
            statSamplingTags = stringSetting("unet_stat_sampling_tags", UNetSettingsJni::native_set_stat_sampling_tags);
            statSamplingWpkBids = stringSetting("unet_stat_sampling_wpk_bids", UNetSettingsJni::native_set_stat_sampling_wpk_bids);
            statSamplingHosts = stringSetting("unet_stat_sampling_hosts", UNetSettingsJni::native_set_stat_sampling_hosts);
            // The default is 100, and TEST overrides it with 1.
            statSamplingGlobal = longSetting("unet_stat_sampling_global", UNetSettingsJni::native_set_stat_sampling_global)
                    .setDefault(100L)
                    .setValueFor(ValueHolder.ReleaseStage.TEST, 1L);
            statQueryHosts = stringSetting("unet_stat_query_hosts", UNetSettingsJni::native_set_stat_query_hosts);
            statQualityEnable = boolSetting("unet_stat_quality_enable", UNetSettingsJni::native_set_stat_quality_enable).setDefault(true);
            statQualityTtGte = longSetting("unet_stat_quality_tt_gte", UNetSettingsJni::native_set_stat_quality_tt_gte_seconds).setDefault(10L);
            statQualityDnstGte = longSetting("unet_stat_quality_dnst_gte", UNetSettingsJni::native_set_stat_quality_dnst_gte_seconds).setDefault(5L);
            // 2 * 1024 * 1024L = 2097152, stored as "2097152".
            statQualityHugeBytes = longSetting("unet_stat_quality_huge_bytes", UNetSettingsJni::native_set_stat_quality_huge_packet_bytes).setDefault(2 * 1024 * 1024L);
            statHttpCodeHosts = stringSetting("unet_http_code_hosts", UNetSettingsJni::native_set_stat_http_code_hosts);
            statHttpCodeGlobal = stringSetting("unet_stat_http_code_global", UNetSettingsJni::native_set_stat_http_code_global);
            statRequestHeaders = stringSetting("unet_stat_request_headers", UNetSettingsJni::native_set_stat_request_headers);
            statResponseHeaders = stringSetting("unet_stat_response_headers", UNetSettingsJni::native_set_stat_response_headers);
            upaasEnable = boolSetting("upaas_enable", UNetSettingsJni::native_set_upaas_enable);
            upaasServerUrl = stringSetting("upaas_server_url", UNetSettingsJni::native_set_upaas_server_address)
                    .setDefaultProvider(this::getUpaasServerUrl)
                    .setProviderFor(ValueHolder.ReleaseStage.PRE_RELEASE, this::getPreUpaasServerUrl)
                    .setValueFor(ValueHolder.ReleaseStage.TEST, "https://test-server-paas.primary.example");
            // Routed through applyRmbSyncUrl, so the value is both kept in rmbSyncUrl for
            // dumpSettings and forwarded to UNetSettingsJni.
            rmbSyncServerUrl = stringSetting("rmb_sync_server_url_v2", syncUrl -> applyRmbSyncUrl(UnetSettingManager.this, syncUrl))
                    .setDefaultProvider(this::getRmbSyncServerUrl)
                    .setValueFor(ValueHolder.ReleaseStage.PRE_RELEASE, "https://pre-sync-paas.staging.internal.example/api/v2")
                    .setValueFor(ValueHolder.ReleaseStage.TEST, "http://sync.test.internal.example/api/v2");
            // Same route as the sync URL: setRmbGmsUrl stores the value in rmbGmsUrl and then
            // forwards it.
            rmbGmsServerUrl = stringSetting("rmb_gms_server_url", gmsUrl -> applyRmbGmsUrl(UnetSettingManager.this, gmsUrl))
                    .setDefaultProvider(this::getRmbGmsUrl)
                    .setProviderFor(ValueHolder.ReleaseStage.PRE_RELEASE, this::getPreRmbGmsUrl)
                    .setValueFor(ValueHolder.ReleaseStage.TEST, "http://gms-puller.test.internal.example/api/v2");
            // These two switches only update fields on the manager; they make no UNetSettingsJni
            // call themselves.
            rmbDetectSwitch = boolSetting("rmb_detect_swich", this::setRmbDetectEnable);
            rmbJsPluginSwitch = boolSetting("rmb_js_plugin_enable", this::setRmbJsPluginEnable);
            // normalizeErrorList rewrites '|' as ',' in the raw policy text.
            missileNetErrorsPolicy = stringSetting("crjz_neretry", UNetSettingsJni::native_set_missile_net_errors_policy)
                    .setFallback(UnetSettingManager.ConfigSettings::normalizeErrorList);
            // A non-empty value here also takes precedence in setMissileServerAddress, which then
            // applies it to both wifi and cellular.
            missileForceServerAddr = stringSetting("unet_msl_force_server_addr", address -> applyMissileForceServerAddr(UnetSettingManager.this, address));
            missileForceHosts = stringSetting("unet_msl_force_hosts", UNetSettingsJni::native_set_missile_force_hosts);
            missileDirectVerifyPolicy = longSetting("crjz_msl_drvf", UNetSettingsJni::native_set_missile_direct_verify_policy);
            missileDirectVerifyForbid = stringSetting("crjz_msl_drvf_forbid", UNetSettingsJni::native_set_missile_direct_verify_forbid_config);
            missileForbidPageUrl = stringSetting("crjz_msl_drvf_url", UNetSettingsJni::native_set_missile_forbid_page_url)
                    .setDefault("https://image.primary.example/s/uae/g/4u/forbid_page");
            // The setter ignores the new value and recomputes the boost flag from this item plus
            // the device mobileEnable and wifiEnable holders.
            missileIgcbs = boolSetting("crjz_msl_igcbs", this::refreshMissileEnable).setDefault(true);
            missileEnablePreconnect = boolSetting("unet_msl_enable_preconnect", UNetSettingsJni::native_set_missile_enable_preconnect).setDefault(true);
            missilePreconnectNumAfterMainFrame = longSetting("unet_msl_preconnect_num_after_main_frame", UNetSettingsJni::native_set_missile_preconnect_num_after_main_frame).setDefault(6L);
            missileTcpSocketKeepingTimeoutSeconds = longSetting("unet_msl_tcp_socket_keeping_timeout_seconds", UNetSettingsJni::native_set_missile_tcp_socket_keeping_timeout_seconds).setDefault(600L);
            missileDisableTcpSocketGroupLimits = boolSetting("unet_msl_disable_tcp_socket_group_limits", UNetSettingsJni::native_set_missile_disable_tcp_socket_group_limits).setDefault(true);
            diagnosticEnable = boolSetting("unet_diagnostic_enable", UNetSettingsJni::native_set_diagnostic_enable).setDefault(true);
            // The three udiag items write the manager's diagnose fields instead of calling native
            // code.
            udiagEnable = boolSetting("unet_udiag_enable", this::setUdiagEnable);
            udiagSrSuc = boolSetting("unet_udiag_sr_suc", this::setUdiagSrSuc);
            udiagUrl = stringSetting("unet_udiag_url", this::setUdiagUrl)
                    .setDefaultProvider(this::getDefaultUdiagUrl)
                    .setValueFor(ValueHolder.ReleaseStage.TEST, "http://config8.daily.test.example/v1/api/netdiag_tool_conf/pull");
            cookieDisableSiteCheck = boolSetting("unet_cookie_disable_site_check", UNetSettingsJni::native_set_cookie_disable_same_site_check).setDefault(true);
            hostResolveMappingRules = stringSetting("unet_host_resolve_mapping_rules", UNetSettingsJni::native_set_host_resolve_mapping_rules); // 默认为空
            httpSessionMappingRules = stringSetting("unet_http_session_mapping_rules", UNetSettingsJni::native_set_http_session_mapping_rules);
            httpAltSvc = stringSetting("unet_http_alt_svc", UNetSettingsJni::native_set_http_server_properties_alter_services);
            hstsHosts = stringSetting("unet_hsts_hosts", UNetSettingsJni::native_set_transport_security_hsts_hosts);
            h3ExperimentalEnable = boolSetting("unet_h3_experimental_enable", UNetSettingsJni::native_set_h3_experimental_enable);
            h3ExperimentalClientOptions = stringSetting("unet_h3_experimental_client_options", UNetSettingsJni::native_set_h3_experimental_client_options);
            h3MainJobBlockTimeMs = longSetting("unet_h3_main_job_block_time_ms", UNetSettingsJni::native_set_h3_main_job_block_time_ms);
            h3DisableHosts = stringSetting("unet_h3_disable_hosts", UNetSettingsJni::native_set_h3_disable_hosts);
            h3PreconnectBothTcp = boolSetting("unet_h3_preconnect_both_tcp", UNetSettingsJni::native_set_h3_preconnect_both_tcp);
            disableIpv6 = boolSetting("unet_disable_ipv6", UNetSettingsJni::native_set_dns_ipv6_disable).setDefault(false);
            dualIpStackIpv4FallbackDelayMs = longSetting("unet_dual_ip_stack_ipv4_fallback_delay_ms", UNetSettingsJni::native_set_dual_ip_stack_ipv4_fallback_delay_ms);
            dualIpStackIpv4FallbackHosts = stringSetting("unet_dual_ip_stack_ipv4_fallback_hosts", UNetSettingsJni::native_set_dual_ip_stack_ipv4_fallback_hosts);

            // The text goes to parseTcpSocketPoolConfig, which keeps a parsed JSONObject for
            // getTcpSocketPoolConfig.
            tcpSocketPoolConfig = stringSetting("unet_tcp_socket_pool_config", config -> applyTcpSocketPoolSetting(UnetSettingManager.this, config));
            h2KeepaliveHosts = stringSetting("unet_h2_keepalive_hosts", UNetSettingsJni::native_set_h2_keepalive_hosts);
            tcpSocketKeepingEnable = boolSetting("unet_tcp_socket_keeping_enable", UNetSettingsJni::native_set_tcp_socket_keeping_enable).setDefault(true);
            tcpSocketKeepingTimeoutSeconds = longSetting("unet_tcp_socket_keeping_timeout_seconds", UNetSettingsJni::native_set_tcp_socket_keeping_timeout_seconds);
            tcpSocketKeepingTimeoutHosts = stringSetting("unet_tcp_socket_keeping_timeout_seconds_hosts", UNetSettingsJni::native_set_tcp_socket_keeping_timeout_seconds_hosts);
            tcpSocketGroupLimitsDisableHosts = stringSetting("unet_tcp_socket_group_limits_disable_hosts", UNetSettingsJni::native_set_tcp_socket_group_limits_disable_hosts);
            vsibkreEnable = boolSetting("u_vsibkre", UNetSettingsJni::native_set_vsibkre).setDefault(true);
            vsibkrhValue = stringSetting("u_vsibkrh", UNetSettingsJni::native_set_vsibkrh);
            predictorEnable = boolSetting("unet_predictor_enable", UNetSettingsJni::native_set_predictor_enable);
            preconnectUrlsEnable = boolSetting("unet_preconnect_urls_enable", UNetSettingsJni::native_set_preconnect_urls_enable);
            preconnectUrls = stringSetting("unet_preconnect_urls", UNetSettingsJni::native_set_preconnect_urls);
            deepPrefetchDisableHosts = stringSetting("unet_deep_prefetch_disable_hosts", UNetSettingsJni::native_set_deep_prefetch_disable_hosts);

            // 30 * 1000L = 30000. The read-timeout pair below defaults to 5000 and 60000.
            rmbGmsConnectTimeout = longSetting("rmb_gms_connect_timeout", this::setRmbGmsConnectTimeout).setDefault(30 * 1000L);
            rmbGmsReadTimeoutMin = longSetting("rmb_gms_read_timeout_min", this::setRmbGmsReadTimeoutMin).setDefault(5 * 1000L);
            rmbGmsReadTimeoutMax = longSetting("rmb_gms_read_timeout_max", this::setRmbGmsReadTimeoutMax).setDefault(60 * 1000L);

            // Index every setting field declared above by its key.
            itemsByKey = new HashMap<>();
            // This must run after every assignment above; an unassigned field would read as null
            // and item.getKey() would throw, and that throw would only be printed.
            Field[] fields = getClass().getDeclaredFields();
            for (Field field : fields) {
                // True only when the field's declared type is SettingItem or a supertype of it, so
                // itemsByKey (a Map) and the outer-instance reference are skipped.
                if (field.getType().isAssignableFrom(SettingItem.class)) {
                    try {
                        SettingItem<?> item = (SettingItem<?>) field.get(ConfigSettings.this);
                        itemsByKey.put(item.getKey(), item);
                    } catch (Throwable err) {
                        err.printStackTrace();
                    }
                }
            }
        }

        /**
         * Every default provider below follows the same rule: quarkHost picks one of two fixed
         * URLs, read at the moment the holder calls the supplier.
         */
        private String getRmbSyncServerUrl() {
            if (UnetSettingManager.this.quarkHost) {
                return "https://na61-sync-paas.secondary.example/api/v2";
            } else {
                return "https://na61-sync-paas.primary.example/api/v2";
            }
        }

        private String getUccUrl() {
            if (UnetSettingManager.this.quarkHost) {
                return "https://na61-config-paas.secondary.example/v1/api/pull";
            } else {
                return "https://na61-config-paas.primary.example/v1/api/pull";
            }
        }

        private String getRmbGmsUrl() {
            if (UnetSettingManager.this.quarkHost) {
                return "https://gms-puller.secondary.example/api/v2";
            } else {
                return "https://gms-puller.primary.example/api/v2";
            }
        }

        /**
         * Supplier registered for PRE_RELEASE only, with the same quarkHost choice.
         */
        private String getPreRmbGmsUrl() {
            if (UnetSettingManager.this.quarkHost) {
                return "https://pre-gms-puller.secondary.example/api/v2";
            } else {
                return "https://pre-gms-puller.primary.example/api/v2";
            }
        }

        private String getStatReportUrl() {
            if (UnetSettingManager.this.quarkHost) {
                return "https://stat-paas.secondary.example/appbase_report_log";
            } else {
                return "https://stat-paas.primary.example/appbase_report_log";
            }
        }

        private String getUpaasServerUrl() {
            if (UnetSettingManager.this.quarkHost) {
                return "https://server.paas.secondary.example";
            } else {
                return "https://server-paas.primary.example";
            }
        }

        private String getPreUpaasServerUrl() {
            if (UnetSettingManager.this.quarkHost) {
                return "https://pre-server.paas.secondary.example";
            } else {
                return "https://pre-server-paas.primary.example";
            }
        }

        private String getUcdcServerUrl() {
            if (UnetSettingManager.this.quarkHost) {
                return "https://dns.paas.secondary.example/api/v3/dns_query";
            } else {
                return "https://dns2-paas.primary.example/api/v3/dns_query";
            }
        }

        private String getPreUcdcServerUrl() {
            if (UnetSettingManager.this.quarkHost) {
                return "https://pre-dns.paas.secondary.example/api/v3/dns_query";
            } else {
                return "https://pre-dns-paas.primary.example/api/v3/dns_query";
            }
        }

        private String getDefaultUdiagUrl() {
            if (UnetSettingManager.this.quarkHost) {
                return "https://na61-config-paas.secondary.example/v1/api/netdiag_tool_conf/pull";
            } else {
                return "https://na61-config-paas.primary.example/v1/api/netdiag_tool_conf/pull";
            }
        }

        /**
         * Writes the outer field shown by dumpSettings; no native call is made for this switch.
         */
        private void setRmbDetectEnable(boolean enable) {
            UnetSettingManager.this.rmbDetectEnable = enable;
        }

        private void setRmbJsPluginEnable(boolean pluginEnable) {
            UnetSettingManager.this.rmbJsPluginEnable = pluginEnable;
        }

        /**
         * Static bridges take the manager explicitly and forward to its private methods, keeping
         * the setter lambdas in the constructor short.
         */
        private static void applyMissileForceServerAddr(UnetSettingManager self, String mslForceServerAddr) {
            self.setMissileServerAddressAll(mslForceServerAddr);
        }

        private static void applyRmbSyncUrl(UnetSettingManager self, String syncUrl) {
            self.setRmbSyncUrl(syncUrl);
        }

        private static void applyRmbGmsUrl(UnetSettingManager self, String gmsUrl) {
            self.setRmbGmsUrl(gmsUrl);
        }

        /**
         * Refreshes in HashMap iteration order, so no setter can rely on another config item
         * having refreshed first.
         */
        public void refreshAll() {
            for (SettingItem<?> item : itemsByKey.values()) {
                item.release();
            }
        }

        /**
         * Forwards to the outer static applyTcpSocketPoolConfig, which parses the text on the
         * given manager.
         */
        private static void applyTcpSocketPoolSetting(UnetSettingManager self, String tcpSocketPoolConfig) {
            applyTcpSocketPoolConfig(self, tcpSocketPoolConfig);
        }

        /**
         * The three timeout setters only store the parsed long on the manager.
         */
        private void setRmbGmsConnectTimeout(long connectTimeout) {
            UnetSettingManager.this.rmbGmsConnectTimeout = connectTimeout;
        }

        private void setRmbGmsReadTimeoutMin(long readTimeoutMin) {
            UnetSettingManager.this.rmbGmsReadTimeoutMin = readTimeoutMin;
        }

        private void setRmbGmsReadTimeoutMax(long readTimeoutMax) {
            UnetSettingManager.this.rmbGmsReadTimeoutMax = readTimeoutMax;
        }

        private void setUdiagEnable(boolean udiagEnable) {
            UnetSettingManager.this.diagnoseEnable = udiagEnable;
        }

        private void setUdiagSrSuc(boolean udiagSrSuc) {
            UnetSettingManager.this.diagnoseShowSuccessTipEnable = udiagSrSuc;
        }

        private void setUdiagUrl(String udiagUrl) {
            UnetSettingManager.this.diagnoseUrl = udiagUrl;
        }

        /**
         * The argument is unused on purpose: the boost flag depends on three inputs, so each
         * change recomputes all of them.
         */
        private void refreshMissileEnable(boolean enable) {
            updateMissileEnable();
        }

        /**
         * For example "a|b|c" becomes "a,b,c"; text with no '|' is returned unchanged.
         */
        private static String normalizeErrorList(String origin) {
            return origin.replace("|", ",");
        }

        private static String normalizeIpList(String origin) {
            return origin.replace("|", ",");
        }
    }

    /**
     * Package-level entry point that parses the config text on the given manager.
     */
    static void applyTcpSocketPoolConfig(UnetSettingManager target, String config) {
        target.parseTcpSocketPoolConfig(config);
    }

    /**
     * Keeps the Java copy first so dumpSettings shows the last URL sent, then hands it to
     * UNetSettingsJni.
     */
    private void setRmbGmsUrl(String rmbGmsUrl) {
        this.rmbGmsUrl = rmbGmsUrl;
        UNetSettingsJni.native_set_rmb_gms_url(rmbGmsUrl);
    }

    private void setRmbSyncUrl(String rmbSyncUrl) {
        this.rmbSyncUrl = rmbSyncUrl;
        UNetSettingsJni.native_set_rmb_sync_url(rmbSyncUrl);
    }

    /**
     * Holds device and client values as typed TrackedSetting holders, each tied to a
     * UNetSettingsJni setter or to a manager method. Unlike ConfigSettings, the holders have no
     * key and no text conversion, and they are collected into a list for refresh.
     */
    public class DeviceSettings {
        public final ValueHolder<Long> screenHeight;
        public final ValueHolder<Long> screenWidth;
        public final ValueHolder<String> utdid;
        public final ValueHolder<String> utdidEncrypted;
        public final ValueHolder<String> sn;
        public final ValueHolder<String> sn2;
        public final ValueHolder<String> lang;
        public final ValueHolder<String> mac;
        public final ValueHolder<String> smsNo;
        public final ValueHolder<String> imsi;
        public final ValueHolder<String> aid;
        public final ValueHolder<String> aidEncrypted;
        public final ValueHolder<String> brandId;
        public final ValueHolder<String> profileId;
        public final ValueHolder<String> buildSeq;
        public final ValueHolder<String> dn;
        public final ValueHolder<String> prd;
        public final ValueHolder<String> btype;
        public final ValueHolder<String> ch;
        public final ValueHolder<String> bmode;
        public final ValueHolder<String> pver;
        public final ValueHolder<String> cpParam;
        public final ValueHolder<String> xsParam;
        public final ValueHolder<String> isp;
        public final ValueHolder<String> province;
        public final ValueHolder<String> city;
        public final ValueHolder<String> countryCode;
        public final ValueHolder<String> liParam;
        public final ValueHolder<String> giParam;
        public final ValueHolder<String> wifi;
        public final ValueHolder<String> brand;
        public final ValueHolder<String> model;
        public final ValueHolder<String> oaid;
        public final ValueHolder<String> oaidCache;
        public final ValueHolder<String> userAgent;
        public final ValueHolder<String> acceptLanguage;
        public final ValueHolder<String> missileServerAddressCellular;
        public final ValueHolder<String> missileServerAddressWifi;
        public final ValueHolder<Long> missileLayoutStyle;
        public final ValueHolder<Long> missileImageQuality;
        public final ValueHolder<Boolean> missileEnableAdblock;
        public final ValueHolder<Boolean> missileEnableSmartReader;
        public final ValueHolder<Boolean> mobileEnable;
        public final ValueHolder<Boolean> wifiEnable;
        public final ValueHolder<String> statAbtestDataIds;
        public final ValueHolder<String> platformBseq;

        /**
         * Every ValueHolder field, gathered by reflection in the constructor and walked by
         * refresh.
         */
        private final List<ValueHolder<?>> items;

        /**
         * Entries with no setConstantValue start with whatever the holder provides by default
         * until a caller sets them.
         */
        DeviceSettings() {
            screenHeight = longSettingHook(UNetSettingsJni::native_set_screen_height);
            screenWidth = longSettingHook(UNetSettingsJni::native_set_screen_width);
            utdid = stringSettingHook(UNetSettingsJni::native_set_utdid);
            utdidEncrypted = stringSettingHook(UNetSettingsJni::native_set_utdid_encrypted);
            sn = stringSettingHook(UNetSettingsJni::native_set_sn);
            sn2 = stringSettingHook(UNetSettingsJni::native_set_sn2);
            lang = stringSettingHook(UNetSettingsJni::native_set_lang);
            mac = stringSettingHook(UNetSettingsJni::native_set_mac);
            smsNo = stringSettingHook(UNetSettingsJni::native_set_sms_no);
            imsi = stringSettingHook(UNetSettingsJni::native_set_imsi);
            aid = stringSettingHook(UNetSettingsJni::native_set_aid);
            aidEncrypted = stringSettingHook(UNetSettingsJni::native_set_aid_encrypted);
            brandId = stringSettingHook(UNetSettingsJni::native_set_brand_id);
            profileId = stringSettingHook(UNetSettingsJni::native_set_profile_id);
            buildSeq = stringSettingHook(UNetSettingsJni::native_set_build_seq);
            dn = stringSettingHook(UNetSettingsJni::native_set_dn);
            prd = stringSettingHook(UNetSettingsJni::native_set_prd);
            btype = stringSettingHook(UNetSettingsJni::native_set_btype);
            ch = stringSettingHook(UNetSettingsJni::native_set_ch);
            bmode = stringSettingHook(UNetSettingsJni::native_set_bmode);
            pver = stringSettingHook(UNetSettingsJni::native_set_pver);
            cpParam = stringSettingHook(UNetSettingsJni::native_set_cp_param);
            xsParam = stringSettingHook(UNetSettingsJni::native_set_xs_param);
            isp = stringSettingHook(UNetSettingsJni::native_set_isp);
            province = stringSettingHook(UNetSettingsJni::native_set_province);
            city = stringSettingHook(UNetSettingsJni::native_set_city);
            countryCode = stringSettingHook(UNetSettingsJni::native_set_cc);
            liParam = stringSettingHook(UNetSettingsJni::native_set_li);
            giParam = stringSettingHook(UNetSettingsJni::native_set_gi);
            wifi = stringSettingHook(UNetSettingsJni::native_set_wifi);
            brand = stringSettingHook(UNetSettingsJni::native_set_brand);
            model = stringSettingHook(UNetSettingsJni::native_set_model);
            oaid = stringSettingHook(UNetSettingsJni::native_set_oaid);
            oaidCache = stringSettingHook(UNetSettingsJni::native_set_oaid_cache);
            // getUserAgent and getAcceptLanguage run once, while this constructor runs, so later
            // changes to the system property or default locale are not seen here.
            userAgent = stringSettingHook(UNetSettingsJni::native_set_user_agent)
                    .setConstantValue(getUserAgent());
            acceptLanguage = stringSettingHook(UNetSettingsJni::native_set_accept_language)
                    .setConstantValue(getAcceptLanguage());

            // Both addresses start from the same constant and go through static adapters that call
            // setMissileServerAddress with the right network flag.
            missileServerAddressCellular = stringSettingHook(DeviceSettings::applyCellularServerAddress)
                    .setConstantValue("node9.proxy.example");
            missileServerAddressWifi = stringSettingHook(DeviceSettings::applyWifiServerAddress)
                    .setConstantValue("node9.proxy.example");

            missileLayoutStyle = longSettingHook(UNetSettingsJni::native_set_missile_layout_style);
            missileImageQuality = longSettingHook(UNetSettingsJni::native_set_missile_image_quality);
            missileEnableAdblock = boolSettingHook(UNetSettingsJni::native_set_missile_enable_adblock);
            missileEnableSmartReader = boolSettingHook(UNetSettingsJni::native_set_missile_enable_smart_reader);
            // Both network flags start as true and, when set, recompute the missile boost flag
            // instead of calling native code directly.
            mobileEnable = boolSettingHook(this::onMobileEnableChanged)
                    .setConstantValue(true);
            wifiEnable = boolSettingHook(this::onWifiEnableChanged)
                    .setConstantValue(true);
            statAbtestDataIds = stringSettingHook(UNetSettingsJni::native_set_stat_abtest_data_ids);
            platformBseq = stringSettingHook(UNetSettingsJni::native_set_platform_bseq);

            // Collect every setting field declared above for refresh().
            items = new ArrayList<>();
            // As in ConfigSettings, this must follow every assignment; a field still null at this
            // point would be added to items as null.
            Field[] fields = getClass().getDeclaredFields();
            for (Field field : fields) {
                // Matches fields declared as ValueHolder or a supertype, which takes in every
                // holder above but not the items list.
                if (field.getType().isAssignableFrom(ValueHolder.class)) {
                    try {
                        ValueHolder<?> item = (ValueHolder<?>) field.get(DeviceSettings.this);
                        items.add(item);
                    } catch (Throwable err) {
                        err.printStackTrace();
                    }
                }
            }
        }

        /**
         * Both handlers ignore their argument and recompute from the current holder values.
         */
        private void onMobileEnableChanged(boolean mobileEnable) {
            updateMissileEnable();
        }

        private void onWifiEnableChanged(boolean wifiEnable) {
            updateMissileEnable();
        }

        /**
         * Reaches the manager through getInstance instead of the enclosing instance. The singleton
         * is the only instance, so the result is the same.
         */
        private static void applyCellularServerAddress(String address) {
            UnetSettingManager.getInstance().setMissileServerAddress(false, address);
        }

        private static void applyWifiServerAddress(String address) {
            UnetSettingManager.getInstance().setMissileServerAddress(true, address);
        }

        /**
         * Refreshes in field-declaration order as returned by getDeclaredFields.
         */
        public void refresh() {
            for (ValueHolder<?> item : items) {
                item.refresh();
            }
        }
    }

    /**
     * A non-empty unet_msl_force_server_addr wins. For example, with that value set, a wifi update
     * applies the forced address to both networks and the address passed in is dropped. Only when
     * it is null or empty does the given address go to the single matching network.
     */
    private void setMissileServerAddress(boolean wifi, String address) {
        String addrAll = configSettings.missileForceServerAddr.getValue();
        if (!TextUtils.isEmpty(addrAll)) {
            setMissileServerAddressAll(addrAll);
            return;
        }
        if (wifi) {
            UNetSettingsJni.native_set_missile_server_address_wifi(address);
        } else {
            UNetSettingsJni.native_set_missile_server_address_cellular(address);
        }
    }

    /**
     * Sets wifi and cellular to the same address, used both for the forced address and when that
     * config item changes.
     */
    private void setMissileServerAddressAll(String address) {
        UNetSettingsJni.native_set_missile_server_address_wifi(address);
        UNetSettingsJni.native_set_missile_server_address_cellular(address);
    }

    /**
     * The boost is on when any of the three inputs is true. For example mobile=false, wifi=false
     * and config=true still gives true; only all three false turns it off.
     */
    private void updateMissileEnable() {
        // Device flags are read with resolveValue on typed holders, while the config flag goes
        // through SettingItem.getValue, which parses the stored text.
        boolean mobile = deviceSettings.mobileEnable.resolveValue();
        boolean wifi = deviceSettings.wifiEnable.resolveValue();
        boolean config = configSettings.missileIgcbs.getValue();
        UnetLog.debug("UnetSettingManager", "checkMissileEnable mobileEnable:" + mobile
                + " wifiEnable:" + wifi + " globalEnable:" + config);
        boolean enable = config || wifi || mobile;
        UNetSettingsJni.native_set_missile_enable_boost(enable);
    }

    /**
     * Empty or null input returns early and keeps any earlier parsed object. Invalid JSON is
     * caught and printed, so the field also keeps its previous value.
     */
    private void parseTcpSocketPoolConfig(String tcpSocketPoolConfig) {
        if (TextUtils.isEmpty(tcpSocketPoolConfig)) {
            return;
        }
        try {
            this.tcpSocketPoolConfig = new JSONObject(tcpSocketPoolConfig);
            Log.d("UnetSettingManager", "onTcpSocketPoolConfig:" + tcpSocketPoolConfig);
        } catch (Throwable err) {
            err.printStackTrace();
        }
    }

    /**
     * Parses lazily from the config item on first use. If that value is empty or invalid the field
     * stays null, and the parse is tried again on the next call.
     */
    public JSONObject getTcpSocketPoolConfig() {
        if (tcpSocketPoolConfig == null) {
            parseTcpSocketPoolConfig(configSettings.tcpSocketPoolConfig.getValue());
        }
        return tcpSocketPoolConfig;
    }

    public DeviceSettings getDeviceSettings() {
        return deviceSettings;
    }

    public boolean isMainProcess() {
        return mainProcess;
    }

    /**
     * 参数配置
     */
    public void setMainProcess(boolean mainProcess) {
        // Only stored here; dumpSettings prints it and isMainProcess returns it.
        this.mainProcess = mainProcess;
    }

    /**
     * Default of the unet_stat_enable setting.
     */
    public void setStatusFlag(boolean enabled) {
        // The flag is stored as the text "true" or "false" by setDefault and parsed back when the
        // item is read.
        configSettings.statEnable.setDefault(enabled);
    }

    public void setQuarkHost(boolean quarkHost) {
        // Should be called before values are resolved, because the default providers read this
        // field when they run, not when they were registered.
        this.quarkHost = quarkHost;
    }

    /**
     * Supplies the stage for every holder, since each one registers this manager as its
     * environment provider.
     */
    @Override
    public ValueHolder.ReleaseStage getStage() {
        return envType;
    }

    /**
     * With multiline false the separator is empty, giving one line such as "UnetSettingManager {
     * EnvType:RELEASE, IsMainProcess:false, ... } " followed by the native dump.
     */
    public String dumpSettings(boolean multiline) {
        String separator = multiline ? "\n" : "";
        StringBuilder buffer = new StringBuilder();
        buffer.append("UnetSettingManager ").append(separator).append("{");
        buffer.append(" EnvType:").append(envType).append(separator);
        buffer.append(", IsMainProcess:").append(mainProcess).append(separator);
        buffer.append(", IsQuarkHost:").append(quarkHost).append(separator);
        buffer.append(", RmbDetectEnable:").append(rmbDetectEnable).append(separator);
        buffer.append(", RmbJsPluginEnable:").append(rmbJsPluginEnable).append(separator);
        buffer.append(", RmbSyncUrl:").append(rmbSyncUrl).append(separator);
        buffer.append(", RmbGmsUrl:").append(rmbGmsUrl).append(separator);
        buffer.append(", DiagnoseEnable:").append(diagnoseEnable).append(separator);
        buffer.append(", DiagnoseUrl:").append(diagnoseUrl).append(separator);
        buffer.append(", DiagnoseShowSuccessTipEnable:").append(diagnoseShowSuccessTipEnable).append(separator);
        buffer.append(", TcpSocketPoolConfig:").append(tcpSocketPoolConfig).append(separator);
        buffer.append(" } ").append(separator);
        // The native debug string is requested only once UnetEngineManager reports an engine;
        // otherwise a fixed placeholder is appended.
        if (UnetEngineManager.getInstance().hasEngine()) {
            buffer.append(UNetSettingsJni.nativeDebugString(multiline));
        } else {
            buffer.append("UNetSettings <uninitialized>");
        }
        return buffer.toString();
    }

    /**
     * Device holders are refreshed before config items; within each group the order is as
     * described in their own refresh methods.
     */
    public void refreshSettings() {
        deviceSettings.refresh();
        configSettings.refreshAll();
    }

    @Override
    public String toString() {
        // Single-line form of dumpSettings, so logging this object also includes the native dump
        // when an engine exists.
        return dumpSettings(false);
    }
}
