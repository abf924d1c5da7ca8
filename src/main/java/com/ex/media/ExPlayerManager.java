/*
 * Keeps a static registry of ExPlayer objects keyed by integer id and routes callbacks for URL,
 * DLNA, audio, mirror and HDMI-in sessions to each player's event listener. Each callback looks
 * up, creates or removes its player while holding the lock on the players map, then calls the
 * listener outside that lock, often on a WorkerPool thread. A player that is new, or whose created
 * flag is false, is first passed to the session listener as an
 * ExPlayerController.PlayerSessionHandler, and its own listener is read afterwards in the same
 * task. Stop callbacks remove the entry, so later calls for that id find no player and return
 * their defaults. The native methods expose setup and access control such as init, white lists,
 * password and kick-out.
 */
package com.ex.media;

import android.util.Log;

import com.ex.controller.ExPlayerController;
import com.ex.dlna.DlnaService;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.Iterator;
import java.util.Map;

import util.NetworkUtils2;
import util.WorkerPool;

public class ExPlayerManager {
	/**
	 * Shared by every callback; all reads and writes except the one in isRemove happen inside
	 * synchronized (players). Entries are put under getPlayId() and looked up by the id the caller
	 * passes.
	 */
	private static Map<Integer, ExPlayer> players = new HashMap<Integer, ExPlayer>();

	/**
	 * Read without a lock and cast to ExPlayerController.PlayerSessionHandler wherever it is used,
	 * so any other SessionListener implementation fails with ClassCastException at the first new
	 * session.
	 */
	private static ExPlayer.SessionListener sessionListener;

	private static final String TAG = "ExPlayerManager";
	/**
	 * Controls most of the Log.e output; onResumeVideoPlayback and onSetSpeedPlayback log without
	 * checking it.
	 */
	private static boolean debugEnabled = true;

	static int nextPlayerId = 0;

	/**
	 * These methods are declared native, so their library must be loaded before the first call or
	 * the JVM throws UnsatisfiedLinkError.
	 */
	public static native int init(Object rendererStub);

	public static native void unInit();

	public static native void setRepublish();

	public static native int setWhiteListMode(int i);

	public static native int setWhiteList(long ip);

	public static native int removeWhiteList(long ip);

	public static native void forceKeyFrame(int deviceId);

	public static native int native_startWFDSink(String ip,boolean tcp,String p2pIp,String weChatAudioIp,String wechatToken);

	public static native void setPassword(String password);

	public static native void setDeviceName(String deviceName);

	public static native void setLogLevel(int level);

	public static native void kickOut(int deviceId);

	/**
	 * Runs the listener calls that must not block the caller; onDestroy stops it by setting its
	 * stopped flag and interrupting its threads.
	 */
	private static WorkerPool workerPool = new WorkerPool();

	/**
	 * Registers an airplay_url player for an unknown id, or reuses the existing one, and always
	 * returns 0; the listener work is queued instead of run on the calling thread.
	 */
	public static int onStartVideoPlayback(int device_id, final String ip, final String url) {
		if (isisDebug()) {
			Log.e(TAG, "onStartVideoPlayback no mate playerId=" + device_id + "url:" + url);
		}
		ExPlayer player;
		boolean created;
		synchronized (players) {
			player = players.get(device_id);
			if (player == null) {
				player = new ExPlayer(device_id, ip, "model_type_airplay_url");
				players.put(player.getPlayId(), player);
				created = true;
			} else {
				created = false;
			}
		}
		// Only a newly created player is handed to the session listener
		final boolean isNewPlayer = created;
		final ExPlayer currentPlayer = player;
		// The session handler runs before the listener field is read, so a listener that the
		// handler installs on a new player already gets this onStartVideoPlayback.
		workerPool.execute(new Runnable() {
			@Override
			public final void run() {
				if (isNewPlayer) {
					if (sessionListener != null) {
						((ExPlayerController.PlayerSessionHandler) sessionListener).handlePlayer(currentPlayer);
					}
				}
				if (currentPlayer.onEventListener != null) {
					currentPlayer.onEventListener.onStartVideoPlayback(currentPlayer, ip, url, "");
				}
			}
		});
		return 0;
	}

