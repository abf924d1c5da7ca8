/*
 * Reads the on-screen area of an activity's window and builds a one-line GPU description. The GPU
 * text comes from the GL strings of an EGL context, either one already current on the calling
 * thread or a temporary one made and torn down there. When GL gives nothing, it falls back to the
 * SoC fields on API 31 and up, then to the hardware and board names. Every method is static and no
 * state is kept.
 */
package device;

import android.app.Activity;
import android.graphics.Rect;
import android.opengl.EGL14;
import android.opengl.EGLConfig;
import android.opengl.EGLContext;
import android.opengl.EGLDisplay;
import android.opengl.EGLSurface;
import android.opengl.GLES20;
import android.os.Build;
import android.text.TextUtils;
import android.util.DisplayMetrics;
import android.view.View;

/**
 * Screen area of an activity and GPU description for UcDeviceModule.
 */
public final class DeviceInfoUtils {

    private DeviceInfoUtils() {
    }

    /**
     * The area the activity's window takes on screen. Before the window is laid out its size is
     * taken from the display.
     */
    public static Rect getActivityRect(Activity activity) {
        View decor = activity.getWindow().getDecorView();
        int[] location = new int[2];
        decor.getLocationOnScreen(location);
        int width = decor.getWidth();
        int height = decor.getHeight();
        // A decor view not yet laid out reports 0, so the display size is used with the real
        // screen offset; e.g. location (0, 63) with width 0 on a 1080x2340 display gives Rect(0,
        // 63, 1080, 2403).
        if (width <= 0 || height <= 0) {
            DisplayMetrics metrics = activity.getResources().getDisplayMetrics();
            width = metrics.widthPixels;
            height = metrics.heightPixels;
        }
        return new Rect(location[0], location[1], location[0] + width, location[1] + height);
    }

    /**
     * GL vendor, renderer and version; where no GL is available, the SoC or hardware name.
     */
    public static String getGpuInfo() {
        String info = null;
        // Any Throwable, such as a missing GL library, falls through to the build-property text,
        // as does a null or empty result.
        try {
            info = readGlInfo();
        } catch (Throwable ignored) {
            // no usable EGL/GLES in this process
        }
        return TextUtils.isEmpty(info) ? buildGpuInfo() : info;
    }

    private static String readGlInfo() {
        EGLContext current = EGL14.eglGetCurrentContext();
        // With a context already current on this thread, the strings are read from it, and the
        // return comes before the try, so that context is left untouched.
        if (current != null && !current.equals(EGL14.EGL_NO_CONTEXT)) {
            return glStrings();
        }
        EGLDisplay display = EGL14.eglGetDisplay(EGL14.EGL_DEFAULT_DISPLAY);
        if (display == null || display.equals(EGL14.EGL_NO_DISPLAY)) {
            return null;
        }
        int[] version = new int[2];
        // Writes the EGL major version into version[0] and the minor into version[1].
        if (!EGL14.eglInitialize(display, version, 0, version, 1)) {
            return null;
        }
        EGLContext context = null;
        EGLSurface surface = null;
        try {
            // A pbuffer config is asked for because there is no window to draw into; ES 2 matches
            // the client version of the context created below.
            int[] configAttribs = {
                    EGL14.EGL_RENDERABLE_TYPE, EGL14.EGL_OPENGL_ES2_BIT,
                    EGL14.EGL_SURFACE_TYPE, EGL14.EGL_PBUFFER_BIT,
                    EGL14.EGL_NONE};
            EGLConfig[] configs = new EGLConfig[1];
            int[] count = new int[1];
            if (!EGL14.eglChooseConfig(display, configAttribs, 0, configs, 0, 1, count, 0)
                    || count[0] == 0 || configs[0] == null) {
                return null;
            }
            context = EGL14.eglCreateContext(display, configs[0], EGL14.EGL_NO_CONTEXT,
                    new int[]{EGL14.EGL_CONTEXT_CLIENT_VERSION, 2, EGL14.EGL_NONE}, 0);
            // The 1x1 surface exists only so that the context can be made current, which
            // glGetString needs.
            surface = EGL14.eglCreatePbufferSurface(display, configs[0],
                    new int[]{EGL14.EGL_WIDTH, 1, EGL14.EGL_HEIGHT, 1, EGL14.EGL_NONE}, 0);
            if (context == null || context.equals(EGL14.EGL_NO_CONTEXT)
                    || surface == null || surface.equals(EGL14.EGL_NO_SURFACE)) {
                return null;
            }
            if (!EGL14.eglMakeCurrent(display, surface, surface, context)) {
                return null;
            }
            return glStrings();
        } finally {
            // Runs on every exit from the try, including each early null return: it unbinds first
            // so the surface and context can be destroyed, then frees this thread's EGL state.
            EGL14.eglMakeCurrent(display, EGL14.EGL_NO_SURFACE, EGL14.EGL_NO_SURFACE, EGL14.EGL_NO_CONTEXT);
            if (surface != null && !surface.equals(EGL14.EGL_NO_SURFACE)) {
                EGL14.eglDestroySurface(display, surface);
            }
            if (context != null && !context.equals(EGL14.EGL_NO_CONTEXT)) {
                EGL14.eglDestroyContext(display, context);
            }
            EGL14.eglReleaseThread();
        }
    }

    private static String glStrings() {
        String renderer = GLES20.glGetString(GLES20.GL_RENDERER);
        // An empty renderer counts as no GL, so null sends getGpuInfo to its fallback.
        if (TextUtils.isEmpty(renderer)) {
            return null;
        }
        return join(GLES20.glGetString(GLES20.GL_VENDOR), renderer,
                GLES20.glGetString(GLES20.GL_VERSION));
    }

    private static String buildGpuInfo() {
        // The SOC_ fields exist only from API 31.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.S) {
            String soc = join(Build.SOC_MANUFACTURER, Build.SOC_MODEL);
            if (!TextUtils.isEmpty(soc)) {
                return soc;
            }
        }
        return join(Build.HARDWARE, Build.BOARD);
    }

    private static String join(String... parts) {
        StringBuilder sb = new StringBuilder();
        for (String part : parts) {
            // Empty parts and Build.UNKNOWN are dropped, so ("Qualcomm", "unknown", "SM8450")
            // gives "Qualcomm SM8450", and all-dropped input gives "".
            if (TextUtils.isEmpty(part) || Build.UNKNOWN.equals(part)) {
                continue;
            }
            if (sb.length() > 0) {
                sb.append(' ');
            }
            sb.append(part);
        }
        return sb.toString();
    }
}
