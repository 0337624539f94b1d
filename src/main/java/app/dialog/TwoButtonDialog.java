/*
 * Two-button dialog whose layout follows its type, 3 for the text layout and 5 for the titled one,
 * chosen in onCreate. The constructor's listener becomes the yes listener. Both buttons call back
 * first and then dismiss, and the back key cannot cancel the dialog.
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

public class TwoButtonDialog extends BaseDialog {
    public Button yesButton;
    public Button noButton;

    public TextView messageView;
    public TextView titleView;

    public DialogInterface.OnClickListener yesListener;
    public DialogInterface.OnClickListener noListener;


    public TwoButtonDialog(Context context, DialogInterface.OnClickListener listener, int type) {
        super(context);
        this.yesListener = listener;
        this.dialogType = type;
    }

    @Override
    public void onCreate( @Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        Window window = getWindow();

        window.setBackgroundDrawable(new ColorDrawable(Color.TRANSPARENT));
        setCancelable(false);
        if(dialogType == 3) {
            setContentView(R.layout.popup_system_d2_text_two_button);
        } else if(dialogType==5){
            setContentView(R.layout.popup_two_auth_two_button);
        }

        yesButton = findViewById(R.id.btn_popup_yes);
        noButton = findViewById(R.id.btn_popup_no);
        messageView = findViewById(R.id.tv_message);
        titleView = findViewById(R.id.tv_title_two_button_popup);

        yesButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // The yes button always reports which 0.
                if(yesListener!=null) yesListener.onClick(TwoButtonDialog.this,0);
                dismiss();
            }
        });

        noButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // The no button reports which -1, to noListener when one is set and otherwise to
                // yesListener, so a single listener can tell the buttons apart by 0 versus -1.
                if(noListener!=null) noListener.onClick(TwoButtonDialog.this,-1);
                else if(yesListener!=null) yesListener.onClick(TwoButtonDialog.this,-1);
                dismiss();
            }
        });
    }
}
