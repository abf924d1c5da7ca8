/*
 * Second response envelope: a success flag, message, code and typed result. getJsonObject parses
 * JSON with the shared Gson and a runtime-built type, so result is filled as the given class.
 */
package dradelor.sdk.core.entity;

import reflect.ParameterizedTypeImpl;

import dradelor.sdk.core.internal.EsContext;

public class NewBaseEntity<T> {

    public boolean success;
    public String message;
    public int code;

    public T result;

    public static <T> NewBaseEntity<T> getJsonObject(String jsonStr, Class<T> clz) {
        return EsContext.get().getGson().fromJson(jsonStr, new ParameterizedTypeImpl(NewBaseEntity.class, new Class[]{clz}));
    }

    @Override
    public String toString() {
        return "Entity{" +
                "success=" + success +
                ", message='" + message + '\'' +
                ", code=" + code +
                ", result=" + result +
                '}';
    }
}
