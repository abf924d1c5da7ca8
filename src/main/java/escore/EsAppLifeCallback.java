package escore;

/**
 * Told when an ES app, named by its package, starts running and when it is finished.
 */
public interface EsAppLifeCallback {

    void onEsAppOpen(String appPackage);

    void onEsAppClose(String appPackage);
}
