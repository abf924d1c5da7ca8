/*
 * Names a plugin and exposes its options as a map.
 */
package dradelor.sdk.support;

import dradelor.sdk.support.args.EsMap;

public interface EsPluginInfo {

    String getName();

    EsMap getOptions();
}
