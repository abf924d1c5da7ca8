/*
 * Starts the SDK for an Application, then registers the runtime's native modules, view components
 * and Hippy providers. init hands the SDK an InitConfig whose init callback is replaced by an
 * anonymous subclass of d wrapping the old one. When that subclass's e() runs, it initializes
 * device identity with the channel in every process. In the process whose name contains the
 * configured SDK process name, it also sets base services, adds ApiProvider, registers modules and
 * components and may start an update check. ApiProvider supplies eight controllers and three
 * native modules.
 */
package com.jalrevio.runtime;

import android.app.Application;
import android.os.Build;

import com.jalrevio.runtime.card.ESCardGroupController;
import com.talterio.toolkit.utils.Utils;
import com.talterio.toolkit.utils.log.L;
import com.tencent.mtt.hippy.HippyAPIProvider;
import com.tencent.mtt.hippy.HippyEngineContext;
import com.tencent.mtt.hippy.common.Provider;
import com.tencent.mtt.hippy.modules.javascriptmodules.HippyJavaScriptModule;
import com.tencent.mtt.hippy.modules.nativemodules.HippyNativeModuleBase;
import com.tencent.mtt.hippy.uimanager.HippyViewController;

import dradelor.sdk.core.InitConfig;
import dradelor.sdk.core.d;
import dradelor.sdk.core.f;
import dradelor.sdk.core.internal.EsComponentManager;
import dradelor.sdk.core.module.AppUsageModule;
import dradelor.sdk.core.pm.PageModule;
import dradelor.sdk.support.appwidget.ui.ESRatingBarViewComponent;
import dradelor.sdk.support.appwidget.ui.ESShimmerComponent;
import dradelor.sdk.support.asyncplayer.ESAsyncPlayerModule;
import dradelor.sdk.support.border.drawable.c;
import dradelor.sdk.support.brightness.ESBrightnessModule;
import dradelor.sdk.support.canvas.ESCanvasController;
import dradelor.sdk.support.card.ESCardViewComponent;
import dradelor.sdk.support.chart.ESBarChartViewComponent;
import dradelor.sdk.support.chart.ESLineChartViewComponent;
import dradelor.sdk.support.data.group.ESGroupDataModule;
import dradelor.sdk.support.data.shared.ESSharedDataModule;
import dradelor.sdk.support.download.ESDownloadModule;
import dradelor.sdk.support.gif.ESGifViewComponent;
import dradelor.sdk.support.icon.ESAppIconViewComponent;
import dradelor.sdk.support.image.crop.ESCroppedImageViewComponent;
import dradelor.sdk.support.log.module.ESLoggerModule;
import dradelor.sdk.support.lottieview.ESLottieViewComponent;
import dradelor.sdk.support.module.log.ESLogModule;
import dradelor.sdk.support.network.speed.ESNetworkSpeedModule;
import dradelor.sdk.support.player.audio.android.ESAndroidAudioPlayerModule;
import dradelor.sdk.support.player.audio.android.ESAndroidAudioPlayerServiceModule;
import dradelor.sdk.support.player.audio.ijk.ESIJKAudioPlayerModule;
import dradelor.sdk.support.player.audio.ijk.ESIJKAudioPlayerModule2;
import dradelor.sdk.support.player.audio.ijk.ESIJKAudioPlayerServiceModule;
import dradelor.sdk.support.player.audio.soundpool.ESSoundPoolAudioPlayerModule;
import dradelor.sdk.support.player.ijk.component.IJKPlayerComponent;
import dradelor.sdk.support.player.ijk.module.ESPlayerIJKModule;
import dradelor.sdk.support.player.ijk.module.VideoModule;
import dradelor.sdk.support.playmarkview.ESPlayMarkViewComponent;
import dradelor.sdk.support.rippleview.ESRippleViewComponent;
import dradelor.sdk.support.runtime.device.DeviceIdManager;
import dradelor.sdk.support.runtime.device.RuntimeDeviceModule;
import dradelor.sdk.support.rvsliding.slidingview.ESRvSlidingController;
import dradelor.sdk.support.rvsliding.slidingview.ESSlidingTopViewController;
import dradelor.sdk.support.small.player.view.GlobalPlayerController;
import dradelor.sdk.support.swiper.ESSwiperSlideViewComponent;
import dradelor.sdk.support.ui.item.ItemFrameComponent;
import dradelor.sdk.support.ui.item.ItemViewComponent;
import dradelor.sdk.support.ui.item.RippleViewComponent;
import dradelor.sdk.support.ui.item.TitleFocusComponent;
import dradelor.sdk.support.ui.item.TitleNormalComponent;
import dradelor.sdk.support.ui.largelist.LargeListComponent;
import dradelor.sdk.support.ui.selectseries.ESSelectSeriesController;
import dradelor.sdk.support.ui.swiftlist.SwiftListComponent;
import dradelor.sdk.support.upload.ESUploadModule;
import dradelor.sdk.support.ustorage.EsAppStoreUStorageModule;
import dradelor.sdk.support.video.cache.control.modules.CacheModule;
import dradelor.sdk.support.viewpager.tabs.ESRecyclerViewPagerController;
import dradelor.sdk.support.viewpager.tabs.ESTabsController;
import dradelor.sdk.support.webview.ESWebViewComponent;
import dradelor.sdk.support.x5webview.ESX5WebViewComponent;
import dradelor.sdk.support.x5webview.EsX5WebViewModule;
import dradelor.sdk.support.xcrash.ESCrashModule;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import tv.huan.app_update.InitManager;

