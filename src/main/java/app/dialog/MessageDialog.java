/*
 * One-button dialog whose layout follows its type, chosen in onCreate; the button calls the
 * listener with which 0 and then dismisses. Neither the back key nor an outside tap cancels it.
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
import android.widget.TextView;

import androidx.annotation.Nullable;

import com.brimerix.sybeTia.R;

public class MessageDialog extends BaseDialog {
    public Button confirmButton;
    public TextView messageView;

    public TextView titleView;

    public DialogInterface.OnClickListener listener;

    public MessageDialog(Context context, DialogInterface.OnClickListener listener, int type) {
        super(context);
        this.listener = listener;
        this.dialogType = type;
    }


    @Override
    public void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        Window window = getWindow();

        window.setBackgroundDrawable(new ColorDrawable(Color.TRANSPARENT));
        setCancelable(false);
        // The shared error type wins over the numbered cases. Types 6 and 4 share the titled
        // layout and 2 is the text layout; DialogHelper uses 2 and 4.
        if(dialogType == errorType) {
            setContentView(R.layout.popup_system_setting_error);
        } else if(dialogType==1){
            setContentView(R.layout.popup_system_d2_img_one_button);
        } else if(dialogType==6 || dialogType == 4){
            setContentView(R.layout.popup_two_auth_one_button);
        } else if(dialogType==2){
            setContentView(R.layout.popup_system_d2_text_one_button);
        }

        confirmButton = findViewById(R.id.btn_popup_yes);
        messageView = findViewById(R.id.tv_message);
        // Looked up in whichever layout was set; callers null-check these before setting text.
        titleView = findViewById(R.id.tv_title_one_button_popup);
        confirmButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                if(listener!=null) listener.onClick(MessageDialog.this,0);
                dismiss();
            }
        });
    }
}
