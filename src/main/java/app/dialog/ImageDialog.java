/*
 * One-button dialog whose layout is picked in onCreate from its type; tapping the confirm button
 * calls the listener with which 0 and then dismisses.
 */
package app.dialog;

import android.content.Context;
import android.content.DialogInterface;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.os.Bundle;
import android.view.View;
import android.view.Window;
import android.widget.Button;

import androidx.annotation.Nullable;

import com.brimerix.sybeTia.R;

public class ImageDialog extends BaseDialog {
    public Button confirmButton;

    public DialogInterface.OnClickListener listener;

    public ImageDialog(Context context, DialogInterface.OnClickListener listener, int type) {
        super(context);
        this.listener = listener;
        this.dialogType = type;
    }

    @Override
    public void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        Window window = getWindow();

        // Clears the default window background so only the layout is drawn.
        window.setBackgroundDrawable(new ColorDrawable(Color.TRANSPARENT));

        // The shared error type is checked first, so a type equal to it gets the error layout even
        // when that value is 1.
        if(dialogType == errorType) {
            setContentView(R.layout.popup_system_setting_error);
        } else if(dialogType==1){
            setContentView(R.layout.popup_system_d2_img_one_button);
        }

        confirmButton = findViewById(R.id.btn_popup_yes);
        confirmButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                if(listener!=null) listener.onClick(ImageDialog.this,0);
                dismiss();
            }
        });
    }
}
