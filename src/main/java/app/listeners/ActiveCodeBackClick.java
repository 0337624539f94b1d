/*
 * Click listener that routes a tap to ActiveCode.onBackPressed, so the view acts like the back
 * key.
 */
package app.listeners;

import android.view.View;

import com.brimerix.sybeTia.scene.ActiveCode;

public class ActiveCodeBackClick implements View.OnClickListener {

    public final ActiveCode code;

    public ActiveCodeBackClick(ActiveCode code) {
        this.code = code;
    }

    @Override
    public void onClick(View v) {
        code.onBackPressed();
    }
}
