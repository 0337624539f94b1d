/*
 * Builds one card view inside a container from a data map and drives its status display. Callers
 * set a numeric status and a pause state; setStatus and setPauseState choose which status to show
 * and post CardStatusUpdater to the UI thread of the MainActivity context. That updater fills the
 * status area and may post StatusPopupUpdater for a short popup. An animated popup chains
 * PopupFadeRunnable and PopupFadeEndAction to fade out and restore the status area, and
 * HidePopupRunnable resets the popup to transparent and invisible.
 */
package app.listeners;

import android.content.Context;
import android.graphics.Point;
import android.content.res.Resources;
import android.view.Display;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.ProgressBar;
import android.widget.TextView;

import androidx.annotation.Nullable;
import androidx.constraintlayout.widget.ConstraintLayout;
import androidx.core.content.ContextCompat;

import app.card.packet.FileLogger;
import app.card.packet.StringUtils;

import com.belrevo.android.libsupremaac.SupremaAc;
import com.brimerix.sybeTia.MainActivity;
import com.brimerix.sybeTia.R;

import java.text.SimpleDateFormat;
import java.util.HashMap;

public class SceneCard {

  /**
   * Holder of the card; CardRemoveListener only acts when it is set and casts it to
   * PendingItemLoader.
   */
  public CardHolder listener;
  public Context context;
  public View view;

  /**
   * Raw map of card fields read by key, such as siteName; CustomSceneCard also reads cardType,
   * name, department, startDate and endDate.
   */
  public HashMap data;
  /**
   * Last status stored by setStatus; it starts at 1, and status 10 and setPauseState leave it
   * unchanged.
   */
  public int status;
  public String cardId;
  /**
   * Card type as a string: formatPeriod prints a period only for "1" and "2", and a null value
   * makes its switch throw NullPointerException.
   */
  public String cardType;
  /**
   * Pause flag: setStatus treats 1 and -1 as unpaused, while setPauseState treats every value but
   * 1 as paused.
   */
  public int pauseState;
  /**
   * 1 selects the custom card layout; any other value selects the default one.
   */
  public int layoutType;
  public Button removeButton;
  public Button manualUpdateButton;
  public Button cancelRemoveButton;

  /**
   * Start and end of the validity period in epoch milliseconds, as used by formatPeriod and
   * getRemainingTime.
   */
  public double startDate;
  public double endDate;

  public SceneCard(Context context, ViewGroup container, HashMap data, int layout) {
    this.context = context;
    this.data = data;
    this.layoutType = layout;
    this.status = 1;
    // -1 counts as unpaused in setStatus until a pause state is set.
    this.pauseState = -1;

    if (layoutType == 1) {
      view = LayoutInflater.from(context).inflate(R.layout.item_scene_custom_card, container, false);
    } else {
      view = LayoutInflater.from(context).inflate(R.layout.item_scene_default_card, container, false);
    }

    removeButton = view.findViewById(R.id.card_remove_button);
    manualUpdateButton = view.findViewById(R.id.manual_al_update_button);
    cancelRemoveButton = view.findViewById(R.id.card_cancel_remove_button);

    // The cancel button starts out of the layout. removeButton and cancelRemoveButton are used
    // without null checks, so both layouts must contain them.
    cancelRemoveButton.setVisibility(View.GONE);
    cancelRemoveButton.setOnClickListener(new CardCancelRemoveListener(this));
    removeButton.setOnClickListener(new CardRemoveListener(this));

    // The context must be a MainActivity, or the cast throws. The card is made as wide as the
    // display, for example 1080 px on a display 1080 px wide.
    Display display = ((MainActivity) this.context).getWindowManager().getDefaultDisplay();
    if (display != null) {
      Point size = new Point();
      display.getSize(size);
      view.getLayoutParams().width = size.x;
    }

    // The manual update button may be absent from the layout, so its listener is set only when the
    // button is found.
    if (manualUpdateButton != null) {
      manualUpdateButton.setOnClickListener(new ClickDelegate(this));
    }
  }

