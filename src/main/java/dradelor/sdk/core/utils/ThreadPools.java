package dradelor.sdk.core.utils;

import com.talterio.toolkit.utils.ThreadUtils;

import java.util.concurrent.Executor;

/**
 * The executor the SDK's background chains (native libraries, plugins) run on: the app's IO pool,
 * under the three names its callers use.
 */
public class ThreadPools {

    public static final Executor ioExecutor = ThreadUtils.getIoPool();

    public static final Executor executor = ioExecutor;

    public static final Executor BACKGROUND = ioExecutor;
}
