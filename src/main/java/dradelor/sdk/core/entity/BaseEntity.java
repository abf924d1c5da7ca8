/*
 * Generic response envelope for server replies: a status code, a message and a typed payload,
 * parsed with the shared Gson instance. Both static helpers build a parameterized type at runtime
 * so that Gson fills data as the given class, either one object or a List of them.
 */
package dradelor.sdk.core.entity;

import reflect.ParameterizedTypeImpl;

import dradelor.sdk.core.internal.EsContext;

import java.lang.reflect.Type;
import java.util.List;

public final class BaseEntity<E> {

    public int code;
    public String msg;
    public E data;


    public static <T> BaseEntity<List<T>> getJsonArray(String jsonStr, Class<T> clz) {
        return EsContext.get().getGson().fromJson(jsonStr, ((Type) new ParameterizedTypeImpl(BaseEntity.class,
                new Type[]{new ParameterizedTypeImpl(List.class, new Class[]{clz})})));
    }

    public static <T> BaseEntity<T> getJsonObject(String jsonStr, Class<T> clz) {
        return EsContext.get().getGson().fromJson(jsonStr, new ParameterizedTypeImpl(BaseEntity.class, new Class[]{clz}));
    }

    public String getMsg() {
        return msg;
    }

    public int getStatusCode() {
        return code;
    }

    public boolean isSuccess() {
        // Only a code of exactly 200 counts as success.
        return code == 200;
    }


    @Override
    public String toString() {
        return "BaseEntity{" +
                "code=" + code +
                ", msg='" + msg + '\'' +
                ", data=" + data +
                '}';
    }
}
