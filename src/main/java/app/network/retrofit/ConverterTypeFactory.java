/*
 * Base for Retrofit converter factories that decide from annotations whether to supply a
 * converter. findConverterType returns the value of the first ConverterType annotation, or -1 when
 * there is none. hasEncodeFlag reports whether the first Headers annotation contains an entry
 * exactly equal to the flag.
 */
package app.network.retrofit;

import io.github.obdania.network.retrofit.ConverterType;

import java.lang.annotation.Annotation;

import retrofit2.Converter;
import retrofit2.http.Headers;

public class ConverterTypeFactory extends Converter.Factory {
	protected int findConverterType(Annotation[] annotations) {
		int converterType = -1;
		for (Annotation annotation : annotations) {
			if (annotation instanceof ConverterType) {
				converterType = ((ConverterType) annotation).value();
				break;
			}
		}
		return converterType;
	}

	protected boolean hasEncodeFlag(Annotation[] annotations, String flag) {
		for (Annotation annotation : annotations) {
			if (!(annotation instanceof Headers)) {
				continue;
			}
			String[] values = ((Headers) annotation).value();
			if (values != null) {
				for (String value : values) {
					if (value.equals(flag)) {
						return true;
					}
				}
			}
			// Only the first Headers annotation is examined; a flag in a later one is not found.
			break;
		}
		return false;
	}
}