  public void setStatus(int status) {
    // Status 10 shows the sync popup without being stored, so getStatus keeps returning the
    // previous status.
    if (status == 10) {
      hidePopup();
      ((MainActivity) this.context).runOnUiThread(new CardStatusUpdater(this, status));
      return;
    }

    this.status = status;

    // While paused, statuses other than 1, 8 and 9 give way to the pause view: with pauseState 0
    // and status 6, the field becomes 6 but the card shows status 4. Statuses 1, 8 and 9 are shown
    // whatever the pause state.
    if (status != 1 && status != 8 && status != 9) {
      if (this.pauseState == 1 || this.pauseState == -1) {
        hidePopup();
        ((MainActivity) this.context).runOnUiThread(new CardStatusUpdater(this, status));
      } else {
        updateStatusView(4);
      }
    } else {
      hidePopup();
      ((MainActivity) this.context).runOnUiThread(new CardStatusUpdater(this, status));
    }
  }

  /**
   * For status 9, returns the library's last known status for cardId unless that is -1. For
   * example, stored 9 with a last status of 6 gives 6, and a last status of -1 gives 9.
   */
  public int getStatus() {
    if (this.status == 9) {
      int lastStatus = SupremaAc.getInstance().getLastCardStatus(this.cardId);
      if (lastStatus != -1) {
        return lastStatus;
      }
    }
    return this.status;
  }

  /**
   * Formats both values as "start ~ end" using customFormat or, when it is null, "yyyy. MM. dd".
   * Type "0" gives an empty string, and an unknown type is logged and also gives an empty string.
   */
  public String formatPeriod(double startDate, double endDate, @Nullable String customFormat) {
    String returnDate = "";
    SimpleDateFormat sdf;

    switch (this.cardType) {
      case "0" -> {
        // no period for this card type
      }
      case "1", "2" -> {
        if (customFormat != null) {
          sdf = new SimpleDateFormat(customFormat);
        } else {
          sdf = new SimpleDateFormat("yyyy. MM. dd");
        }

        // SimpleDateFormat formats a Number as milliseconds since the epoch, so the double values
        // need no conversion to Date.
        returnDate = StringUtils.format("%s ~ %s", sdf.format(startDate), sdf.format(endDate));
      }
      default -> FileLogger.logInfo("ERROR", "Unknown Card Type");
    }

    return returnDate;
  }

  /**
   * Shows a status without storing it: hides the popup, then runs CardStatusUpdater. On the UI
   * thread, runOnUiThread runs each at once; from other threads both are queued in this order, so
   * the hide comes first.
   */
  public void updateStatusView(int status) {
    ((MainActivity) this.context).runOnUiThread(new HidePopupRunnable(this));
    ((MainActivity) this.context).runOnUiThread(new CardStatusUpdater(this, status));
  }

  /**
   * With animate false, the popup stays until hidePopup or a later status update hides it.
   */
  public final void showPopup(int status, boolean animate) {
    ((MainActivity) context).runOnUiThread(new StatusPopupUpdater(this, status, animate));
  }

  /**
   * Posts HidePopupRunnable, which leaves the popup transparent and invisible.
   */
  public final void hidePopup() {
    ((MainActivity) context).runOnUiThread(new HidePopupRunnable(this));
  }

  /**
   * Replaces the map only; nothing already shown on the card is redrawn.
   */
  public void setData(HashMap data) {
    this.data = data;
  }

  /**
   * Milliseconds until startDate, floored at zero: a startDate 5000 ms after now gives 5000, and a
   * past start gives 0. longValue drops any fraction.
   */
  public long getRemainingTime() {
    Long cur = new java.sql.Timestamp(System.currentTimeMillis()).getTime();
    Double remainingTime = this.startDate - cur.doubleValue();
    if (remainingTime < 0) {
      return 0;
    } else {
      return remainingTime.longValue();
    }
  }

