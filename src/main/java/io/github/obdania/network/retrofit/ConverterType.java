package io.github.obdania.network.retrofit;

import java.lang.annotation.ElementType;
import java.lang.annotation.Retention;
import java.lang.annotation.RetentionPolicy;
import java.lang.annotation.Target;

/**
 * Service interface methods to specify the format of returned data of http api.
 */
@Target(ElementType.METHOD)
@Retention(RetentionPolicy.RUNTIME)
public @interface ConverterType {
    /**
     * Selects which converter format applies to the annotated service method; the meaning of each
     * int is defined by the converter factory.
     */
    int value();
}
