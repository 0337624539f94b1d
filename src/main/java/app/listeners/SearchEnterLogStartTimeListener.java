/*
 * Stores the picked start time for the entry-log search and shows it in the start-time label.
 */
package app.listeners;

import android.app.TimePickerDialog;
import android.widget.TextView;
import android.widget.TimePicker;

import com.brimerix.sybeTia.R;
import com.brimerix.sybeTia.scene.SearchEnterLog;

public class SearchEnterLogStartTimeListener implements TimePickerDialog.OnTimeSetListener {

    public final SearchEnterLog log;

    public SearchEnterLogStartTimeListener(final SearchEnterLog l) { log = l; }

    public void onTimeSet(TimePicker view, int hourOfDay, int minute) {
        // Zero-padded 24-hour values with spaces around the colon: 9:05 becomes "09 : 05", the
        // same text stored and shown.
        String str = String.format("%02d : %02d", hourOfDay, minute);
        log.searchParams.startTime = str;
        ((TextView) log.findViewById(R.id.tv_start_time)).setText(str);
    }
}
