/*
 * Non-focusable, non-clickable view that receives countdown ticks from the ad SDK, keeps the
 * latest seconds values, and turns them into a millisecond duration and position for a player.
 * onUpdate stores each tick and, once the remaining count is one second or less, calls the
 * optional FinishListener. The getters read whatever the last tick stored, so before any tick they
 * all return 0.
 */
package dradelor.sdk.support.ad;

import android.annotation.TargetApi;
import android.content.Context;
import android.os.Build;
import android.util.AttributeSet;
import android.util.Log;
import android.view.View;

import com.talterio.toolkit.utils.log.L;

import tv.scene.extscreenad.opensdk.basecallback.ICountDownListener;

public class CountDownView extends View implements ICountDownListener {
    private int currentSeconds;
    private int durationSeconds;
    private int canExitSeconds;
    private FinishListener listener;

    public CountDownView(Context context) {
        super(context);
        initView();
    }

    public CountDownView(Context context, AttributeSet attrs) {
        super(context, attrs);
        initView();
    }

    public CountDownView(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        initView();
    }

    @TargetApi(Build.VERSION_CODES.LOLLIPOP)
    public CountDownView(Context context, AttributeSet attrs, int defStyleAttr, int defStyleRes) {
        super(context, attrs, defStyleAttr, defStyleRes);
        initView();
    }

    private void initView() {
        // Keeps the view from taking key focus or clicks itself.
        setFocusable(false);
        setClickable(false);
    }

    public long getCanExitTime() {
        // Returns the stored seconds unscaled, unlike the millisecond getters below.
        return canExitSeconds;
    }

    public long getCurrentPosition() {
        try {
            // Elapsed time in ms: a 15 s ad with 5 s left gives 15000 - 5000 = 10000.
            long currentPos = getDuration() - (currentSeconds * 1000);
            if (L.DEBUG) {
                L.logD(getDuration() + "-----广告进度----->>>>>>>>>" + currentPos + "---->>>>" + currentSeconds);
            }
            return currentPos;
        } catch (Throwable e) {
            e.printStackTrace();
        }
        return 0;
    }

    public long getDuration() {
        // The product is computed as int before widening to long, so durations above about 2.1
        // million seconds would overflow.
        return durationSeconds * 1000;
    }

    @Override
    public void onUpdate(int currentSeconds, int durationSeconds, int canExitSeconds) {
        Log.d("CountDownView", "----ADPlayer--广告更新进度---->>>>>>>>>" + currentSeconds + "---->>" + durationSeconds + "---->>>" + canExitSeconds);
        this.currentSeconds = currentSeconds;
        this.durationSeconds = durationSeconds;
        this.canExitSeconds = canExitSeconds;
        try {
            // Fires on every tick with 1 or fewer seconds left, so the listener can be called more
            // than once; a listener exception is only logged.
            if (listener != null && currentSeconds <= 1) {
                listener.onFinish();
            }
        } catch (Throwable e) {
            e.printStackTrace();
        }
    }

    public void setCountDownListener(FinishListener listener) {
        this.listener = listener;
    }

    public interface FinishListener {
        void onFinish();
    }
}
