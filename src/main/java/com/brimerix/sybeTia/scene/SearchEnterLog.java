/*
 * Drives an Android screen that searches entrance logs by site, date range and time range, and
 * shows the matches in a scrolling list. onCreate builds the site spinner from the account's user
 * entries, recording each site's id, public flag and user id by site name. It also wires the date
 * and time pickers, buttons and scroll listeners to helper listener classes that each receive this
 * scene. search fills any blank conditions in the shared searchParams, adds the selected site's
 * user id and requests one page at the current offset and sort order. deliverLogs passes a
 * response to applyLogs, which replaces the list when offset is zero and appends otherwise.
 */
package com.brimerix.sybeTia.scene;

import android.app.DatePickerDialog;
import android.app.TimePickerDialog;
import android.content.DialogInterface;
import android.os.Bundle;
import android.os.Handler;
import android.util.TypedValue;
import android.view.View;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.Spinner;
import android.widget.TextView;

import androidx.annotation.Nullable;
import androidx.recyclerview.widget.DividerItemDecoration;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import app.common.SearchScrollListener;
import app.dialog.DialogHelper;
import app.dialog.LoadingPopup;
import app.listeners.EndTimeSetListener;
import app.listeners.EntranceLogListener;
import app.listeners.SearchEnterLogBackListener;
import app.listeners.SearchEnterLogCountCallback;
import app.listeners.SearchEnterLogDialogClick;
import app.listeners.SearchEnterLogEndDateListener;
import app.listeners.SearchEnterLogLayoutClick;
import app.listeners.SearchEnterLogRetryClick;
import app.listeners.SearchEnterLogScrollListener;
import app.listeners.SearchEnterLogStartDateListener;
import app.listeners.SearchEnterLogStartTimeListener;
import app.listeners.SearchLogDialogListener;
import app.listeners.SearchLogInfoListener;
import app.listeners.SearchLogShowListener;
import app.listeners.SearchSiteSelectedListener;
import app.listeners.SigninRedirectScene;
import app.listeners.SiteSpinnerAdapter;
import app.ui.adapter.EntranceLogAdapter;
import app.query.ReportQuery;

import com.belrevo.android.libsupremaac.SupremaAc;
import com.belrevo.android.libsupremaac.rest.EntranceLogManagement;
import com.belrevo.android.libsupremaac.rest.response.ResponseEntranceLog;
import com.belrevo.android.libsupremaac.rest.response.ResponseEntranceLogs;
import com.brimerix.sybeTia.R;

import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.Date;
import java.util.HashMap;
import java.util.List;

// 출입기록 검색
public class SearchEnterLog extends SigninRedirectScene {
    /**
     * Read once in onCreate to seed the date pickers with today's year, month and day.
     */
    public Calendar calendar;
    public DatePickerDialog startDatePicker;
    public DatePickerDialog endDatePicker;
    public TimePickerDialog startTimePicker;
    public TimePickerDialog endTimePicker;

    public Spinner siteSpinner;
    public LinearLayout searchConditionsLayout;
    public RecyclerView enterLogRecyclerView;
    public EntranceLogAdapter enterLogAdapter;

    public TextView searchCountView;
    public LinearLayout enterLogListLayout;
    public Button searchButton;
    /**
     * month keeps Calendar's zero-based numbering, which DatePickerDialog also expects, so it is
     * passed on without adjustment.
     */
    public int year, month, day;