  /**
   * Unlike setStatus, this treats -1 as paused: only 1 shows the stored status, and every other
   * value shows the pause view (4). Neither path changes status.
   */
  public void setPauseState(int state) {
    this.pauseState = state;

    if (this.pauseState == 1) {
      updateStatusView(this.status);
    } else {
      updateStatusView(4);
    }
  }

  /**
   * Returns null when the card has no data map; otherwise returns what StringUtils.asString gives
   * for the siteName entry.
   */
  public String getSiteName() {
    String result = null;
    if (this.data != null) {
      result = StringUtils.asString(
          this.data.get("siteName")
      );
    }

    return result;
  }

  /**
   * The card's holder; its manual update button loads what is pending. CardRemoveListener casts
   * the holder to PendingItemLoader.
   */
  public interface CardHolder {
    void onPendingLoaded();
  }

  /**
   * Handles showing appropriate text fields in place of the card.
   */
  public static class CardStatusUpdater implements Runnable {

    /**
     * Card whose status view is updated
     */
    private final SceneCard card;
    /**
     * The status to show
     */
    private final int status;

    public CardStatusUpdater(SceneCard card, int status) {
      this.card = card;
      this.status = status;
    }

    /**
     * Needs the status area, the sync popup, the image, both titles and removeButton; if any is
     * missing it returns without touching the view. Otherwise it hides the sync popup and remove
     * button and lets the case for the status show what that status needs.
     */
    @Override
    public void run() {
      ConstraintLayout card_status = card.view.findViewById(R.id.card_status);
      ConstraintLayout card_status_popup = card.view.findViewById(R.id.sync_al_status_popup);

      // Check nulls
      if (card_status == null) {
        return;
      }

      if (card_status_popup == null) {
        return;
      }

      ImageView card_status_image = card.view.findViewById(R.id.card_status_image);
      TextView card_status_title = card.view.findViewById(R.id.card_status_title);
      TextView card_status_sub_title = card.view.findViewById(R.id.card_status_sub_title);

      // Check nulls one moreee
      if (card_status_image == null) {
        return;
      }
      if (card_status_title == null) {
        return;
      }
      if (card_status_sub_title == null) {
        return;
      }

      if (card.removeButton == null) {
        return;
      }

      card_status_popup.setVisibility(View.GONE);
      card.removeButton.setVisibility(View.GONE);

      Resources res = card.context.getResources();
      // Resets the status area to fully opaque before any case shows it.
      card_status.setAlpha(1);

      // Statuses without a case, such as 3, leave the status area as it was but still lose the
      // sync popup and the remove button.
      switch (status) {
        // Status 1 hides the status area and shows the not-started popup without animation.
        case 1 -> {
          card_status.setVisibility(View.GONE);
          card.showPopup(status, false);
        }
        case 4 -> {
          card_status.setVisibility(View.VISIBLE);
          card_status_title.setText(res.getString(R.string.dynamic_card_status_pause));
          card_status_sub_title.setText(res.getString(R.string.dynamic_card_explain_pause));
          card_status_image.setBackground(card.context.getDrawable(R.drawable.ic_card_status_pause_revoked));
        }
        // Status 8, like 6, shows the remove button again so the card can be deleted; 4 and 9 keep
        // it hidden.
        case 8 -> {
          card_status.setVisibility(View.VISIBLE);
          card_status_title.setText(res.getString(R.string.dynamic_card_status_revoked));
          card_status_sub_title.setText(res.getString(R.string.dynamic_card_explain_revoked));
          card_status_image.setBackground(card.context.getDrawable(R.drawable.ic_card_status_pause_revoked));
          card.removeButton.setVisibility(View.VISIBLE);
        }
        case 9 -> {
          card_status.setVisibility(View.VISIBLE);
          card_status_title.setText(res.getString(R.string.dynamic_card_status_no_internet));
          card_status_sub_title.setText(res.getString(R.string.dynamic_card_explain_no_internet));
          card_status_image.setBackground(card.context.getDrawable(R.drawable.ic_card_status_no_internet));
        }
        case 6 -> {
          card_status.setVisibility(View.VISIBLE);
          card_status_title.setText(res.getString(R.string.dynamic_card_status_expired));
          card_status_sub_title.setText(res.getString(R.string.dynamic_card_explain_expired));
          card_status_image.setBackground(card.context.getDrawable(R.drawable.ic_card_status_expired));
          card.removeButton.setVisibility(View.VISIBLE);
        }
        case 2 -> card_status.setVisibility(View.GONE);
        // Status 10 only shows the sync popup and leaves the status area as it was.
        case 10 -> card_status_popup.setVisibility(View.VISIBLE);
      }
    }
  }

