/*
 * Hosts the mirroring surface and publishes it to other code through two static volatile fields.
 * surfaceCreated marks the surface ready and sends a play broadcast, and surfaceDestroyed clears
 * the flag. Back sends a disconnect broadcast before closing, while a finish broadcast closes the
 * screen without one. onDestroy resets the statics only if they still point at this instance's
 * view, so a newer instance's surface is left alone.
 */
package com.jalrevio.runtime.dlna.cast;

import android.app.Activity;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.Build;
import android.os.Bundle;
import android.view.SurfaceHolder;

import com.huawei.castpluskit.HiSightSurfaceView;
import com.jalrevio.runtime.dlna.bean.HuaWeiCastConfig;

import tv.huan.xiaoyoucast.R;

/**
 * Full-screen surface for Cast+ mirroring. The cast code reads the surface from the static fields
 * once surfaceReady is set; that moment is also broadcast as the play action. Back ends the
 * session; the sink's finish broadcast closes the screen.
 */
public class PlayActivity extends Activity implements SurfaceHolder.Callback {

    /**
     * Volatile, so values written on the UI thread are seen by threads that read them outside it.
     */
    public static volatile boolean surfaceReady;
    public static volatile HiSightSurfaceView surfaceView;

    private final BroadcastReceiver finishReceiver = new BroadcastReceiver() {
        @Override
        public void onReceive(Context context, Intent intent) {
            finish();
        }
    };

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_play);
        // The static field is set before the callback is added, so it already refers to this view
        // when surfaceCreated fires.
        surfaceView = findViewById(R.id.HiSightSurfaceView);
        surfaceView.getHolder().addCallback(this);
        IntentFilter filter = new IntentFilter(HuaWeiCastConfig.BROADCAST_ACTION_FINISH_PLAY_ACTIVITY);
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.TIRAMISU) {
            registerReceiver(finishReceiver, filter, Context.RECEIVER_NOT_EXPORTED);
        } else {
            registerReceiver(finishReceiver, filter);
        }
    }

    @Override
    public void surfaceCreated(SurfaceHolder holder) {
        // The flag is raised before the play broadcast, so a receiver that checks it on arrival
        // finds it true.
        surfaceReady = true;
        sendBroadcast(new Intent(HuaWeiCastConfig.BROADCAST_ACTION_PLAY).setPackage(getPackageName()));
    }

    @Override
    public void surfaceChanged(SurfaceHolder holder, int format, int width, int height) {
    }

    @Override
    public void surfaceDestroyed(SurfaceHolder holder) {
        // Only the flag drops here. The view reference stays until onDestroy.
        surfaceReady = false;
    }

    @Override
    public void onBackPressed() {
        // The disconnect goes out before super finishes the activity. The finish broadcast is
        // handled separately and sends no disconnect.
        sendBroadcast(new Intent(HuaWeiCastConfig.BROADCAST_ACTION_DISCONNECT).setPackage(getPackageName()));
        super.onBackPressed();
    }

    @Override
    protected void onDestroy() {
        unregisterReceiver(finishReceiver);
        // If another PlayActivity has been created since, the static view belongs to it. Comparing
        // the view's context with this activity keeps that newer state intact.
        if (surfaceView != null && surfaceView.getContext() == this) {
            surfaceReady = false;
            surfaceView = null;
        }
        super.onDestroy();
    }
}
