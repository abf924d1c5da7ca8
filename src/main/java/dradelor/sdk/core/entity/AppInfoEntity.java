package dradelor.sdk.core.entity;

/**
 * Payload of the appinfo call (ApiService.getAppInfo). Nothing in the program reads its fields yet.
 */
public class AppInfoEntity {
}
