// Stand-in for the Tencent TBS file-reader SDK (a native document engine with an online licence
// check, not served by any registry): the callback type the engine reports through.
package com.tencent.tbs.reader;

/**
 * Engine events: actionType says what happened, args and result carry its data.
 */
public interface ITbsReaderCallback {

    void onCallBackAction(Integer actionType, Object args, Object result);
}
