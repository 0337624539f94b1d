/*
 * Builds a square profile cell, a quarter of the screen wide, showing a default avatar, the user's
 * name and a row of badge icons. The icons list holds badge codes, and updateIcons draws whatever
 * codes it holds at the time of the call.
 */
package app.badge;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.annotation.Nullable;

import com.brimerix.sybeTia.R;

import java.util.ArrayList;

public class UserCell {
    public BadgeUser user;
    public View view;
    public ArrayList<String> icons;
    public ImageView avatar;
    public TextView nameView;
    public LinearLayout iconContainer;


    public UserCell(BadgeUser user, LayoutInflater inflater, @Nullable ViewGroup container) {
        this.user = user;
        this.view = inflater.inflate(R.layout.item_user_profile_cell, container, false);
        // Starts empty, so the icon row keeps its layout images until codes are added and
        // updateIcons runs.
        this.icons = new ArrayList<>();

        if (null != view) {
			// For example, a widthPixels of 1080 gives a cell of 270 by 270 pixels.
			int width = inflater.getContext().getResources().getDisplayMetrics().widthPixels / 4;
	        view.setLayoutParams(new ViewGroup.LayoutParams(width, width));
            avatar = view.findViewById(R.id.iv_badge_user_image);
            avatar.setImageResource(R.drawable.ic_badge_user_default);
            
            nameView = view.findViewById(R.id.tv_badge_user_name);
            iconContainer = view.findViewById(R.id.ll_badge_image_icons);

	        // An empty name is shown as the literal text Unknown.
	        nameView.setText(this.user.userName.isEmpty() ? "Unknown" : this.user.userName);

        }
    }

    // Fills the icon slots from the last one backwards; unused slots are cleared
    public final void updateIcons() {
        try {
            int count = iconContainer.getChildCount() - 1;
            int goodCount = 0;
            // For example, with three slots and icons ["like", "thumb"]: slot 2 gets like, slot 1
            // gets thumb, and slot 0 is cleared because 2 codes do not exceed goodCount 2. Codes
            // beyond the number of slots are not shown.
            for (int i = count; i >= 0; i--) {
                // Every child of iconContainer must be an ImageView; any other type throws here,
                // and the catch below then leaves the remaining slots unchanged.
                ImageView v = (ImageView) iconContainer.getChildAt(i);
                if (icons.size() > goodCount) {
                    String code = icons.get(goodCount);
                    // A code not listed below keeps this default resource.
                    int resId = R.drawable.ic_badge_thumb;
                    switch (code) {
                        case "thumb":
                            resId = R.drawable.ic_badge_thumb;
                            break;
                        case "cheerUp":
                            resId = R.drawable.ic_badge_cheer_up;
                            break;
                        case "like":
                            resId = R.drawable.ic_badge_like;
                            break;
                        case "congratulation":
                            resId = R.drawable.ic_badge_congratulation;
                            break;
                    }
                    v.setImageResource(resId);
                } else {
                    v.setImageDrawable(null);
                }
                goodCount++;
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }
}
