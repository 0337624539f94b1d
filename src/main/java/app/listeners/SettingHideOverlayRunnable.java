package app.listeners;

import android.view.View;
import android.view.WindowManager;

import com.brimerix.sybeTia.scene.Setting;

// 터치 차단을 풀고 진행 표시를 숨기는 Runnable
public class SettingHideOverlayRunnable implements Runnable {
    public final Setting setting;

    public SettingHideOverlayRunnable(Setting setting) {
        this.setting = setting;
    }

    @Override
    public void run() {
        // Clears FLAG_NOT_TOUCHABLE, set by SettingShowOverlayRunnable, and resets
        // pendingFlag.
        this.setting.getWindow().clearFlags(WindowManager.LayoutParams.FLAG_NOT_TOUCHABLE);
        this.setting.pendingFlag = false;
        this.setting.progressBar.setVisibility(View.GONE);
    }
}
