package tv.huan.appdist_sdk;

/**
 * Stand-in for the settings of the app-distribution SDK (an outside SDK that is not here): the
 * keys the host app was given and the host's package.
 */
public class DistConfig {

    private final String apiKey;
    private final String secretKey;
    private final String hostPackageName;

    public DistConfig(String apiKey, String secretKey, String hostPackageName) {
        this.apiKey = apiKey;
        this.secretKey = secretKey;
        this.hostPackageName = hostPackageName;
    }

    public String getApiKey() {
        return apiKey;
    }

    public String getSecretKey() {
        return secretKey;
    }

    public String getHostPackageName() {
        return hostPackageName;
    }
}
