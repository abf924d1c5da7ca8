package dradelor.sdk.support.player.manager.base;

import android.content.Context;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;

import dradelor.sdk.support.component.IEsComponentView;
import dradelor.sdk.support.player.manager.player.BasePlayer;

/**
 * The view a player component puts on a JS page: it holds the player and shows the player's view.
 */
public class PlayerBaseView extends FrameLayout implements IEsComponentView {

    private BasePlayer player;

    public PlayerBaseView(Context context) {
        super(context);
    }

    public BasePlayer getPlayer() {
        return player;
    }

    /**
     * Replaces the player's view shown here by the new player's.
     */
    public void setPlayer(BasePlayer player) {
        if (this.player != null && this.player.getPlayerView() != null) {
            removeView(this.player.getPlayerView());
        }
        this.player = player;
        View playerView = player == null ? null : player.getPlayerView();
        if (playerView != null) {
            if (playerView.getParent() instanceof ViewGroup) {
                ((ViewGroup) playerView.getParent()).removeView(playerView);
            }
            addView(playerView, new LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.MATCH_PARENT));
        }
    }
}