	/**
	 * Classifies the DLNA item, creates or updates the player and decides whether the session
	 * handler must see it again. The agent string tells a URL switch from the same sender apart
	 * from a new one.
	 */
	public static int OnStartVideoPlayback(int device_id, final String ip, final String url, final String dlnaInfo,
			final String agent) {
		if (isisDebug()) {
			Log.e(TAG, "onStartVideoPlayback url::" + url);
			Log.e(TAG, "onStartVideoPlayback agent::" + agent);
		}
		ExPlayer player;
		boolean created;
		String type = "model_type_dlna_url";
		String url2 = url;
		if (url2.contains("127.0.0.1")) {
			url2 = url.replace("127.0.0.1", ip);
		}
		// 检查是否已经存在相同版本的视频，存在则判定为切换Url，不需要重新创建OnCreate回调
		synchronized (players) {
			player = players.get(device_id);
			if (player == null) {
				if (dlnaInfo.isEmpty()) {
					if (url2.contains(".jpg") || url2.contains(".png") || url2.contains(".jpeg")) {
						type = "model_type_dlna_photo";
					} else {
						type = "model_type_dlna_url";
					}
				} else {
					// Photo needs an exact upnp class match, while audio only needs the class to
					// contain object.item.audioItem; anything else, including a longer image class
					// such as object.item.imageItem.photo.x, falls back to the URL type.
					String playType = NetworkUtils2.getUpnpClass(dlnaInfo);
					if (playType.equals("object.item.imageItem.photo") || playType.equals("object.item.imageItem")) {
						type = "model_type_dlna_photo";
					} else if (playType.contains("object.item.audioItem")) {
						type = "model_type_dlna_music";
					} else {
						type = "model_type_dlna_url";
					}
				}
				// A new player always starts with created false, so the queued task below hands it
				// to the session handler.
				player = new ExPlayer(device_id, ip, type);
				player.setAgent(agent);
				player.setCreated(false);
				players.put(player.getPlayId(), player);
			} else {
				// For an existing player the same rules yield a numeric model compared with
				// getModel(): 11 for images, 15 for audio items, 7 otherwise.
				int model = 7;
				if (dlnaInfo.isEmpty()) {
					if (url2.contains(".jpg") || url2.contains(".png") || url2.contains(".jpeg")) {
						model = 11;
					} else {
						model = 7;
					}
				} else {
					String playType = NetworkUtils2.getUpnpClass(dlnaInfo);
					if (playType.equals("object.item.imageItem.photo") || playType.equals("object.item.imageItem")) {
						model = 11;
					} else if (playType.contains("object.item.audioItem")) {
						model = 15;
					} else {
						model = 7;
					}
				}

				// Example: the player holds model 7 and a .png arrives, so model becomes 11 and
				// created is cleared; a second .mp4 from the same agent keeps model 7 and sets
				// created true.
				final boolean modelChanged = player.getModel() != model;
				if (modelChanged) {
					player.setModel(model);
					player.setCreated(false);
				}

				// The same agent as before marks the player as created, so handlePlayer is skipped
				// and only onStartVideoPlayback runs. A created flag that was cleared just above by
				// a model change stays cleared.
				if (player.getAgent().equals(agent)) {
					if (ExPlayerManager.isisDebug()) {
						Log.e(TAG, "同一平台");
					}
					player.setCreated(!modelChanged);
				} else {
					// A different agent leaves the created flag as it was and records the new
					// agent for the next comparison.
					player.setAgent(agent);
				}
			}
			// Play status is set for new and reused players alike before the flag is read.
			player.setPlayStatus(1);
			created = player.isCreated();
		}
		if (ExPlayerManager.isisDebug()) {
			Log.e(TAG, "before oncreate url::" + url2);
		}
		final boolean wasCreated = created;
		final String url22 = url2;
		final ExPlayer currentPlayer = player;
		workerPool.execute(new Runnable() {
			@Override
			public final void run() {
				// The created flag is captured inside the lock, so a later call cannot change
				// whether this task hands the player to the session listener.
				if (!wasCreated && sessionListener != null) {
					if (ExPlayerManager.isisDebug()) {
						Log.e(TAG, "onCreate url::" + url22);
					}
					((ExPlayerController.PlayerSessionHandler) sessionListener).handlePlayer(currentPlayer);
				}
				if (currentPlayer.onEventListener != null) {
					currentPlayer.onEventListener.onStartVideoPlayback(currentPlayer, ip, url22, dlnaInfo);
				}
			}
		});
		return 0;
	}

