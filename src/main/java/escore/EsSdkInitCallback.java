package escore;

/**
 * What the app hears of the ES SDK's init (sdk.EsSdkInitializer): its start, then either success
 * or failure with an error code.
 */
public interface EsSdkInitCallback {

    void onInitStart();

    void onDradeLorInitSuccess();

    void onSdkInitFailed(int errorCode);
}
