/*
 * Turns any Throwable into an HttpException. Null gives a generic -2 error and an IOException goes
 * through HttpException.wrap. Anything else, or a wrap that returns null, becomes -2 carrying the
 * message or, when there is none, the class name.
 */
package com.uc.base.net.unet.fallback;

import com.uc.base.net.unet.HttpException;

import java.io.IOException;

public class ErrorConverter {

    public static HttpException toNetError(Throwable throwable){
        HttpException exception = null;
        if (throwable == null){
            exception = new HttpException(-2, "unknown", null);
            return exception;
        }
        if (throwable instanceof IOException){
            exception = HttpException.wrap((IOException) throwable);
        }
        if (exception == null){
            String errorString = throwable.getMessage();
            if (errorString == null){
                errorString = "unknown :" + throwable.getClass().getName();
            }
            exception = new HttpException(-2, errorString, throwable);
        }
        return exception;
    }
}