	/**
	 * Older variant without agent and without loopback rewriting; it otherwise classifies the item
	 * with the same rules as the overload above.
	 */
	public static int onStartVideoPlayback(int device_id, final String ip, final String url, final String dlnaInfo) {
		if (isisDebug()) {
			Log.e(TAG, "onStartVideoPlayback url::" + url);
		}
		ExPlayer player;
		String type = "model_type_dlna_url";
		String url2 = url;
		// 检查是否已经存在相同版本的视频，存在则判定为切换Url，不需要重新创建OnCreate回调
		synchronized (players) {
			player = players.get(device_id);
			if (player == null) {
				if (dlnaInfo.isEmpty()) {
					if (url.contains(".jpg") || url.contains(".png") || url.contains(".jpeg")) {
						type = "model_type_dlna_photo";
					} else {
						type = "model_type_dlna_url";
					}
				} else {
					String playType = NetworkUtils2.getUpnpClass(dlnaInfo);
					if (playType.equals("object.item.imageItem.photo") || playType.equals("object.item.imageItem")) {
						type = "model_type_dlna_photo";
					} else if (playType.contains("object.item.audioItem")) {
						type = "model_type_dlna_music";
					} else {
						type = "model_type_dlna_url";
					}
				}
				player = new ExPlayer(device_id, ip, type);
				player.setCreated(false);
				players.put(player.getPlayId(), player);
			} else {
				int model = 7;
				if (dlnaInfo.isEmpty()) {
					if (url.contains(".jpg") || url.contains(".png") || url.contains(".jpeg")) {
						model = 11;
					} else {
						model = 7;
					}
				} else {
					String playType = NetworkUtils2.getUpnpClass(dlnaInfo);
					if (playType.equals("object.item.imageItem.photo") || playType.equals("object.item.imageItem")) {
						model = 11;
					} else if (playType.contains("object.item.audioItem")) {
						model = 15;
					} else {
						model = 7;
					}
				}

				if (player.getModel() != model) {
					player.setModel(model);
					player.setCreated(false);
				}
				if (url2.contains("http://192.168")) {
					player.setCreated(true);
				}
			}
			player.setPlayStatus(1);
		}
		if (isisDebug()) {
			Log.e(TAG, "before oncreate url::" + url2);
		}
		final String url22 = url2;
		final ExPlayer currentPlayer = player;
		workerPool.execute(new Runnable() {
			@Override
			public final void run() {
				// Unlike the agent overload, this reads the created flag when the task runs. A
				// call that changes the flag before the task starts therefore decides whether the
				// handler runs.
				if (!currentPlayer.isCreated() && sessionListener != null) {
					if (ExPlayerManager.isisDebug()) {
						Log.e(TAG, "onCreate url::" + url22);
					}
					((ExPlayerController.PlayerSessionHandler) sessionListener).handlePlayer(currentPlayer);
				}
				if (currentPlayer.onEventListener != null) {
					currentPlayer.onEventListener.onStartVideoPlayback(currentPlayer, ip, url22, dlnaInfo);
				}
			}
		});
		return 0;
	}

	public static ExPlayer.SessionListener getOnSessionListener() {
		return sessionListener;
	}

	public static void setSessionListener(ExPlayer.SessionListener sessionlistener2) {
		sessionListener = sessionlistener2;
	}

	/**
	 * Removes whatever entry is stored under the player's playId, then kicks the sender out and
	 * notifies the listener on the calling thread.
	 */
	public static void stopExPlayer(ExPlayer player) {
		if (player == null) {
			return;
		}
		if (isisDebug()) {
			Log.e(TAG, "stopExPlayer");
		}
		synchronized (players) {
			players.remove(player.playId);
		}
		// Models 1, 10 and 6 are kicked out through the native kickOut, model 7 through
		// DlnaService; other models get only the stop callback.
		if (player.getModel() == 1 || player.getModel() == 10
				|| player.getModel() == 6) {
			kickOut(player.playId);
		} else if (player.getModel() == 7) {
			DlnaService.KickOut(player.playId);
		}
		if (player.onEventListener != null) {
			player.onEventListener.onStopVideoPlayback(player);
		}
	}

	/**
	 * Sets the pool's stopped flag first, then interrupts each of its threads.
	 */
	public static void onDestroy() {
		workerPool.stopped = true;
		for (int i = 0; i < workerPool.threads.length; ++i) {
			workerPool.threads[i].interrupt();
		}
	}

