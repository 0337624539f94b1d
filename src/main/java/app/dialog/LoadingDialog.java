/*
 * Non-cancelable loading dialog with a transparent window, its own show and hide animation style
 * and the common loading layout; the empty onBackPressed also keeps the back key from closing it.
 */
package app.dialog;

import android.content.Context;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.os.Bundle;
import android.view.Window;
import android.view.WindowManager;
import android.widget.ImageView;

import androidx.annotation.Nullable;
import androidx.appcompat.app.AppCompatDialog;

import com.brimerix.sybeTia.R;

public class LoadingDialog extends AppCompatDialog {

    public LoadingDialog(Context context) {
        super(context);
    }

    @Override
    public void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        // Set a transparent background
        Window window = getWindow();
        window.setBackgroundDrawable(new ColorDrawable(Color.TRANSPARENT));

        // Set the window animation
        WindowManager.LayoutParams lp = window.getAttributes();
        // Window animations apply when the dialog's window appears and goes away.
        lp.windowAnimations = R.style.stAniLoadingDevice;

        setContentView(R.layout.popup_common_loading);
        setCancelable(false);

        final ImageView iv_loading = (ImageView) findViewById(R.id.iv_device_loading_oval);
    }

    public void onBackPressed() {

    }
}
