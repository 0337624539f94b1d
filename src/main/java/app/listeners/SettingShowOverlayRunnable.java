package app.listeners;

import android.view.View;
import android.view.WindowManager;

import com.brimerix.sybeTia.scene.Setting;

// 터치를 막고 진행 표시를 보인 뒤 지연 작업을 예약하는 Runnable
public class SettingShowOverlayRunnable implements Runnable {
    public final Setting setting;

    public SettingShowOverlayRunnable(Setting setting) {
        this.setting = setting;
    }

    @Override
    public void run() {
        // The window ignores touches until SettingHideOverlayRunnable
        // clears it.
        this.setting.getWindow().setFlags(WindowManager.LayoutParams.FLAG_NOT_TOUCHABLE, WindowManager.LayoutParams.FLAG_NOT_TOUCHABLE);
        this.setting.progressBar.setVisibility(View.VISIBLE);
        this.setting.pendingFlag = true;
        this.setting.handler.postDelayed(this.setting.uiUpdater, (long) this.setting.timeoutMillis.intValue());
    }
}