  /**
   * Shows the status popup on the card.
   */
  public static class StatusPopupUpdater implements Runnable {

    /**
     * Card the popup belongs to
     */
    private final SceneCard card;
    /**
     * The status to show
     */
    private final int status;
    /**
     * Whether the popup fades in and away automatically
     */
    private final boolean animate;

    public StatusPopupUpdater(SceneCard card, int status, boolean animate) {
      this.card = card;
      this.status = status;
      this.animate = animate;
    }

    @Override
    public void run() {
      try {
        ConstraintLayout status_popup = card.view.findViewById(R.id.card_status_popup);
        ConstraintLayout card_status = card.view.findViewById(R.id.card_status);

        // Records whether the status area was visible, so the popup can cover it and the fade end
        // action can show it again.
        boolean restoreVisibility = false;
        if (card_status != null) {
          if (card_status.getVisibility() == View.VISIBLE) {
            restoreVisibility = true;
          }
        }

        // Check nulls
        if (status_popup == null) {
          return;
        }

        ProgressBar pb_loading = status_popup.findViewById(R.id.pb_status_popup_loading);
        ImageView iv_image = status_popup.findViewById(R.id.iv_status_popup_image);
        TextView tv_text = status_popup.findViewById(R.id.tv_status_popup_text);

        // Check nulls
        if (pb_loading == null) {
          return;
        }

        if (iv_image == null) {
          return;
        }

        if (tv_text == null) {
          return;
        }

        Resources res = card.context.getResources();

        // The progress bar and image are reset to invisible before each popup.
        pb_loading.setVisibility(View.INVISIBLE);
        iv_image.setVisibility(View.INVISIBLE);

        // Default background; only status 1 switches to the coloured variant below.
        status_popup.setBackground(ContextCompat.getDrawable(card.context, R.drawable.card_status_corner_radius));

        // Each listed denial code maps to its own title and icon.
        switch (this.status) {
          case 1 -> {
            tv_text.setText(res.getString(R.string.dynamic_card_status_not_started));
            status_popup.setBackground(ContextCompat.getDrawable(card.context, R.drawable.card_status_corner_radius_with_color));
          }
          case 818 -> {
            tv_text.setText(res.getString(R.string.auth_res_denied_not_registered_title));
            iv_image.setBackground(card.context.getDrawable(R.drawable.ic_auth_denied_device));
          }
          case 819 -> {
            tv_text.setText(res.getString(R.string.auth_res_denied_access_period_title));
            iv_image.setBackground(card.context.getDrawable(R.drawable.ic_auth_denied_access_time));
          }
          case 816 -> {
            tv_text.setText(res.getString(R.string.auth_res_denied_access_time_title));
            iv_image.setBackground(card.context.getDrawable(R.drawable.ic_auth_denied_access_time));
          }
          case 814 -> {
            tv_text.setText(res.getString(R.string.auth_res_denied_access_level_title));
            iv_image.setBackground(card.context.getDrawable(R.drawable.ic_auth_denied_access_level));
          }
          case 815 -> {
            tv_text.setText(res.getString(R.string.auth_res_denied_access_date_title));
            iv_image.setBackground(card.context.getDrawable(R.drawable.ic_auth_denied_access_date));
          }
          // Other codes show the generic denied title with the code appended; for example, status
          // 5 gives "title (5)". Codes 8 and 11 replace it with the verify and NFC error strings.
          default -> {
            String text = res.getString(R.string.auth_res_denied_device_title) + " (" + status + ")";
            if (status == 8) {
              text = res.getString(R.string.AuthResVerifyError);
            } else if (status == 11) {
              text = res.getString(R.string.AuthResNFCError);
            }
            tv_text.setText(text);
            iv_image.setBackground(card.context.getDrawable(R.drawable.ic_auth_denied_device));
          }
        }

        // The status area stays hidden while the popup is on top; only an animated popup shows it
        // again when fading out.
        if (restoreVisibility) {
          card_status.setVisibility(View.INVISIBLE);
        }

        status_popup.setVisibility(View.VISIBLE);

        // Animated: fades in over 300 ms, then PopupFadeRunnable waits 1500 ms and fades out over
        // 300 ms, about 2.1 s in all.
        if (this.animate) {
          status_popup.animate().setStartDelay(0).setDuration(300).alpha(1).withEndAction(new PopupFadeRunnable(this, status_popup, restoreVisibility, card_status)).start();
        } else {
          status_popup.setAlpha(1);
        }
      } catch (Exception e) {
        e.printStackTrace();
      }
    }

