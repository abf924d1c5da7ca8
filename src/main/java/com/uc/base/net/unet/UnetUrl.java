/*
 * Wrapper around a URL string with scheme checks, relative resolution and space encoding. The
 * resolve2 and encodeSpaces methods change this instance in place and return it, so calls can be
 * chained. The Builder turns a null input into an empty string, so getUrl returns null only if a
 * null reaches the private constructor some other way.
 */
package com.uc.base.net.unet;

import android.text.TextUtils;

import java.net.URI;

public class UnetUrl {

    private String url;

    private UnetUrl(String url) {
        this.url = url;
    }

    /**
     * A null argument gives an instance holding "", which is neither absolute nor any of the three
     * schemes.
     */
    public static UnetUrl create(String url) {
        return new Builder().withUrl(url).build();
    }

    public boolean isFtp() {
        return (this.url != null && this.url.length() > 5
                && this.url.substring(0, 6).equalsIgnoreCase("ftp://"));
    }

    public boolean isHttp() {
        return (this.url != null && this.url.length() > 6
                && this.url.substring(0, 7).equalsIgnoreCase("http://"));
    }

    public boolean isHttps() {
        return (this.url != null && this.url.length() > 7
                && this.url.substring(0, 8).equalsIgnoreCase("https://"));
    }

    public boolean isAbsolute() {
        // Only http, https and ftp prefixes count as absolute; any other scheme is treated as
        // relative and gets resolved.
        return this.url != null && this.url.length() != 0 && (isHttp() || isHttps() || isFtp());
    }

    /**
     * If the URL is not absolute, it is resolved against the referer with java.net.URI rules. For
     * example, relative "b" against a referer whose path is "/dir/page" keeps that referer's
     * scheme and host and gets the path "/dir/b".
     */
    public UnetUrl resolve2(String referer) {
        if (isAbsolute()) {
            return this;
        }

        try {
            URI refere = URI.create(referer);
            // If URI.create rejects the referer, or resolution fails, the exception is only
            // printed and the URL keeps its old value.
            this.url = refere.resolve(this.url).toString();
        } catch (Exception e) {
            e.printStackTrace();
        }

        return this;
    }

    /**
     * Null or empty URLs are returned untouched, and text without a space is left alone.
     */
    public UnetUrl encodeSpaces() {

        if (TextUtils.isEmpty(this.url)) {
            return this;
        }

        // 将URL中包含的空格字符换成%20
        if (this.url.contains(" ")) {
            // replaceAll takes a regex, but a single space has no special meaning in one, so each
            // space becomes "%20".
            this.url = this.url.replaceAll(" ", "%20");
        }
        return this;
    }

    public String getUrl() {
        return this.url;
    }

    @Override
    public String toString() {
        return getUrl();
    }



    /**
     * Collects a URL string before construction; it starts as "" so build() without withUrl gives
     * an empty URL.
     */
    public static class Builder {
        private String url = "";

        public UnetUrl build() {
            return new UnetUrl(this.url);
        }

        public Builder withUrl(String url) {
            if (url == null) url = "";
            this.url = url;
            return this;
        }
    }
}