	/**
	 * The copy and each lookup are taken while holding the lock on the players map.
	 */
	public static void stopAll() {
		// Iterate over a copy, since stopExPlayer removes entries from the map
		ArrayList<Integer> keys;
		synchronized (players) {
			keys = new ArrayList<Integer>(players.keySet());
		}
		Iterator<Integer> iter = keys.iterator();
		while (iter.hasNext()) {
			int key = iter.next();
			ExPlayer player;
			synchronized (players) {
				// The entry may already be gone if another thread stopped it after the copy was
				// taken; stopExPlayer returns at once for null.
				player = players.get(key);
			}
			stopExPlayer(player);
		}
	}

	/**
	 * The player is removed under the lock, so only one caller stops a given player.
	 */
	public static void stopExPlayer(int playId) {
		ExPlayer player;
		synchronized (players) {
			player = players.remove(playId);
		}
		if (player == null) {
			return;
		}
		if (player.getModel() == 1 || player.getModel() == 10
				|| player.getModel() == 6) {
			kickOut(player.playId);
		} else if (player.getModel() == 7) {
			DlnaService.KickOut(player.playId);
		}
		if (player.onEventListener != null) {
			player.onEventListener.onStopVideoPlayback(player);
		}
	}

	/**
	 * Forwards to DlnaService and returns 1 whatever that call does.
	 */
	public static int syncStatus(int soureId, String url) {
		DlnaService.SyncStatus(soureId, url);
		return 1;
	}

	/**
	 * Returns -1 when there is no player or no listener for the id; the same holds for
	 * onGetVideoPositionMSec and onGetVideoPlayerStatus.
	 */
	public static int onGetVideoDurationMSec(int deviceId) {
		ExPlayer player;
		synchronized (players) {
			player = players.get(deviceId);
		}
		if (player != null && player.onEventListener != null) {
			return player.onEventListener.onGetVideoDurationMSec(player);
		}
		return -1;
	}

	public static int onGetVideoPositionMSec(int deviceId) {
		ExPlayer player;
		synchronized (players) {
			player = players.get(deviceId);
		}
		if (player != null && player.onEventListener != null) {
			return player.onEventListener.onGetVideoPositionMSec(player);
		}
		return -1;
	}

	/**
	 * Model 6 gets the position multiplied by 1000, e.g. 90 becomes 90000. Other models keep the
	 * value as passed but first send syncStatus(0, "0") to DlnaService.
	 */
	public static void onSeekVideoBySec(int deviceId, long nPositionSec) {
		ExPlayer player;
		final ExPlayer.EventListener onEventListener;
		synchronized (players) {
			player = players.get(deviceId);
		}
		if (player != null && player.onEventListener != null) {
			onEventListener = player.onEventListener;
			if (player.getModel() == 6)
				nPositionSec *= 1000;
			else
				syncStatus(0x0000, "0");
			onEventListener.onSeekVideoBySec(player, nPositionSec);
		}
	}

	public static int onGetVideoPlayerStatus(int deviceId) {
		ExPlayer player;
		synchronized (players) {
			player = players.get(deviceId);
		}
		if (player != null && player.onEventListener != null) {
			return player.onEventListener.onGetVideoPlayerStatus(player);
		}
		return -1;
	}

	/**
	 * The lookup happens on the calling thread and the callback runs later on a worker. A player
	 * removed in between still receives the resume, because the task keeps its own reference.
	 */
	public static void onResumeVideoPlayback(final int deviceId) {
		Log.e(TAG, "onResumeVideoPlayback playerId=" + deviceId);
		final ExPlayer player;
		synchronized (players) {
			player = players.get(deviceId);
		}
		workerPool.execute(new Runnable() {
			@Override
			public final void run() {
				if (player != null && player.onEventListener != null) {
					Log.e(TAG, "onResumeVideoPlayback1111 playerId=" + deviceId);
					player.onEventListener.onResumeVideoPlayback(player);
				}
			}
		});
	}

	/**
	 * Follows the same pattern as resume: the map is read now and the listener is called later on
	 * a worker thread.
	 */
	public static void onPauseVideoPlayback(int deviceId) {
		final ExPlayer player;
		synchronized (players) {
			player = players.get(deviceId);
		}
		workerPool.execute(new Runnable() {
			@Override
			public final void run() {
				if (player != null && player.onEventListener != null) {
					player.onEventListener.onPauseVideoPlayback(player);
				}
			}
		});
	}

