package com.alibaba.mbg.unet;

import java.lang.annotation.Documented;
import java.lang.annotation.Retention;
import java.lang.annotation.RetentionPolicy;

/**
 * Marks a type as part of the SDK's public surface (kept by name, e.g. for the native side).
 */
@Documented
@Retention(RetentionPolicy.CLASS)
public @interface Api {
}
