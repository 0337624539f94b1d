/*
 * Takes the hour and minute picked for the log search's end time and writes the same formatted
 * text into the search parameters and the end-time view.
 */
package app.listeners;

import android.app.TimePickerDialog;
import android.widget.TextView;
import android.widget.TimePicker;

import com.brimerix.sybeTia.R;
import com.brimerix.sybeTia.scene.SearchEnterLog;

// SearchEnterLog의 종료시간 TimePickerDialog 콜백
public class EndTimeSetListener implements TimePickerDialog.OnTimeSetListener {
    public final SearchEnterLog log;

    public EndTimeSetListener(SearchEnterLog log) {
        this.log = log;
    }

    @Override
    public void onTimeSet(TimePicker view, int hourOfDay, int minute) {
        // Two-digit padding turns, for example, 9 and 5 into "09 : 05".
        String endTime = String.format("%02d : %02d", hourOfDay, minute);
        log.searchParams.endTime = endTime;
        ((TextView) log.findViewById(R.id.tv_end_time)).setText(endTime);
    }
}
