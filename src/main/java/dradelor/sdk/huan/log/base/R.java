package dradelor.sdk.huan.log.base;

public final class R {
    //prevent construct
    private R() {
    }
}