	/**
	 * Removes the player at once, so new lookups miss it, but sends no kick-out, unlike
	 * stopExPlayer; the stop callback is queued.
	 */
	public static void onStopVideoPlayback(final int deviceId) {
		if (isisDebug()) {
			Log.e(TAG, "onStopVideoPlayback playerId11=" + deviceId);
		}
		final ExPlayer player;
		synchronized (players) {
			player = players.remove(deviceId);
		}
		workerPool.execute(new Runnable() {
			@Override
			public final void run() {
				if (player != null && player.onEventListener != null) {
					player.onEventListener.onStopVideoPlayback(player);
				}
			}
		});
	}

	/**
	 * Only registers an airplay_audio player when none exists; no session handler or listener is
	 * called here.
	 */
	public static int onConnectAudioPlayer(int deviceId, String ip, String deviceModel, String deviceName) {
		if (ExPlayerManager.isisDebug()) {
			Log.e(TAG, "onConnectAudioPlayer playerId=" + deviceId + "device_model=" + deviceModel);
		}
		synchronized (players) {
			ExPlayer player = players.get(deviceId);
			if (player == null) {
				player = new ExPlayer(deviceId, ip, "model_type_airplay_audio");
				players.put(player.getPlayId(), player);
			}
		}
		return 0;
	}

	/**
	 * The player stays in the map with created cleared, so the next cover art for this id passes
	 * it to the session handler again.
	 */
	public static void onDisconnectAudioPlayer(int deviceId) {
		if (isisDebug()) {
			Log.e(TAG, "onDisconnectAudioPlayer playerId=" + deviceId);
		}
		final ExPlayer player;
		synchronized (players) {
			player = players.get(deviceId);
			if (player == null)
				return;
			player.setCreated(false);
		}
		if (player.onEventListener != null) {
			player.onEventListener.onDisconnectAudioPlayer(player);
		}
	}

	/**
	 * Behaves like onConnectAudioPlayer: it creates the player if missing and returns 0.
	 */
	public static int onStartAudioPlayer(final int deviceId, String ip, final String deviceModel, String deviceName) {
		if (ExPlayerManager.isisDebug()) {
			Log.e(TAG, "onStartAudioPlayer playerId=" + deviceId);
		}
		synchronized (players) {
			ExPlayer player = players.get(deviceId);
			if (player == null) {
				player = new ExPlayer(deviceId, ip, "model_type_airplay_audio");
				players.put(player.getPlayId(), player);
			}
		}

		return 0;
	}

	/**
	 * Removes the entry and calls onStopAudioPlayer synchronously; an unknown id does nothing.
	 */
	public static void onStopAudioPlayer(int deviceId) {
		final ExPlayer player;

		synchronized (players) {
			player = players.remove(deviceId);
		}

		if (player != null) {
			if (player.onEventListener != null) {
				player.onEventListener.onStopAudioPlayer(player);
			}
		}
		return;
	}

	/**
	 * Synchronized on the class, so both mirror overloads and onStartHdmiInPlayer never overlap.
	 * Any existing player for the id is replaced by a new one that uses deviceModel as its type,
	 * and the old one gets no stop callback.
	 */
	public static synchronized int onStartMirrorPlayer(int deviceId, String ip, String deviceModel, String deviceName) {
		if (ExPlayerManager.isisDebug()) {
			Log.e(TAG, "onStartMirrorPlayer playerId=" + deviceId + ",ip=" + ip + ",device_model=" + deviceModel
					+ ",device_name=" + deviceName);
		}
		ExPlayer player;
		synchronized (players) {
			if (players.get(deviceId) == null) {
				player = new ExPlayer(deviceId, ip, deviceModel);
				players.put(player.getPlayId(), player);
			} else {
				players.remove(deviceId);
				player = new ExPlayer(deviceId, ip, deviceModel);
				players.put(player.getPlayId(), player);
			}
		}
		// Here the handler and the listener run on the calling thread, and the listener gets fixed
		// values 0, 1920 and 1080.
		if (sessionListener != null) {
			((ExPlayerController.PlayerSessionHandler) sessionListener).handlePlayer(player);
		}
		if (player.onEventListener != null) {
			player.onEventListener.onStartMirrorPlayer(player, ip, deviceModel, deviceName, 0, 1920, 1080);
		}
		return 0;
	}

