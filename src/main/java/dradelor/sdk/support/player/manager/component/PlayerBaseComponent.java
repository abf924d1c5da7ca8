package dradelor.sdk.support.player.manager.component;

import android.content.Context;

import java.util.Map;

import dradelor.sdk.core.internal.PluginContextHub;
import dradelor.sdk.support.EsPromise;
import dradelor.sdk.support.args.EsArray;
import dradelor.sdk.support.args.EsMap;
import dradelor.sdk.support.component.IEsComponent;
import dradelor.sdk.support.core.EsProxy;
import dradelor.sdk.support.player.manager.base.PlayerBaseView;
import dradelor.sdk.support.player.manager.model.MediaModel;
import dradelor.sdk.support.player.manager.player.BasePlayer;
import dradelor.sdk.support.player.manager.player.PlayerCallback;
import dradelor.sdk.support.player.manager.player.PlayerError;
import dradelor.sdk.support.player.manager.player.PlayerEvent;
import dradelor.sdk.support.player.manager.volume.IVolume;

/**
 * A JS view component that shows a player. A subclass makes the player; this component puts it in
 * the view, runs the player functions every player has, and sends what the player reports to JS as
 * events: onPlayerStatusChanged {playerType, status, data...}, onPlayerError {playerType,
 * errorCode, errorMessage} and onPlayerVolumeChanged {leftVolume, rightVolume}.
 */
public abstract class PlayerBaseComponent implements IEsComponent<PlayerBaseView> {

    public static final String EVENT_STATUS_CHANGED = "onPlayerStatusChanged";
    public static final String EVENT_ERROR = "onPlayerError";
    public static final String EVENT_VOLUME_CHANGED = "onPlayerVolumeChanged";

    /**
     * Makes the player of a new view; it may set it on the view itself.
     */
    protected abstract BasePlayer createPlayer(Context context, PlayerBaseView view);

    @Override
    public PlayerBaseView createView(Context context, EsMap initProps) {
        PlayerBaseView view = new PlayerBaseView(context);
        BasePlayer player = createPlayer(context, view);
        if (view.getPlayer() != player) {
            view.setPlayer(player);
        }
        player.registerPlayerCallback(new JsEventSender());
        return view;
    }

    /**
     * The functions every player has: pause, resume, stop, release, setPlayerSize [w, h],
     * changeToFullScreen [full], getDuration and getCurrentPosition (resolve ms). Other names do
     * nothing.
     */
    @Override
    public void dispatchFunction(PlayerBaseView view, String functionName, EsArray params, EsPromise promise) {
        BasePlayer player = view == null ? null : view.getPlayer();
        if (player == null) {
            return;
        }
        switch (functionName) {
            case "pause":
                player.pause();
                break;
            case "resume":
                player.resume();
                break;
            case "stop":
                player.stop();
                break;
            case "release":
                player.release();
                break;
            case "setPlayerSize":
                player.setPlayerSize(params.getInt(0), params.getInt(1));
                break;
            case "changeToFullScreen":
                player.changeToFullScreen(params.getBoolean(0));
                break;
            case "getDuration":
                promise.resolve(player.getDuration());
                break;
            case "getCurrentPosition":
                promise.resolve(player.getCurrentPosition());
                break;
            default:
                break;
        }
    }

    @Override
    public void destroy(PlayerBaseView view) {
        if (view.getPlayer() != null) {
            view.getPlayer().release();
        }
    }

    /**
     * The package of the loaded plugin that holds the class, tried from the class's package up
     * through its parents; null when no loaded plugin has it (the class is the app's own).
     */
    public static String getPluginPackage(String className) {
        String name = className;
        for (int dot = name.lastIndexOf('.'); dot > 0; dot = name.lastIndexOf('.')) {
            name = name.substring(0, dot);
            if (PluginContextHub.getInstance().getContext(name) != null) {
                return name;
            }
        }
        return null;
    }

    private final class JsEventSender implements PlayerCallback {

        @Override
        public void onPlayerEvent(PlayerEvent event) {
            EsMap params = new EsMap();
            params.pushString("playerType", String.valueOf(event.playerType));
            params.pushString("status", String.valueOf(event.status));
            for (Map.Entry<String, Object> entry : event.getData().entrySet()) {
                Object value = entry.getValue();
                if (value instanceof MediaModel) {
                    value = ((MediaModel) value).getId();
                } else if (value != null && !(value instanceof Number || value instanceof Boolean)) {
                    value = String.valueOf(value);
                }
                params.pushObject(entry.getKey(), value);
            }
            EsProxy.get().sendNativeEventTraceable(PlayerBaseComponent.this, EVENT_STATUS_CHANGED, params);
        }

        @Override
        public void onPlayerError(PlayerError error) {
            EsMap params = new EsMap();
            params.pushString("playerType", String.valueOf(error.getPlayerType()));
            params.pushInt("errorCode", error.getCode());
            params.pushString("errorMessage", error.getMessage());
            EsProxy.get().sendNativeEventTraceable(PlayerBaseComponent.this, EVENT_ERROR, params);
        }

        @Override
        public void onVolumeChanged(IVolume volume) {
            EsMap params = new EsMap();
            params.pushDouble("leftVolume", volume.getLeftVolume());
            params.pushDouble("rightVolume", volume.getRightVolume());
            EsProxy.get().sendNativeEventTraceable(PlayerBaseComponent.this, EVENT_VOLUME_CHANGED, params);
        }
    }
}
