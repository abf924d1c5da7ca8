package unetcore;

import com.uc.base.net.unet.HttpException;

import java.io.IOException;

/**
 * The engine core's name for a request error; it is an {@link HttpException} with the same codes
 * and the same I/O mapping.
 */
public class UnetError extends HttpException {

    public UnetError(int errorCode, String message, Throwable cause) {
        super(errorCode, message, cause);
    }

    /**
     * Null for I/O failures that have no net error code.
     */
    public static UnetError fromIOException(IOException e) {
        HttpException mapped = HttpException.wrap(e);
        return mapped == null ? null : new UnetError(mapped.getErrorCode(), mapped.getMessage(), e);
    }
}