	/**
	 * Does the same replacement as the overload above but queues the callbacks and passes the
	 * given width and height on. The listener receives 0 in the position of the airplay argument.
	 */
	public static synchronized int onStartMirrorPlayer(int deviceId,final String ip,final String deviceModel,final String deviceName,int airplay,final int width,final int height) {
		if (ExPlayerManager.isisDebug()) {
			Log.e(TAG, "onStartMirrorPlayer");
		}
		final ExPlayer player;
		synchronized (players) {
			if (players.get(deviceId) == null) {
				player = new ExPlayer(deviceId, ip, deviceModel);
				players.put(player.getPlayId(), player);
			} else {
				players.remove(deviceId);
				player = new ExPlayer(deviceId, ip, deviceModel);
				players.put(player.getPlayId(), player);
			}
		}
		workerPool.execute(new Runnable() {
			@Override
			public final void run() {
				if (sessionListener != null) {
					((ExPlayerController.PlayerSessionHandler) sessionListener).handlePlayer(player);
				}
				if (player.onEventListener != null) {
					player.onEventListener.onStartMirrorPlayer(player, ip, deviceModel, deviceName, 0,width,height);
				}
			}
		});
		return 0;
	}

	/**
	 * printFps runs once for each frame that reaches a listener; 0 is returned when no player or
	 * listener is found.
	 */
	public static int onMirrorVideoData(int deviceId, byte[] data, int nLen, long pts, int isKeyFrame, int width, int height) {
		//print fps
		ExPlayer player;
		synchronized (players) {
			player = players.get(deviceId);
		}
		int ret = 0;
		if (player != null && player.onEventListener != null) {
			player.printFps();
			ret = player.onEventListener.onMirrorVideoData(player, data, nLen, pts, isKeyFrame, width, height);
		}
		return ret;
	}
	
	public static int onMirrorVideoData(int deviceId, byte[] data, int nLen, long pts) {
		//print fps
		ExPlayer player;
		synchronized (players) {
			player = players.get(deviceId);
		}
		int ret = 0;
		if (player != null && player.onEventListener != null) {
			player.printFps();
			// This overload passes keyframe 0 and a fixed 1920 by 1080 frame size.
			ret = player.onEventListener.onMirrorVideoData(player, data, nLen, pts, 0, 1920, 1080);
		}
		return ret;
	}

	public static int onMirrorAudioData(int deviceId, byte[] data, int nLen, long pts) {
		// Empty buffers return before the map lookup.
		if(nLen == 0)return 0;
		int ret = 0;
		ExPlayer player;
		synchronized (players) {
			player = players.get(deviceId);
		}

		// Audio is forwarded only while the player reports isPlayingAudio; otherwise the result
		// stays 0.
		if (player != null && player.onEventListener != null && player.isPlayingAudio) {
			ret = player.onEventListener.onMirrorAudioData(player, data, nLen, pts);
		}
		return ret;
	}

	public static void onUpdateCursorPosition(int deviceId, int nPosition, int nTotalLength) {
		ExPlayer player;
		synchronized (players) {
			player = players.get(deviceId);
		}
		if (player != null && player.onEventListener != null) {
			player.onEventListener.onUpdateCursorPosition(player, nPosition, nTotalLength);
		}
	}

	public static void onUpdateResolution(int deviceId, int nWidth, int nHeight) {
		ExPlayer player;
		synchronized (players) {
			player = players.get(deviceId);
		}
		if (player != null && player.onEventListener != null) {
			player.onEventListener.onUpdateResolution(player, nWidth, nHeight);
		}
	}

	public static void onRotateMirrorVideo(int deviceId, int rotate) {
		if (isisDebug()) {
			Log.e(TAG, "onRotateMirrorVideo playerId=" + deviceId);
		}
		ExPlayer player;
		synchronized (players) {
			player = players.get(deviceId);
		}
		if (player != null && player.onEventListener != null) {
			// This overload passes a fixed 1920 by 1080 size with the rotation.
			player.onEventListener.onRotateMirrorVideo(player, rotate,1920,1080);
		}
	}

