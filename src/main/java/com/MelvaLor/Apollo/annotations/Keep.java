package com.MelvaLor.Apollo.annotations;

import java.lang.annotation.Documented;
import java.lang.annotation.Retention;
import java.lang.annotation.RetentionPolicy;

/**
 * Marks a class or member that native code or reflection reaches, so it keeps its name.
 */
@Documented
@Retention(RetentionPolicy.CLASS)
public @interface Keep {
}
