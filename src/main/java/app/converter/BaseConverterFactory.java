/*
 * Shared helpers that Retrofit converter factories use to decide, per API method, whether to
 * handle body conversion: one reads the int value of a ConverterType annotation, the other checks
 * whether a Headers annotation lists an exact header line.
 */
package app.converter;

import io.github.obdania.network.retrofit.ConverterType;

import java.lang.annotation.Annotation;

import retrofit2.Converter;
import retrofit2.http.Headers;

public class BaseConverterFactory extends Converter.Factory {

    protected int findConverterType(Annotation[] annotations) {
        for (Annotation annotation : annotations) {
            if (annotation instanceof ConverterType) {
                return ((ConverterType) annotation).value();
            }
        }
        // -1 means no ConverterType annotation; subclasses compare against codes such as 1, so -1
        // never selects their converter.
        return -1;
    }

    // only the first @Headers annotation is checked
    protected boolean hasHeader(Annotation[] methodAnnotations, String name) {
        for (Annotation annotation : methodAnnotations) {
            if (annotation instanceof Headers) {
                String[] headers = ((Headers) annotation).value();
                if (headers != null) {
                    for (String h : headers) {
                        // The match is whole-line and case-sensitive: "isEncode:true" matches, but
                        // "isEncode: true" with a space does not.
                        if (h.equals(name)) {
                            return true;
                        }
                    }
                }
                return false;
            }
        }
        return false;
    }
}
