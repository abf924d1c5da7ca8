/*
 * Handles the log action by splitting the "alog" entry of the input map on a two-character
 * separator and passing each non-empty piece, in order, to the listener. The constructor requires
 * a listener and tags the action with the log type.
 */
package com.MelvaLor.Apollo.log;

import android.text.TextUtils;

import com.MelvaLor.Apollo.ApolloPlayAction;
import com.MelvaLor.Apollo.MediaPlayer;

import java.util.Map;

/**
 * LogApolloAction is a ApolloAction to deal with action NOTIFY_APOLLO_LOG.
 */
public final class LogApolloAction extends ApolloPlayAction<Map<String, String>, Void> {
    private static final String APOLLO_ACTION_TYPE_LOG = "NOTIFY_APOLLO_LOG";
    private static final String LOG_LINE_SEPARATOR = "^`";
    private final ApolloLogListener mLogListener;

    public LogApolloAction(ApolloLogListener apolloLogListener) {
        super();

        if (apolloLogListener == null) {
            throw new IllegalArgumentException("ApolloLogListener cannot be null");
        }

        mLogListener = apolloLogListener;

        setType(APOLLO_ACTION_TYPE_LOG);
    }

    @Override
    public boolean execute(MediaPlayer target, Map<String, String> input, Void apolloActivityContext) {
        String alogInfo = input.get("alog");

        // A missing or empty "alog" entry reports nothing and returns false. The input map itself
        // must be non-null, or the get call throws.
        if (TextUtils.isEmpty(alogInfo)) {
            return false;
        }

        // several logs may arrive combined in one string, so split them by the separator
        // and report each one.
        int startPos = 0;
        int separatePos;
        while ((separatePos = alogInfo.indexOf(LOG_LINE_SEPARATOR, startPos)) != -1) {
            // A leading separator or two separators in a row give an empty piece, which is
            // skipped.
            if (startPos < separatePos) {
                mLogListener.onLog(alogInfo.substring(startPos, separatePos));
            }

            // Skip the two separator characters. For "a^`b" the separator is at 1, "a" is
            // reported, startPos becomes 3, and "b" is reported after the loop.
            startPos = separatePos + 2;
        }

        // startPos stays 0 only when no separator was found, so the whole string is one log.
        // Otherwise the text after the last separator is reported, unless the string ends with a
        // separator.
        if (startPos == 0) {
            mLogListener.onLog(alogInfo);
        } else if (startPos < alogInfo.length()) {
            mLogListener.onLog(alogInfo.substring(startPos));
        }

        return true;
    }
}
