package dradelor.sdk.core.entity;

/**
 * Payload of the tvinit call (ApiService.getTvInit). Nothing in the program reads its fields yet.
 */
public class InitEntity {
}