	public static void onRotateMirrorVideo(int deviceId, int rotate, int width, int height) {
		ExPlayer player;
		synchronized (players) {
			player = players.get(deviceId);
		}
		if (player != null && player.onEventListener != null) {
			player.onEventListener.onRotateMirrorVideo(player, rotate, width, height);
		}
	}

	public static void onStopMirrorPlayer(int deviceId) {
		if (isisDebug()) {
			Log.e(TAG, "onStopMirrorPlayer playerId=" + deviceId);
		}
		final ExPlayer[] oldPlayer = new ExPlayer[] { null };
		final ExPlayer player;
		synchronized (players) {
			player = players.remove(deviceId);
			oldPlayer[0] = player;
		}
		// The listener is detached after onStopMirrorPlayer, so code that still holds this player
		// finds no listener. A player without a listener is just dropped from the map.
		if (player != null && player.onEventListener != null) {
			player.onEventListener.onStopMirrorPlayer(player);
			oldPlayer[0].setOnEventListener(null);
			oldPlayer[0] = null;
		}
	}

	public static int onGetAudioDataStatus(int deviceId) {
		ExPlayer player;
		synchronized (players) {
			player = players.get(deviceId);
		}
		if (player != null && player.onEventListener != null) {
			// Reports 1 or 0 from the player's audio flag, but only when a listener is set; every
			// other case gives 0.
			return player.isPlayingAudio() ? 1 : 0;
		}
		return 0;
	}

	public static int onGetVolume(int deviceId) {
		ExPlayer player;
		synchronized (players) {
			player = players.get(deviceId);
		}
		if (player != null && player.onEventListener != null) {
			return player.onEventListener.onGetVolume(player);
		}
		// No player or no listener gives volume 0.
		return 0;
	}

	public static void onSetVolume(int deviceId, int volume) {
		ExPlayer player;
		synchronized (players) {
			player = players.get(deviceId);
		}
		if (player != null && player.onEventListener != null) {
			player.onEventListener.onSetVolume(player, volume);
		}
	}

	public static int onAudioData(int deviceId, byte[] data, int nLen, long pts) {
		ExPlayer player;
		synchronized (players) {
			player = players.get(deviceId);
		}
		int ret = 0;
		if (player != null && player.onEventListener != null) {
			ret = player.onEventListener.onAudioData(player, data, nLen, pts);
		}
		return ret;
	}

	public static void onRefreshCoverArtFromBuffer(int deviceId, byte[] data, int nLen) {
		if (isisDebug()) {
			Log.e(TAG, "onRefreshCoverArtFromBuffer playerId=" + deviceId);
		}
		final ExPlayer player;
		synchronized (players) {
			player = players.get(deviceId);
			// The loop also visits the player itself. If any player with the same IP, this one
			// included, has model 6, the player is marked created and the cover art is not
			// delivered.
			for (ExPlayer exPlayer2 : players.values()) {
				if (player != null && player.getPlayIp().equals(exPlayer2.getPlayIp())) {
					if (6 == exPlayer2.getModel()) {
						player.setCreated(true);
						return;
					}
				}
			}
		}
		// A player not yet created is handed to the session handler and then told that an
		// airplay_audio session started, before the cover art arrives.
		if (null != player && !player.isCreated() && sessionListener != null) {
			((ExPlayerController.PlayerSessionHandler) sessionListener).handlePlayer(player);
			if (player.onEventListener != null) {
				player.onEventListener.onStartAudioPlayer(player, player.getPlayIp(), "model_type_airplay_audio",
						player.getDeviceName());
			}
		}
		if (player != null && player.onEventListener != null) {
			player.onEventListener.onRefreshCoverArtFromBuffer(player, data, nLen);
		}
	}

	public static void onRefreshTrackInfo(int deviceId, String album, String title, String artist) {
		if (isisDebug()) {
			Log.e(TAG, "onRefreshTrackInfo playerId=" + deviceId);
			Log.e(TAG, "onRefreshTrackInfo album=" + album);
			Log.e(TAG, "onRefreshTrackInfo title=" + title);
			Log.e(TAG, "onRefreshTrackInfo artist=" + artist);
		}
		ExPlayer player;
		synchronized (players) {
			player = players.get(deviceId);
		}
		if (player != null && player.onEventListener != null) {
			player.onEventListener.onRefreshTrackInfo(player, album, title, artist);
		}
	}