/**
 * Static-only holder whose public entry point is init; initModules can only be reached from inside
 * this package.
 */
public class EsRuntimeInit {

    /**
     * Only delegates to registerModulesAndComponents; within this file it is called from e(), and
     * only when the process counts as main.
     */
    static void initModules() {
        registerModulesAndComponents();
    }

    private static void registerModulesAndComponents() {
        // Passed as a fully qualified name string rather than a class literal, so this file
        // compiles without importing ESAudioRecordModule; it is registered before the batch below.
        EsComponentManager.get().registerModules("dradelor.sdk.support.record.ESAudioRecordModule");

        // Each module is a class literal, so every class listed must be on this file's compile
        // classpath; they go to EsComponentManager in one varargs call.
        EsComponentManager.get().registerModules(
                //为了可以在JS内获取deviceId，注册RuntimeDeviceModule
                RuntimeDeviceModule.class,

                //声明本地缓存支持
                ESDownloadModule.class,
                ESUploadModule.class,
                ESSharedDataModule.class,
                ESGroupDataModule.class,

                ESLogModule.class,
                ESLoggerModule.class,
                //声明播放能力
                ESPlayerIJKModule.class,
                //声明声音播放能力
                ESIJKAudioPlayerModule.class,
                ESIJKAudioPlayerModule2.class,
                //声明服务声音播放能力
                ESIJKAudioPlayerServiceModule.class,
                //声明Android原声的声音播放能力
                ESAndroidAudioPlayerModule.class,
                ESAndroidAudioPlayerServiceModule.class,
                //声明短音频能力
                ESSoundPoolAudioPlayerModule.class,
                //声明异步播放能力
                ESAsyncPlayerModule.class,

                //声明系统调整亮度能力
                ESBrightnessModule.class,

                ESNetworkSpeedModule.class,

                //xcrash收集java和jni异常崩溃
                ESCrashModule.class,

                EsAppStoreUStorageModule.class,

                AppUsageModule.class,

                //声明 X5 内核的能力
                EsX5WebViewModule.class
        );

        // Components are registered through registerComponents, apart from modules; every class
        // here is registered whatever the API level, unlike the Lottie component below.
        EsComponentManager.get().registerComponents(
                IJKPlayerComponent.class,
                ESRippleViewComponent.class,
                ESPlayMarkViewComponent.class,
                ItemViewComponent.class,
                TitleNormalComponent.class,  //标题非焦点控件
                TitleFocusComponent.class,   //标题焦点控件
                RippleViewComponent.class,
                ItemFrameComponent.class,  //边框

                LargeListComponent.class,  //大列表
                SwiftListComponent.class,

                //滑动组件
                ESSwiperSlideViewComponent.class,

                ESWebViewComponent.class,
                ESX5WebViewComponent.class,

                //图表类组件
                ESBarChartViewComponent.class,
                ESLineChartViewComponent.class,

                //声明ES框架自封装的组件
                ESAppIconViewComponent.class,
                ESCroppedImageViewComponent.class,
                ESCardViewComponent.class,

                ESRatingBarViewComponent.class,
                ESShimmerComponent.class,
                ESGifViewComponent.class
        );

        // On devices reporting API level 15 or lower, ESLottieViewComponent is never registered,
        // while all the components above still are.
        if (Build.VERSION.SDK_INT >= 16) {
            EsComponentManager.get().registerComponent(
                    //需要4.1以上
                    ESLottieViewComponent.class);
        }
    }

