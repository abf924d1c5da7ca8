package tv.huan.appdist_sdk;

/**
 * Stand-in for the init of the app-distribution SDK (an outside SDK that is not here). CONFIG
 * holds the SDK's settings once its init has run; nothing in this build runs it, so it stays null.
 */
public class ApplicationInit {

    public static DistConfig CONFIG;
}