    /**
     * Fades the popup away, then shows the card status view again if it was visible.
     */
    public static class PopupFadeRunnable implements Runnable {

      /**
       * The updater that instantiated this runnable
       */
      private final StatusPopupUpdater updater;
      /**
       * Popup fading away
       */
      private final ConstraintLayout popup;
      /**
       * Whether the status view was visible before the popup was shown
       */
      private final boolean statusVisible;
      /**
       * Status view to show again
       */
      private final ConstraintLayout status;

      public PopupFadeRunnable(StatusPopupUpdater updater, ConstraintLayout popup, boolean statusVisible, ConstraintLayout status) {
        this.updater = updater;
        this.popup = popup;
        this.statusVisible = statusVisible;
        this.status = status;
      }

      /**
       * Runs as the fade-in's end action and starts the fade-out after a 1500 ms delay.
       */
      @Override
      public void run() {
        popup.animate().setStartDelay(1500).setDuration(300).alpha(0).withEndAction(new PopupFadeEndAction(this)).start();
      }

      /**
       * Runs when the fade-out ends and undoes what the popup changed on the card.
       */
      public static class PopupFadeEndAction implements Runnable {

        /**
         * The parent runnable instance
         */
        private final PopupFadeRunnable fadeRunnable;

        public PopupFadeEndAction(PopupFadeRunnable fadeRunnable) {
          this.fadeRunnable = fadeRunnable;
        }

        @Override
        public void run() {
          // Shows the status area only if it was visible before the popup; hidePopup then resets
          // the popup's alpha and visibility for the next show.
          if (fadeRunnable.statusVisible) {
            fadeRunnable.status.setVisibility(View.VISIBLE);
          }

          fadeRunnable.updater.card.hidePopup();
        }
      }
    }
  }

  /**
   * Hides the card status popup.
   */
  public static class HidePopupRunnable implements Runnable {

    private final SceneCard card;

    public HidePopupRunnable(SceneCard card) {
      this.card = card;
    }

    @Override
    public void run() {
      // Sets alpha 0 as well as INVISIBLE, so an animated show starts its fade-in from fully
      // transparent; a missing popup view is ignored.
      ConstraintLayout popup = card.view.findViewById(R.id.card_status_popup);

      if (popup != null) {
        popup.setAlpha(0f);
        popup.setVisibility(View.INVISIBLE);
      }
    }
  }
}