    /**
     * Returns without doing anything when either argument is null. Otherwise it calls a_2.b().c
     * with the application and the debug flag. It then starts the SDK through f.a().init with the
     * same InitConfig, after swapping in the callback below. The setup in e() therefore runs
     * whenever that callback's e() is invoked, not during init itself.
     */
    public static void init(Application application, InitConfig initConfig) {
        if (application == null || initConfig == null) {
            return;
        }
        dradelor.sdk.support.video.cache.control.a_2.b().c(application, initConfig.getDebug());

        // The new d is built around the callback InitConfig held before, and setSdkInitCallback's
        // return value is what f.a().init receives.
        f.a().init(application, initConfig.setSdkInitCallback(new d(initConfig.getSdkInitCallback()) {
            @Override
            public void e() {
                if (L.DEBUG) {
                    L.logD("init success");
                }

                // Substring test, not equality: with an initSdkProcessName of app, a process named
                // app:player also counts as main, because contains returns true for it.
                boolean mainProcess = initConfig.getProcessName().contains(initConfig.getInitSdkProcessName());
                if (mainProcess) {
                    //在主进程初始化base部分
                    f.a().setImageLoader(new dradelor.sdk.support.imageloader.e());
                    f.a().setBorderDrawableProvider(new c());
                    f.a().setESBaseConfigManager(new RuntimeConfigManager());

                    // ApiProvider is added only here, after the image loader, border drawable
                    // provider and RuntimeConfigManager are set on f.a(); other processes get none
                    // of these.
                    initConfig.addApiProvider(new ApiProvider());
                }

                // Device identity is set up in every process, main or not, using the app from
                // Utils.getApp() rather than the application argument, with the channel from
                // initConfig.
                Application app = Utils.getApp();
                String realChannel = initConfig.getChannel();
                DeviceIdManager.getInstance().init(app, realChannel);
                dradelor.sdk.support.runtime.device.d.b().c(app, realChannel);

                if (mainProcess) {
                    // Registration of modules and components happens only in the main process, and
                    // only after DeviceIdManager and d.b().c have run above.
                    EsRuntimeInit.initModules();

                    // The update check starts only when b_2.i() returns true; it passes the
                    // current L.DEBUG value, a null and false as its last arguments.
                    if (dradelor.sdk.core.utils.b_2.i()) {
                        try {
                            boolean realDebug = L.DEBUG;
                            InitManager.init(app, "YOUR_APP_ID",
                                    "YOUR_APP_SECRET",
                                    initConfig.getChannel(), null, realDebug, false);
                        } catch (Exception e) {
                            // Any Exception from InitManager.init is logged as a warning and
                            // swallowed, so a failed update setup still lets e() go on to
                            // super.e().
                            L.logW("sdk check update", e);
                        }
                    }
                }
                // Called last, so d's own e() runs after all setup in this override, including
                // when the update check threw.
                super.e();
            }
        }));
    }

    /**
     * Added by e() only in the main process; each getter builds a new collection on every call.
     */
    private static class ApiProvider implements HippyAPIProvider {
        /**
         * Each factory only calls the module's constructor with the engine context; the lambdas in
         * getNativeModules call these.
         */
        private static PageModule createPageModule(HippyEngineContext context) {
            return new PageModule(context);
        }

        private static VideoModule createVideoModule(HippyEngineContext context) {
            return new VideoModule(context);
        }

        private static CacheModule createCacheModule(HippyEngineContext context) {
            return new CacheModule(context);
        }

        /**
         * Returns a new list of eight controller classes each time, with ESCardGroupController as
         * the last entry.
         */
        @Override
        public List<Class<? extends HippyViewController>> getControllers() {
            List<Class<? extends HippyViewController>> list = new ArrayList<>();
            list.add(ESRecyclerViewPagerController.class);
            list.add(ESTabsController.class);
            list.add(ESCanvasController.class);
            list.add(ESSlidingTopViewController.class);
            list.add(ESRvSlidingController.class);
            list.add(ESSelectSeriesController.class);
            list.add(GlobalPlayerController.class);
            // 卡片列表
            list.add(ESCardGroupController.class);
            return list;
        }

        @Override
        public List<Class<? extends HippyJavaScriptModule>> getJavaScriptModules() {
            // Returns null rather than an empty list, so no JavaScript modules are supplied.
            return null;
        }

        /**
         * Maps PageModule, VideoModule and CacheModule to Providers that capture context and build
         * a new module per call; the CacheModule entry matches the one CacheApiProvider gives.
         */
        @Override
        public Map<Class<? extends HippyNativeModuleBase>, Provider<? extends HippyNativeModuleBase>>
        getNativeModules(HippyEngineContext context) {
            Map<Class<? extends HippyNativeModuleBase>, Provider<? extends HippyNativeModuleBase>> map =
                    new HashMap<>();
            map.put(PageModule.class, () -> createPageModule(context));
            map.put(VideoModule.class, () -> createVideoModule(context));
            map.put(CacheModule.class, () -> createCacheModule(context));
            return map;
        }
    }
}