	public static void onNotifyMirrorAudioCodecInfo(int deviceId, int bitsdep, int channels, int sampleRate) {
		if (isisDebug())
			Log.e(TAG, "onNotifyMirrorAudioCodecInfo no mate playerId=" + deviceId);
		ExPlayer player;
		synchronized (players) {
			player = players.get(deviceId);
		}
		if (player != null && player.onEventListener != null) {
			// Only a depth of 16 changes the stored depth, which is set to 2; other values leave
			// it unchanged. The codec values are stored only when a listener exists.
			if (bitsdep == 16) {
				player.setBitsdep(2);
			}
			player.setChannels(channels);
			player.setSampleRate(sampleRate);
			player.onEventListener.onNotifyMirrorAudioCodecInfo(player, bitsdep, channels, sampleRate);
		}
	}

	public static void onNotifyAudioCodecInfo(int deviceId, int bitsdep, int channels, int sampleRate) {
		if (isisDebug())
			Log.e(TAG, "onNotifyAudioCodecInfo playerId=" + deviceId + "bitsdep:" + bitsdep + "channels:" + channels
					+ "simpleRate::" + sampleRate);
		ExPlayer player;
		synchronized (players) {
			player = players.get(deviceId);
		}
		// Unlike the mirror variant, the codec values are stored even when no listener is set.
		if (player != null) {
			if (bitsdep == 16) {
				player.setBitsdep(2);
			}
			player.setChannels(channels);
			player.setSampleRate(sampleRate);
		}
		if (player != null && player.onEventListener != null) {
			player.onEventListener.onNotifyAudioCodecInfo(player, bitsdep, channels, sampleRate);
		}
	}

	/**
	 * Reuses an existing player, and calls the handler and the listener while still holding both
	 * the class lock and the players lock. The listener's return value becomes the result, and it
	 * receives fixed values 0, 1920 and 1080.
	 */
	public static synchronized int onStartHdmiInPlayer(int deviceId,String ip,String deviceModel,String deviceName,int screProtocol,int width,int height) {
		int ret = 0;
		synchronized (players) {
			ExPlayer player = players.get(deviceId);
			if (player == null) {
				player = new ExPlayer(deviceId, ip, "hdmi_in");
				players.put(player.getPlayId(), player);
			}
			if (sessionListener != null) {
				((ExPlayerController.PlayerSessionHandler) sessionListener).handlePlayer(player);
			}
			if (player.onEventListener != null) {
				ret = player.onEventListener.onStartHdmiInPlayer(player, ip, deviceModel, deviceName, 0,1920,1080);
			}
			return ret;
		}
	}

	public static void onError(int PlayType, int nCode) {
		if (isisDebug()) {
			Log.e(TAG, "onError playerId=" + PlayType + ", status=" + nCode);
		}
		ExPlayer player;

		synchronized (players) {
			// The first parameter serves as the player id for the lookup.
			player = players.get(PlayType);
		}
		// The error is delivered only when both a player and a listener exist for this id.
		if (player != null && player.onEventListener != null) {
			player.onEventListener.onError(player, nCode);
		}
	}

	public static void onProbePlayerAbility(String code, int[] capabilityInfo) {
		// Fills the first two slots with fixed values; the caller's array needs at least two
		// elements or this throws ArrayIndexOutOfBoundsException.
		capabilityInfo[0] = 0x19;
		capabilityInfo[1] = 0x00;
	}

	public static void onSetSpeedPlayback(final int deviceId, final float rate) {
		Log.e(TAG, "onSetSpeedPlayback playerId=" + deviceId);
		final ExPlayer player;
		synchronized (players) {
			player = players.get(deviceId);
		}
		// The rate goes to the listener on a worker thread, using the player found at lookup time.
		workerPool.execute(new Runnable() {
			@Override
			public final void run() {
				if (player != null && player.onEventListener != null) {
					Log.e(TAG, "onSetSpeedPlayback11111 playerId=" + deviceId);
					player.onEventListener.onSetSpeedPlayback(player, rate);
				}
			}
		});
	}

	public static boolean isisDebug() {
		return debugEnabled;
	}

	public static void setisDebug(boolean debug) {
		ExPlayerManager.debugEnabled = debug;
	}

	public static boolean isRemove(int playerId) {
		// Reads the map without taking its lock; the result is true whenever no entry exists for
		// the id.
		return players.get(playerId) == null;
	}
}
