/*
 * Intent action strings under the "castplus.intent.action." prefix plus numeric optimization tags.
 * The actions cover pause and play, network quality, closing the play and PIN screens, allowing a
 * connection once or always, rejecting one, discoverability, auth mode, disconnect and landscape
 * or portrait orientation.
 */
package com.jalrevio.runtime.dlna.bean;

public class HuaWeiCastConfig {
    public static final String BROADCAST_ACTION_PAUSE = "castplus.intent.action.pause";
    public static final String BROADCAST_ACTION_PLAY = "castplus.intent.action.play";
    public static final String BROADCAST_ACTION_NETWORK_QUALITY = "castplus.intent.action.networkquality";
    public static final String BROADCAST_ACTION_FINISH_PLAY_ACTIVITY = "castplus.intent.action.finishplayactivity";
    public static final String BROADCAST_ACTION_FINISH_PIN_ACTIVITY = "castplus.intent.action.finishpinactivity";
    public static final String BROADCAST_ACTION_ALLOW_CONNECTION_ONCE = "castplus.intent.action.allowconnection.once";
    public static final String BROADCAST_ACTION_ALLOW_CONNECTION_ALWAYS = "castplus.intent.action.allowconnection.always";
    public static final String BROADCAST_ACTION_REJECT_CONNECTION = "castplus.intent.action.rejectconnection";
    public static final String BROADCAST_ACTION_SET_DISCOVERABLE = "castplus.intent.action.setdiscoverable";
    public static final String BROADCAST_ACTION_SET_AUTH_MODE = "castplus.intent.action.setauthmode";
    public static final String BROADCAST_ACTION_DISCONNECT = "castplus.intent.action.disconnect";
    public static final String BROADCAST_ACTION_LANDSCAPE = "castplus.intent.action.landscape";
    public static final String BROADCAST_ACTION_PORTRAIT = "castplus.intent.action.portrait";
    /**
     * The tags are distinct powers of two (1, 2, 4, 8, 16), so they can be OR-ed into one mask and
     * tested with AND; for example 2 | 16 = 18 marks both integer and string media format.
     */
    public static final int OPTIMIZATION_TAG_CODEC_CONFIGURE_FLAG = 1;
    public static final int OPTIMIZATION_TAG_MEDIA_FORMAT_INTEGER = 2;
    public static final int OPTIMIZATION_TAG_MEDIA_FORMAT_FLOAT = 4;
    public static final int OPTIMIZATION_TAG_MEDIA_FORMAT_LONG = 8;
    public static final int OPTIMIZATION_TAG_MEDIA_FORMAT_STRING = 16;
}
