/*
 * Hosts the AirPlay player view and a loading box, and exposes the live activity through a static
 * instance. onCreate sizes the player to the display's real size and sets its tile count from the
 * stored "device-screen-number" preference (default 1). It then registers for EventBus messages
 * and sends an OnAirMirror "start" event; a SPLIT_SCREEN_CHANGE message re-reads that preference.
 * onPause sends "stop", clears the active flag, notifies the optional PauseCallback and finishes,
 * so each pause ends the activity. onDestroy unregisters and clears instance only if it still
 * points here.
 */
package com.jalrevio.runtime.dlna.activity;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.content.Context;
import android.graphics.Color;
import android.graphics.Point;
import android.os.Bundle;
import android.util.Log;
import android.view.Display;
import android.view.WindowManager;
import android.widget.LinearLayout;

import com.jalrevio.runtime.cast.SharedPreferencesUtil;
import com.jalrevio.runtime.dlna.bean.EventCode;
import com.jalrevio.runtime.dlna.bean.EventMessage;
import com.jalrevio.runtime.dlna.view.VideoViewGroup;
import com.jalrevio.runtime.views.loading.AirPlayLoadView;

import dradelor.sdk.support.args.EsMap;
import dradelor.sdk.support.core.EsProxy;

import org.greenrobot.eventbus.EventBus;
import org.greenrobot.eventbus.Subscribe;

import tv.huan.xiaoyoucast.R;

import util.ViewSyncLock;

public class AirPlayActivity extends Activity {

	// 静态活跃activity
	@SuppressLint("StaticFieldLeak")
	private static AirPlayActivity instance;

	/**
	 * Null before the first onCreate and after the current activity is destroyed, so callers must
	 * check for null.
	 */
	public static AirPlayActivity getInstance() {
		return instance;
	}

	/**
	 * Set true in onCreate and false in onPause and onDestroy; because onPause also finishes, it
	 * turns false at the first pause.
	 */
	private boolean active = false;// 当前activity状态

	private LinearLayout loadViewBox;
	VideoViewGroup playerView;

	public LinearLayout getLoadViewBox() {
		return loadViewBox;
	}

	public VideoViewGroup getPlayerView() {
		return playerView;
	}

	public boolean isActive() {
		return active;
	}

	/**
	 * Only one listener is held, and setCallback replaces any earlier one; it is called from
	 * onPause before finish.
	 */
	private PauseCallback callback;

	public interface PauseCallback {
		void onPaused();
	}

	public void setCallback(PauseCallback callback) {
		this.callback = callback;
	}

	@Override
	public void finish() {
		super.finish();
	}

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_airplay);
		// 窗口背景透明
		getWindow().getDecorView().setBackgroundColor(Color.TRANSPARENT);
		// 全局静态instance变量值是本类
		instance = this;
		// 当前activity状态设置为true
		active = true;
		loadViewBox = findViewById(R.id.llLoadViewBox);
		// 开始loading
		final AirPlayLoadView loadView = findViewById(R.id.loadView);
		loadView.startLoading();
		playerView = findViewById(R.id.vv_player);
		// A value that was never stored gives 1 tile.
		int number = SharedPreferencesUtil.getInt(this, "device-screen-number", 1);
		WindowManager wm = (WindowManager) getSystemService(Context.WINDOW_SERVICE);
		Display display = wm.getDefaultDisplay();
		Point point = new Point();
		// getRealSize reports the full physical size without subtracting system bars, so the
		// player covers the whole panel.
		display.getRealSize(point);
		final int width = point.x;
		final int height = point.y;
		playerView.setContentSize(width, height);
		playerView.setItemNum(number);

		// Unregistered in onDestroy.
		EventBus.getDefault().register(this);

		EsMap map = new EsMap();
		map.pushString("status", "start");
		// Listeners get "start" here and "stop" from onPause, one pair per activity.
		EsProxy.get().sendNativeEventAll("OnAirMirror",map);
	}

	@Override
	protected void onDestroy() {
		Log.i("--==>", "onDestroy");
		// 当前activity状态设置为false
		active = false;
		EventBus.getDefault().unregister(this);
		// 全局静态instance变量设置为空
		if (instance == this) {
			instance = null;
		}
		super.onDestroy();
	}

	@Subscribe
	public void onMessageEvent(EventMessage event){
		// Other codes are ignored, and the count is read from preferences rather than from the
		// event, so the poster must store the new number first.
		if (EventCode.SPLIT_SCREEN_CHANGE == event.getCode()){
			int number = SharedPreferencesUtil.getInt(this, "device-screen-number", 1);
			playerView.setItemNum(number);
		}
	}

	@Override
	protected void onPause() {
		super.onPause();
		Log.i("--==>", "onPause");
		EsMap map = new EsMap();
		map.pushString("status", "stop");
		EsProxy.get().sendNativeEventAll("OnAirMirror",map);

		active = false;
		if (callback != null) {
			callback.onPaused();
		}
		// Because finish runs on every pause, the activity never survives going to the background,
		// and a new one must be started for the next session.
		finish();
	}

	@Override
	protected void onResume() {
		super.onResume();
		Log.i("--==>", "onResume");
		// Releases the shared ViewSyncLock each time the activity comes to the foreground.
		ViewSyncLock.getInstance().release();
	}

	@Override
	protected void onStart() {
		super.onStart();
	}

	@Override
	protected void onStop() {
		super.onStop();
		Log.i("--==>", "onStop");
	}
}
