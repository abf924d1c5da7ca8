/*
 * Unchecked error carrying a numeric code, optional map data and a settable reason code, which
 * getMessage folds into one string.
 */
package dradelor.sdk.support;

import dradelor.sdk.support.args.EsMap;

public class EsException extends RuntimeException {
    private final int code;
    private final EsMap data;
    private int reasonCode;

    public EsException(int code, String msg) {
        this(code, msg, null);
    }

    public EsException(int code, String msg, EsMap data) {
        super(msg);
        this.code = code;
        this.data = data;
    }

    /**
     * The code defaults to -1, and reasonCode stays 0 under every constructor until it is set.
     */
    public EsException(String msg) {
        this(-1, msg);
    }

    public int getCode() {
        return code;
    }

    public EsMap getData() {
        return data;
    }

    public String getErrorMessage() {
        return super.getMessage();
    }

    @Override
    public String getMessage() {
        // For new EsException("x") this gives "code: -1, reasonCode: 0, message: x";
        // getErrorMessage returns just the raw text.
        return "code: " + code + ", reasonCode: " + reasonCode + ", message: " + super.getMessage();
    }

    public int getReasonCode() {
        return reasonCode;
    }

    /**
     * Returns this so the call can be chained onto the constructor inside a throw.
     */
    public EsException setReasonCode(int reasonCode) {
        this.reasonCode = reasonCode;
        return this;
    }
}
