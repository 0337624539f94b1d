/*
 * Dialog base holding a per-dialog type code and one error type shared by every dialog.
 */
package app.dialog;

import android.content.Context;

import androidx.appcompat.app.AppCompatDialog;

public class BaseDialog extends AppCompatDialog {

    public static int errorType;

    public int dialogType;

    public BaseDialog(Context context) {
        super(context);
    }
}