    /**
     * Produces the date strings used as the default start and end dates, in year-month-day form
     * with a four-digit year.
     */
    public SimpleDateFormat dateFormat = new SimpleDateFormat("yyyy-MM-dd");
    public int pageIndex = 0;
    public String selectedSiteName = "";
    /**
     * Accumulates loaded logs across pages; applyLogs clears it only when offset is zero.
     */
    public List<ResponseEntranceLog> enterLogs = new ArrayList<>();
    public Handler handler = new Handler();
    /**
     * The three maps below are keyed by site name, so sites that share a name overwrite each
     * other's entries while the spinner still lists both names.
     */
    public HashMap<String, String> siteIdsByName = new HashMap<>();
    public HashMap<String, Boolean> sitePublicByName = new HashMap<>();
    public HashMap<String, String> siteUserIdsByName = new HashMap<>();
    public int totalCount = 0;
    /**
     * Passed unchanged as the sort argument of every search request.
     */
    public String sortOrder = "timestamp:desc";
    /**
     * Changed in place by search, which fills blank fields and sets userId, so those defaults
     * carry over into later searches.
     */
    public ReportQuery searchParams = new ReportQuery();
    /**
     * Row offset passed to the request; zero marks a fresh search, so applyLogs replaces the list
     * rather than appending to it.
     */
    public int offset = 0;
    /**
     * Spinner position of the site whose id equals the login id; stays zero if none matches.
     */
    public int selectedSiteIndex = 0;

    public LoadingPopup loadingPopup;

    // Fills missing search conditions with defaults and requests one page of 20 logs
    public static void search(SearchEnterLog log) {
        // Each blank condition falls back to a whole day, with today's date at both ends and times
        // 00 : 00 and 23 : 59; fields that are already set are left as they are.
        if (log.searchParams.startDate.isEmpty()) {
            log.searchParams.setStartDate(log.formatToday());
        }
        if (log.searchParams.endDate.isEmpty()) {
            log.searchParams.setEndDate(log.formatToday());
        }
        if (log.searchParams.startTime.isEmpty()) {
            log.searchParams.setStartTime("00 : 00");
        }
        if (log.searchParams.endTime.isEmpty()) {
            log.searchParams.setEndTime("23 : 59");
        }
        // HashMap.get yields null when selectedSiteName is not a key, for example the empty
        // initial value, so userId may be null.
        String userId = log.siteUserIdsByName.get(log.selectedSiteName);
        // query is the same object as searchParams, not a copy, so setting userId here also
        // changes the scene's stored conditions.
        ReportQuery query = log.searchParams;
        query.userId = userId;
        HashMap params = query.toParams();
        // Requests 20 rows starting at offset; the listener receives this scene so the response
        // can be applied to it.
        EntranceLogManagement.getInstance().loadEntranceLog(params, log.sortOrder, log.offset, 20, new EntranceLogListener(log));
    }

