/*
 * Tracks short guard windows after card events in two forms: a global flag that a shared runnable
 * clears three seconds after the latest startGuard call, and per-key flags in guardStates that a
 * single pending GuardTask clears. The registered listeners hear when a window starts and ends.
 * reportCardTimestamp logs a type "2" card event only while no global window is open, then always
 * restarts the window, so repeat reports within three seconds are not logged. Ending a window that
 * was open triggers a log upload.
 */
package app.card;

import android.os.Handler;
import android.os.Looper;

import app.card.packet.FileLogger;
import app.card.packet.ServerTimeSync;
import app.card.packet.StringUtils;
import app.logupload.AppLogger;

import com.belrevo.android.libsupremaac.nfc.AcNFCService;

import java.util.HashMap;

public class CardGuard {
	/**
	 * Volatile because it is set on the caller's thread and cleared on the main looper by
	 * releaseRunnable.
	 */
	public static volatile boolean guarding = false;
	private static final Handler guardHandler = new Handler(Looper.getMainLooper());
	public static GuardListener primaryListener = null;
	public static GuardListener secondaryListener = null;
	/**
	 * A key counts as guarded only while mapped to true; keys never scheduled read as unguarded.
	 */
	public static HashMap<String, Boolean> guardStates = new HashMap<String, Boolean>();

	public interface GuardListener {
		void onStarted();
		void onReleased();
	}

	public class GuardTask implements Runnable {
		public String key;
		public GuardTask(String k) { this.key = k; }
		@Override public void run() {
			FileLogger.logVerbose(getTag(), "call releaseGuard");
			CardGuard.getInstance().cancelRelease(key);
		}
	}

	public static String getTag() {
		return "h";
	}

	/**
	 * Holds at most one pending per-key release, whichever key was scheduled last.
	 */
	public GuardTask pendingRelease = null;
	public Handler handler = null;
	public static boolean isGuarded(String k) {
		if (guardStates.containsKey(k)) {
			return guardStates.get(k);
		}
		return false;
	}
	public static CardGuard instance;
	public static CardGuard getInstance() {
		if (null == instance) {
			instance = new CardGuard();
		}
		return instance;
	}

	/**
	 * Runs on the main looper and uploads only if the guard was still set, so a later run only
	 * re-notifies listeners. Secondary hears before primary here, the reverse of the start order.
	 */
	public static Runnable releaseRunnable = new Runnable() {
		@Override
		public void run() {
			FileLogger.logVerbose(getTag(), "call releaseGuard");
			CardGuard.getInstance();
			if (guarding) {
				AppLogger log = AppLogger.getInstance();
				AcNFCService.getInstance();
				log.addDeviceInfo(AcNFCService.attributes);
				AppLogger.getInstance().triggerUpload();
			}
			guarding = false;
			if (null != secondaryListener) {
				secondaryListener.onReleased();
			}
			if (null != primaryListener) {
				primaryListener.onReleased();
			}
		}
	};

	/**
	 * 启动守护 3s后解除
	 */
	public void startGuard(){
		// Set before the thread starts, so a report made right after this call already sees the
		// guard.
		guarding = true;
		new Thread(new Runnable() {
			@Override
			public void run() {
				FileLogger.logVerbose("c.h.a.a.h", "call startGuard");
				Handler handler = guardHandler;
				// Removing then reposting restarts the timer: calls at 0 ms and 2000 ms release
				// once, at 5000 ms.
				synchronized (guardHandler) {
					handler.removeCallbacks(releaseRunnable);
					handler.postDelayed(releaseRunnable, 3000L);
				}
				if (null != primaryListener) {
					primaryListener.onStarted();
				}
				if (null != secondaryListener) {
					secondaryListener.onStarted();
				}
			}
		}).start();
	}

	/**
	 * A new schedule cancels the previous task even for another key: scheduling "A" then "B" runs
	 * only B's release, and "A" stays true until cancelled directly.
	 */
	public void scheduleRelease(long delayMillis, String key) {
		guardStates.put(key, true);
		if (null != primaryListener) {
			primaryListener.onStarted();
		}
		// Created on the main looper, so releases run on the main thread.
		if (handler == null) handler = new Handler(Looper.getMainLooper());
		if (pendingRelease != null) {
			handler.removeCallbacks(pendingRelease);
			pendingRelease = null;
		}
		pendingRelease = new GuardTask(key) {
			@Override
			public void run() {
				FileLogger.logVerbose(getTag(), "call releaseGuard");
				CardGuard.getInstance().cancelRelease(key);
			}
		};
		handler.postDelayed(pendingRelease, delayMillis);
	}

	/**
	 * 解除守护
	 */
	public void cancelRelease(String key){
		// Uploads only while the key is guarded, so a repeated cancel does not upload again.
		if (isGuarded(key)) {
			AppLogger.getInstance().triggerUpload();
		}
		if (handler != null && pendingRelease != null) {
			handler.removeCallbacks(pendingRelease);
			pendingRelease = null;
		}
		guardStates.put(key, false);
		if (null != primaryListener) {
			primaryListener.onReleased();
		}
	}
	public void setPrimaryListener(GuardListener l) {
		primaryListener = l;
	}
	public void setSecondaryListener(GuardListener l) {
		secondaryListener = l;
	}

	/**
	 * Unlike reportCardTimestamp, ignores the guard and does not start one.
	 */
	public void reportCardEvent(String cardId, String deviceType, String deviceSerial) {
		try {
			String lastCard = CardRepository.getInstance().lastUsedCard;
			// An empty record array or a null value throws, and the catch below logs it.
			String cardType = StringUtils.asString(CardRepository.getInstance().loadRecordListKind1(lastCard)[0].get("cardType"));
			if ("2".equals(cardType)) {
				AppLogger log = AppLogger.getInstance();
				log.requestUploadLogs();
				ServerTimeSync sync = ServerTimeSync.getInstance();
				long serverTime = sync.getServerTimeMillis();
				log.addParam("cardId", cardId);
				log.addParam("timestamp", Long.valueOf(serverTime));
				log.addParam("deviceType", deviceType);
				log.addParam("deviceSerial", deviceSerial);
				log.addErrorCode(820);
			}
		} catch (Exception ex) {
			FileLogger.logInfo("h", ex.toString());
		}
	}

	public long reportCardTimestamp(String cardId, String deviceType, String deviceSerial) {
		// Stays zero when nothing is logged: guarded, another card type, or a failure.
		long serverTime = 0;
		try {
			String lastCard = CardRepository.getInstance().lastUsedCard;
			String cardType = StringUtils.asString(CardRepository.getInstance().loadRecordListKind1(lastCard)[0].get("cardType"));
			if (!guarding) {
				if ("2".equals(cardType)) {
					AppLogger log = AppLogger.getInstance();
					log.requestUploadLogs();
					ServerTimeSync sync = ServerTimeSync.getInstance();
					serverTime = sync.getServerTimeMillis();
					log.addParam("cardId", cardId);
					log.addParam("timestamp", Long.valueOf(serverTime));
					log.addParam("deviceType", deviceType);
					log.addParam("deviceSerial", deviceSerial);
					log.addErrorCode(820);
				}
			}
		} catch (Exception ex) {
			FileLogger.logInfo("h", ex.toString());
		} finally {
			// Runs on every path, so each call extends the window: calls at 0, 1000 and 2500 ms
			// log only the first and release at 5500 ms.
			startGuard();
		}
		return serverTime;
	}
}
