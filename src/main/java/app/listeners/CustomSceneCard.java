/*
 * Fills a custom card from its data map: sets the name and department texts, takes the card type
 * and validity period from the map, and shows a first status through the base class's
 * updateStatusView.
 */
package app.listeners;

import android.content.Context;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import app.card.packet.StringUtils;

import com.brimerix.sybeTia.R;

import java.util.HashMap;

public class
CustomSceneCard extends SceneCard {

  public CustomSceneCard(Context context, ViewGroup container, HashMap data, int layout) {
    super(context, container, data, layout);
    // Always empty here, so getStatus asks the library for the last status of an empty id.
    this.cardId = "";
    // With null or empty data only cardId and pauseState are set and cardType stays null, so
    // formatPeriod must not be called on such a card.
    if (this.data != null && !this.data.isEmpty()) {
      // A missing cardType counts as "0", the type without a validity period.
      this.cardType = this.data.containsKey("cardType") ? StringUtils.asString(this.data.get("cardType")) : "0";

      TextView tvName = view.findViewById(R.id.tv_name);
      TextView tvDepartment = view.findViewById(R.id.tv_department);
      TextView tvPeriod = view.findViewById(R.id.tv_period);
      TextView tvValidThru = view.findViewById(R.id.tv_valid_thru);

      // Each text view may be absent from the layout and is then skipped.
      if (tvName != null) {
        tvName.setText(StringUtils.asString(this.data.get("name")));
      }

      if (tvDepartment != null) {
        tvDepartment.setText(StringUtils.asString(this.data.get("department")));
      }

      String periodText = "";
      int status = 1;
      // Type "0" hides the valid-thru field, leaves the period empty and uses status 2, which
      // hides the status area; other types use status 1, which shows the not-started popup.
      if ("0".equals(this.cardType)) {
        if (tvValidThru != null) {
          tvValidThru.setVisibility(View.INVISIBLE);
        }
        status = 2;
      } else {
        String startDateStr = StringUtils.asString(this.data.get("startDate"));
        String endDateStr = StringUtils.asString(this.data.get("endDate"));

        // Dates arrive as strings and are parsed as epoch milliseconds; non-numeric text makes
        // Double.valueOf throw NumberFormatException.
        this.startDate = Double.valueOf(startDateStr);
        this.endDate = Double.valueOf(endDateStr);

        periodText = formatPeriod(this.startDate, this.endDate, null);
      }

      // Shows the status without storing it, so the status field stays at 1.
      updateStatusView(status);

      if (tvPeriod != null) {
        tvPeriod.setText(periodText);
      }
    }
    // Set last, whatever the data held, so later setStatus calls show their status directly
    // instead of the pause view.
    this.pauseState = 1;
  }
}
