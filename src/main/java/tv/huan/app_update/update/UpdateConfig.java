/*
 * Carries the caller's choices for the update flow: whether the app downloads, shows the dialog or
 * installs by itself, the dialog's layout, size and background, the APK file name, and the
 * listeners HuanUpdateManager reports to. Instances come only from Builder, whose build checks the
 * required values and passes everything to the private constructor.
 */
package tv.huan.app_update.update;

import android.text.TextUtils;
import android.view.View;
import android.view.ViewGroup;

import java.io.Serializable;

@SuppressWarnings("all")
public class UpdateConfig implements Serializable {


    /**
     * Each self flag makes HuanUpdateManager skip a step. selfDownload blocks both the built-in
     * dialog and the download, selfShowDialog stops update from showing the dialog, and
     * selfInstall stops the automatic install after completion.
     */
    public boolean selfDownload;
    public boolean selfShowDialog;
    public boolean selfInstall;
    public View sLayout;
    public int width;
    public int height;
    /**
     * Name of the APK file. The manager uses it for the download entry, for the install path and
     * for the stale-file cleanup.
     */
    public String fileName;
    public String bgColor;
    public UpdateListener updateListener;
    public UpdateDownloadListener updateDownloadListener;
    public UpdateForceBackListener updateForceBackListener;

    public boolean isSelfDownload() {
        return selfDownload;
    }

    public boolean isSelfShowDialog() {
        return selfShowDialog;
    }

    public boolean isSelfInstall() {
        return selfInstall;
    }

    public View getLayout() {
        return sLayout;
    }

    public int getWidth() {
        return width;
    }

    public int getHeight() {
        return height;
    }

    public String getBgColor() {
        return bgColor;
    }

    public String getFileName() {
        return fileName;
    }

    public UpdateListener getUpdateListener() {
        return updateListener;
    }

    public UpdateDownloadListener getUpdateDownloadListener() {
        return updateDownloadListener;
    }

    public UpdateForceBackListener getUpdateForceBackListener() {
        return updateForceBackListener;
    }


    /**
     * Private, so Builder.build is the only place a config is created. The fields stay public,
     * though, and can still be changed afterwards.
     */
    private UpdateConfig(boolean isSelfDownload, boolean isSelfShowDialog, boolean isSelfInstall,View layout, int width, int height, String bgColor, String fileName, UpdateListener updateListener,
                         UpdateDownloadListener updateDownloadListener,UpdateForceBackListener updateForceBackListener) {
        this.selfDownload = isSelfDownload;
        this.selfShowDialog = isSelfShowDialog;
        this.selfInstall = isSelfInstall;

        this.sLayout = layout;
        this.width = width;
        this.height = height;
        this.fileName = fileName;
        this.updateListener = updateListener;
        this.updateDownloadListener = updateDownloadListener;
        this.updateForceBackListener = updateForceBackListener;
        this.bgColor = bgColor;
    }

    public static class Builder {
        public boolean selfDownload;
        public boolean selfShowDialog;
        public boolean selfInstall;

        public View sLayout;
        /**
         * Defaults: width and height wrap their content, and the background is translucent black
         * in #AARRGGBB form. All three self flags default to false.
         */
        public int width = ViewGroup.LayoutParams.WRAP_CONTENT;
        public int height = ViewGroup.LayoutParams.WRAP_CONTENT;
        public String bgColor = "#CC000000";
        public String fileName;
        public UpdateListener updateListener;
        public UpdateDownloadListener updateDownloadListener;
        public UpdateForceBackListener updateForceBackListener;

        public Builder setSelfDownload(boolean selfDownload) {
            this.selfDownload = selfDownload;
            return this;
        }

        public Builder setSelfShowDialog(boolean selfShowDialog) {
            this.selfShowDialog = selfShowDialog;
            return this;
        }

        public Builder setSelfInstall(boolean selfInstall) {
            this.selfInstall = selfInstall;
            return this;
        }

        public Builder setLayout(View sLayout) {
            this.sLayout = sLayout;
            return this;
        }

        public Builder setWidth(int width) {
            this.width = width;
            return this;
        }

        public Builder setHeight(int height) {
            this.height = height;
            return this;
        }

        public Builder setFileName(String fileName) {
            this.fileName = fileName;
            return this;
        }

        public Builder setUpdateListener(UpdateListener updateListener) {
            this.updateListener = updateListener;
            return this;
        }

        public Builder setUpdateDownloadListener(UpdateDownloadListener updateDownloadListener) {
            this.updateDownloadListener = updateDownloadListener;
            return this;
        }

        public Builder setUpdateForceBackListener(UpdateForceBackListener updateForceBackListener) {
            this.updateForceBackListener = updateForceBackListener;
            return this;
        }

        public Builder setBgColor(String bgColor) {
            this.bgColor = bgColor;
            return this;
        }

        /**
         * Throws IllegalArgumentException when updateListener is null or fileName is null or
         * empty. The other values may stay unset, including updateDownloadListener, which the
         * manager checks before each call.
         */
        public UpdateConfig build() {
            if (updateListener == null) {
                throw new IllegalArgumentException("updateListener must not be empty!");
            }
            if (TextUtils.isEmpty(fileName)) {
                throw new IllegalArgumentException("fileName must not be empty!");
            }
            return new UpdateConfig(selfDownload, selfShowDialog, selfInstall, sLayout, width, height, bgColor, fileName, updateListener, updateDownloadListener, updateForceBackListener);
        }

    }

}
