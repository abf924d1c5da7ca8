/*
 * Builds a system-bar configuration and applies it to an Android window by computing one
 * system-UI-visibility bit mask. Builder collects the status-bar and navigation-bar options, and
 * build() hands the builder itself to UIState. apply reads the decor view's current flags, sets or
 * clears bits step by step, adjusts window flags and bar colors, and then writes the mask back
 * once. Any exception thrown along the way is caught and printed.
 */
package com.talterio.toolkit.utils;

import android.os.Build;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;

public final class UIState {

  /**
   * This is the builder itself, not a copy, so setter calls made after build() still change what
   * apply uses.
   */
  private final Builder options;

  private UIState(Builder options) {
    this.options = options;
  }

  public static Builder builder() {
    return new Builder();
  }

  public void apply(Window window) {
    if (window == null) return;
    try {
      // Starting from the current mask keeps any bits this method never touches.
      int flag = window.getDecorView().getSystemUiVisibility();

      // prepare hide status-bar
      if (options.statusBarHidden) {
        // The display cutout mode needs API 28; the fullscreen flags are added on every level.
        if (Build.VERSION.SDK_INT >= 28) {
          WindowManager.LayoutParams lp = window.getAttributes();
          lp.layoutInDisplayCutoutMode = WindowManager.LayoutParams.LAYOUT_IN_DISPLAY_CUTOUT_MODE_SHORT_EDGES;
          window.setAttributes(lp);
        }
        flag |= View.SYSTEM_UI_FLAG_FULLSCREEN |
            View.SYSTEM_UI_FLAG_LAYOUT_FULLSCREEN |
            View.SYSTEM_UI_FLAG_IMMERSIVE_STICKY;
      }
      // prepare show status-bar
      else {
        flag &= ~(View.SYSTEM_UI_FLAG_FULLSCREEN |
            View.SYSTEM_UI_FLAG_LAYOUT_FULLSCREEN |
            View.SYSTEM_UI_FLAG_IMMERSIVE_STICKY);
      }

      // prepare status-bar color
      if (options.statusBarImmersive) {
        if (Build.VERSION.SDK_INT >= 23) {
          flag &= ~(View.SYSTEM_UI_FLAG_LIGHT_STATUS_BAR);
        }
        // Because & binds tighter than |, this clears LAYOUT_STABLE and, unless the status bar
        // is hidden, FULLSCREEN, and then sets LAYOUT_FULLSCREEN.
        flag = flag & ~View.SYSTEM_UI_FLAG_LAYOUT_STABLE &
            ~(options.statusBarHidden ? 0 : View.SYSTEM_UI_FLAG_FULLSCREEN) |
            View.SYSTEM_UI_FLAG_LAYOUT_FULLSCREEN;

        window.addFlags(WindowManager.LayoutParams.FLAG_DRAWS_SYSTEM_BAR_BACKGROUNDS);
        window.clearFlags(WindowManager.LayoutParams.FLAG_TRANSLUCENT_STATUS);
        if (Build.VERSION.SDK_INT >= 21) {
          window.setStatusBarColor(this.options.statusBarColor);
        }
      }
      // This runs after the immersive block, so on API 23+ a dark-icon request sets
      // LIGHT_STATUS_BAR again after it was cleared there, and otherwise LAYOUT_STABLE is set
      // back.
      if (options.statusBarDarkIcon) {
        if (Build.VERSION.SDK_INT >= 23) {
          flag |= View.SYSTEM_UI_FLAG_LIGHT_STATUS_BAR;
        }
      } else {
        flag |= View.SYSTEM_UI_FLAG_LAYOUT_STABLE;
      }

      // prepare hide navigation-bar
      if (options.navigationBarHidden) {
        flag |= View.SYSTEM_UI_FLAG_HIDE_NAVIGATION;
      } else {
        flag &= ~View.SYSTEM_UI_FLAG_HIDE_NAVIGATION;
      }

      if (Build.VERSION.SDK_INT >= 21) {
        // A color of 0 makes the navigation bar translucent, and 0xFFFFFFFF (the builder default)
        // leaves it as it is. Any other value is drawn, so 0xFF000000 gives a black bar.
        if (this.options.navigationBarColor == 0) {
          window.addFlags(WindowManager.LayoutParams.FLAG_TRANSLUCENT_NAVIGATION);
        } else if (this.options.navigationBarColor != 0xFFFFFFFF) {
          window.addFlags(WindowManager.LayoutParams.FLAG_DRAWS_SYSTEM_BAR_BACKGROUNDS);
          window.setNavigationBarColor(this.options.navigationBarColor);
        }
      }

      // The mask is written only here, so every step above edits just the local copy.
      window.getDecorView().setSystemUiVisibility(flag);
    } catch (Throwable e) {
      e.printStackTrace();
    }
  }

  public static final class Builder {

    // status-bar
    private boolean statusBarHidden;
    private boolean statusBarImmersive;
    private boolean statusBarDarkIcon;
    /**
     * Used only when immersion is on; at 0 the status bar color is set to 0.
     */
    private int statusBarColor = 0;

    // navigation-bar
    private boolean navigationBarHidden;
    /**
     * This default matches the value that apply skips, so the navigation bar color is left alone
     * unless a caller sets one.
     */
    private int navigationBarColor = 0xFFFFFFFF;

    public UIState build() {
      return new UIState(this);
    }

    public Builder hideNavigationBar(boolean hideNavigationBar) {
      this.navigationBarHidden = hideNavigationBar;
      return this;
    }

    public Builder hideStatusBar(boolean hideStatusBar) {
      this.statusBarHidden = hideStatusBar;
      return this;
    }

    public Builder navigationBarColor(int navigationBarColor) {
      this.navigationBarColor = navigationBarColor;
      return this;
    }

    public Builder statusBarColor(int statusBarColor) {
      this.statusBarColor = statusBarColor;
      return this;
    }

    public Builder statusBarDarkIcon(boolean statusBarDarkIcon) {
      this.statusBarDarkIcon = statusBarDarkIcon;
      return this;
    }

    public Builder statusBarImmersion(boolean statusBarImmersion) {
      this.statusBarImmersive = statusBarImmersion;
      return this;
    }
  }
}
