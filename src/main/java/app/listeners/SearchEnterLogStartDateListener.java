/*
 * Checks the start date picked for the entry-log search. If compareDates(today, picked) is
 * negative, the calendar and start picker go back to the current date. Otherwise the formatted
 * date is stored as the start date and shown in its label.
 */
package app.listeners;

import android.app.DatePickerDialog;
import android.widget.DatePicker;
import android.widget.TextView;

import app.card.packet.StringUtils;

import com.brimerix.sybeTia.R;
import com.brimerix.sybeTia.scene.SearchEnterLog;

import java.util.Calendar;
import java.util.TimeZone;

public class SearchEnterLogStartDateListener implements DatePickerDialog.OnDateSetListener {

    public final SearchEnterLog log;

    public SearchEnterLogStartDateListener(final SearchEnterLog l) { log = l; }

    public void onDateSet(DatePicker view, int year, int monthOfYear, int dayOfMonth) {
        String eDateStr = SearchEnterLog.getToday(log);
        // This writes the pick into the shared calendar before the check, which is why a rejected
        // pick must replace that calendar below.
        log.calendar.set(year, monthOfYear, dayOfMonth);
        String selectDateStr = log.dateFormat.format(log.calendar.getTime());

        if (StringUtils.compareDates(log.dateFormat, eDateStr, selectDateStr) < 0) {
            // Default time zone; both DatePicker and Calendar count months from 0, so the values
            // pass straight through.
            log.calendar = Calendar.getInstance(TimeZone.getDefault());
            log.startDatePicker.updateDate(log.calendar.get(Calendar.YEAR), log.calendar.get(Calendar.MONTH), log.calendar.get(Calendar.DAY_OF_MONTH));
        } else {
            // The end date is not compared here, so a start date after the chosen end date is
            // accepted.
            log.searchParams.startDate = selectDateStr;
            ((TextView) log.findViewById(R.id.tv_start_date)).setText(selectDateStr);
        }
    }
}