    @Override
    public void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.scene_enter_log);

        calendar = Calendar.getInstance();
        year = calendar.get(Calendar.YEAR);
        month = calendar.get(Calendar.MONTH);
        day = calendar.get(Calendar.DAY_OF_MONTH);

        enterLogListLayout = findViewById(R.id.ll_enter_log_list);
        searchConditionsLayout = findViewById(R.id.ll_input_conditions);
        enterLogRecyclerView = findViewById(R.id.recyclerview_enter_log);
        searchCountView = findViewById(R.id.search_count);
        searchButton = findViewById(R.id.btn_search);

        // Both date pickers open on today's date; the start time picker opens at 00:00 in 24-hour
        // mode, and the end time picker is moved to 23:59 to match the default search range.
        startDatePicker = new DatePickerDialog(this, new SearchEnterLogStartDateListener(this), year, month, day);
        endDatePicker = new DatePickerDialog(this, new SearchEnterLogEndDateListener(this), year, month, day);
        startTimePicker = new TimePickerDialog(this, new SearchEnterLogStartTimeListener(this), 0, 0, true);
        endTimePicker = new TimePickerDialog(this, new EndTimeSetListener(this), 0, 0, true);
        endTimePicker.updateTime(23, 59);

        siteSpinner = findViewById(R.id.spinner_site);
        // Each entry is read for siteName, siteId, isPublic and userId; the casts throw
        // ClassCastException if a value has another type.
        HashMap[] sites = SupremaAc.getInstance().getAllUsers();
        List<String> siteNames = new ArrayList<>();
        siteIdsByName.clear();

        // Compared with each entry's siteId to preselect the signed-in site; if several entries
        // match, the last one wins.
        String siteId = SupremaAc.getInstance().getLoginId();
        for (int i = 0; i < sites.length; i++) {
            String siteName = (String) sites[i].get("siteName");
            String site = (String) sites[i].get("siteId");
            Boolean isPublic = (Boolean) sites[i].get("isPublic");
            String userId = (String) sites[i].get("userId");

            siteIdsByName.put(siteName, site);
            sitePublicByName.put(siteName, isPublic);
            siteUserIdsByName.put(siteName, userId);
            siteNames.add(siteName);

            if(siteId != null && siteId.equals(site)) {
                selectedSiteName = siteName;
                selectedSiteIndex = i;
            }
        }

        // With no sites, the list gets a placeholder entry. With sites but no login id, the first
        // site becomes the selected name, and selectedSiteIndex stays zero, which points to that
        // same first entry.
        if(siteNames.size() == 0) {
            siteNames.add(getString(R.string.select_site));
        } else if(siteId == null) {
            selectedSiteName = siteNames.get(0);
        }
        // A trailing select-site entry is always appended, so the adapter count is one more than
        // the number of sites, or two placeholders when there are none.
        siteNames.add(getString(R.string.select_site));

        SiteSpinnerAdapter spinnerAdapter = new SiteSpinnerAdapter(this, this, R.layout.item_spinner, R.id.site_title, siteNames, siteNames);
        spinnerAdapter.setDropDownViewResource(R.layout.item_spinner_dropdown_green);

        siteSpinner.setAdapter(spinnerAdapter);
        if(spinnerAdapter.getCount() == 1) {
            siteSpinner.setSelection(spinnerAdapter.getCount());
        } else {
            siteSpinner.setSelection(selectedSiteIndex);
        }
        // Offsets the dropdown by 48 dp converted to pixels for the current screen; at a density
        // of 2.0 that is 96 px.
        siteSpinner.setDropDownVerticalOffset((int) TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, 48, getResources().getDisplayMetrics()));
        siteSpinner.setOnItemSelectedListener(new SearchSiteSelectedListener(this));

        findViewById(R.id.btn_back).setOnClickListener(new SearchEnterLogBackListener(this));
        findViewById(R.id.fl_btn_start_date).setOnClickListener(new SearchLogInfoListener(this));
        findViewById(R.id.fl_btn_end_date).setOnClickListener(new SearchLogShowListener(this));
        findViewById(R.id.fl_btn_start_time).setOnClickListener(new SearchLogDialogListener(this));
        findViewById(R.id.fl_btn_end_time).setOnClickListener(new SearchEnterLogDialogClick(this));

        findViewById(R.id.rl_show_search_input).setOnClickListener(new SearchEnterLogLayoutClick(this));

        // The loading popup and the listeners below each receive this scene, so they work through
        // its public fields and methods.
        loadingPopup = new LoadingPopup(this, new SearchEnterLogCountCallback(this));
        enterLogRecyclerView.addOnScrollListener(new SearchEnterLogScrollListener(this));
        searchButton.setOnClickListener(new SearchEnterLogRetryClick(this));

        enterLogAdapter = new EntranceLogAdapter(this, enterLogs);
        enterLogRecyclerView.setAdapter(enterLogAdapter);
        enterLogRecyclerView.setLayoutManager(new LinearLayoutManager(getApplicationContext()));
        enterLogRecyclerView.addItemDecoration(new DividerItemDecoration(this, DividerItemDecoration.VERTICAL));

        // Registers an inner LogScrollListener in addition to the SearchEnterLogScrollListener
        // added above.
        attachScrollListener();
        // Shows the number of logs currently held, which is zero right after creation.
        searchCountView.setText("총 " + enterLogs.size() + "건");
        // Passing true hides the blank view, the search text, the list and the list spacer, so the
        // screen starts with the result area hidden.
        this.setResultViewsVisible(true);
    }

    /**
     * These static bridges let helper classes act on a given scene instance; this one hands a
     * response to applyLogs.
     */
    public static void deliverLogs(SearchEnterLog log, ResponseEntranceLogs logs) {
        log.applyLogs(logs);
    }

    public static void postAlert(SearchEnterLog log, String message) {
        log.showAlert(message);
    }

    /**
     * Returns today's date in the scene's year-month-day format.
     */
    public static String getToday(SearchEnterLog log) {
        return log.formatToday();
    }

    /**
     * Marks a spinner row as selected by swapping its arrow image and giving its title the accent
     * color; v must contain both views, otherwise findViewById returns null and the calls throw.
     */
    public final void styleSiteItem(View v) {
        ImageView btn = v.findViewById(R.id.btn_spinner_green);
        btn.setImageDrawable(getDrawable(R.drawable.ic_spinner_item_selected));
        TextView title = v.findViewById(R.id.site_title);
        title.setTextColor(getColor(R.color.colorAccent));
    }

    /**
     * totalCount is overwritten by each response's total, while enterLogs grows page by page:
     * offset zero starts over and any other offset appends.
     */
    public final void applyLogs(ResponseEntranceLogs logs) {
        totalCount = logs.getTotal();
        if (offset == 0) {
            enterLogs.clear();
        }
        enterLogs.addAll(logs.getEntranceLogList());
    }

    /**
     * true hides the result area. false shows the blank view and search text, hides the
     * empty-state spacer and the settings prompt, and reveals the list and its spacer only when at
     * least one log is loaded.
     */
    public final void setResultViewsVisible(boolean showEmptyState) {
        if (showEmptyState) {
            findViewById(R.id.blank_view).setVisibility(View.GONE);
            findViewById(R.id.ll_search_text).setVisibility(View.GONE);
            findViewById(R.id.recyclerview_enter_log).setVisibility(View.GONE);
            findViewById(R.id.recyclerview_space).setVisibility(View.GONE);
            return;
        }

        findViewById(R.id.blank_view).setVisibility(View.VISIBLE);
        findViewById(R.id.ll_search_text).setVisibility(View.VISIBLE);
        findViewById(R.id.blank_space_empty).setVisibility(View.GONE);
        findViewById(R.id.tv_input_setting_parameter).setVisibility(View.GONE);
        // With zero logs, the list keeps whatever visibility it had before, so after an empty
        // search it stays hidden if it was hidden.
        if (enterLogs.size() > 0) {
            findViewById(R.id.recyclerview_enter_log).setVisibility(View.VISIBLE);
            findViewById(R.id.recyclerview_space).setVisibility(View.VISIBLE);
        }
    }

    /**
     * Can be called from any thread, since the dialog is built on the UI thread via runOnUiThread.
     */
    public final void showAlert(String message) {
        runOnUiThread(new Runnable() {
            @Override
            public void run() {
                DialogHelper.getInstance().showMessage(SearchEnterLog.this, message, new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialogInterface, int i) {
                        // Confirming the message leaves the search button disabled; nothing in
                        // this class enables it again.
                        searchButton.setEnabled(false);
                    }
                });
            }
        });
    }

    public final void attachScrollListener() {
        enterLogRecyclerView.addOnScrollListener(new LogScrollListener() {});
    }

    /**
     * Uses a fresh Date on each call, so the result follows the device clock and default time zone
     * at that moment.
     */
    public final String formatToday() {
        return dateFormat.format(new Date());
    }

    /**
     * The list's scroll listener; SearchScrollListener reaches this scene through outer.
     */
    public class LogScrollListener extends SearchScrollListener {
        public final SearchEnterLog outer = SearchEnterLog.this;
    }
}
