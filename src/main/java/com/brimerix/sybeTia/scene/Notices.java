/*
 * Lists notices for a site picked from a spinner, loading them a page at a time into a
 * RecyclerView. onCreate builds the spinner from the users held by SupremaAc, preselecting the
 * entry whose siteId matches the login id, and hands the scene to the spinner, scroll, back and
 * refresh listeners. loadNextNotices requests the selected site's notices; each response is
 * applied on the UI thread by appendNotices, after which start advances and the adapter redraws.
 * notices, start, totalCount and selectedValue are shared with those listeners, and resetPaging
 * returns the paging state to empty before a fresh load.
 */
package com.brimerix.sybeTia.scene;

import android.content.DialogInterface;
import android.content.res.Resources;
import android.os.Bundle;
import android.util.TypedValue;
import android.view.View;
import android.widget.ArrayAdapter;
import android.widget.ImageView;
import android.widget.Spinner;
import android.widget.TextView;

import androidx.annotation.Nullable;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import app.card.packet.StringUtils;
import app.dialog.DialogHelper;
import app.dialog.LoadingPopup;
import app.listeners.NoticeDetailLoader;
import app.listeners.NoticesBackClick;
import app.listeners.NoticesPopupRunnable;
import app.listeners.NoticesRefreshCallback;
import app.listeners.NoticesScrollListener;
import app.listeners.NoticesSiteAdapter;
import app.listeners.NoticesSiteSelectedListener;
import app.ui.adapter.NoticeListAdapter;

import com.belrevo.android.libsupremaac.SupremaAc;
import com.belrevo.android.libsupremaac.rest.NoticeManagement;
import com.belrevo.android.libsupremaac.rest.response.ResponseNotice;
import com.belrevo.android.libsupremaac.rest.response.ResponseNotices;
import com.brimerix.sybeTia.R;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

public class Notices extends AcScene {

    public Spinner spinner;
    public RecyclerView listView;
    public NoticeListAdapter adapter;

    public int paging_start_seq = 0;
    public String selectedValue = "";
    /**
     * Both maps are keyed by the site name shown in the spinner; selectedValue is looked up in
     * spinner_value to get the site id for requests.
     */
    public HashMap<String, String> spinner_value = new HashMap<>();
    public HashMap<String, Boolean> spinner_value_isPublic = new HashMap<>();

    /**
     * The same list object is given to the adapter, so clearing or appending here is what the
     * RecyclerView shows after notifyDataSetChanged.
     */
    public List<ResponseNotice> notices = new ArrayList<>();
    /**
     * Counts responses received for the current site: it goes up by one per response, not by
     * maxCount, and a value of 0 makes the next response replace the list.
     */
    public int start = 0;
    public int maxCount = 20;
    public int totalCount = 0;

    public int selectedSite = 0;

    public LoadingPopup loadingPopup;

    @Override
    public void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.scene_notices);
        spinner = findViewById(R.id.spinner_notice);
        listView = findViewById(R.id.recyclerview_notice);

        HashMap<String, Object> [] list = SupremaAc.getInstance().getAllUsers();
        ArrayList<String> spinnerList = new ArrayList<String>();
        spinner_value.clear();
        String currentSiteId = SupremaAc.getInstance().getLoginId();
        // Each user entry adds one spinner row; a repeated site name overwrites its map entries
        // but still adds another row.
        for (HashMap<String, Object> item : list) {

            String siteName = StringUtils.f(item.get("siteName"));
            String siteId = StringUtils.f(item.get("siteId"));
            Boolean isPublic = StringUtils.a(item.get("isPublic"));

            spinner_value.put(siteName, siteId);
            spinner_value_isPublic.put(siteName, isPublic);
            spinnerList.add(siteName);
            if (currentSiteId !=null && currentSiteId.equals(siteId)) {
                selectedValue = siteName;
                // The index comes from the map size after the put; for the third distinct site it
                // is 2, matching its row in spinnerList.
                selectedSite = spinner_value.size() - 1;
            }
        }


        // The placeholder keeps the spinner from being empty. It has no entry in spinner_value, so
        // loadNextNotices returns without a request while it is selected.
        if (spinnerList.isEmpty()) {
            String sel = getString(R.string.select_site);
            spinnerList.add(sel);
        }

        // When StringUtils.a accepts currentSiteId, the first row, which may be the placeholder,
        // becomes the selection.
        if (StringUtils.a(currentSiteId) == true) {
            selectedValue = spinnerList.get(0);
        }
        // spinnerList is passed for both list arguments, so the adapter's two lists hold the same
        // entries.
        ArrayAdapter<String> siteAdapter = new NoticesSiteAdapter(
                this,
                this,
                R.layout.item_spinner,
                R.id.site_title,
                spinnerList,
                spinnerList
        );
        siteAdapter.setDropDownViewResource(R.layout.item_spinner_dropdown_green);
        spinner.setAdapter(siteAdapter);

        // Select the current site
        if (siteAdapter.getCount() > 0) {
            spinner.setSelection(selectedSite);
        }

        // The drop-down opens 48 dp below the spinner; on a screen with density 2.0 that is 96 px.
        spinner.setDropDownVerticalOffset((int) TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, 48, getResources().getDisplayMetrics()));

        spinner.setOnItemSelectedListener(new NoticesSiteSelectedListener(this));

        // The adapter receives the shared notices list and a loader bound to this scene for
        // opening a notice.
        adapter = new NoticeListAdapter(this, notices,new NoticeDetailLoader(this));
        listView.setAdapter(adapter);
        listView.setLayoutManager(new LinearLayoutManager(getApplicationContext()));

        findViewById(R.id.btn_back).setOnClickListener(new NoticesBackClick(this));

        // The popup's refresh callback and the scroll listener both get this scene, so they work
        // on the same paging fields.
        loadingPopup = new LoadingPopup(this, new NoticesRefreshCallback(this));
        listView.addOnScrollListener(new NoticesScrollListener(this));

        // 초기화
        start = 0;
        totalCount = 0;
        notices.clear();

    }

    @Override
    public void onResume() {
        super.onResume();

        // Sets BLE mode 2 on every resume, not only on first creation.
        SupremaAc.getInstance().setBleMode(2);
    }

    /**
     * spinnerView must contain both btn_spinner_green and site_title; if either is missing
     * findViewById returns null and the next call throws.
     */
    public final void styleSpinnerItem(View spinnerView) {
        // 예: 이미지 변경
        ImageView imageView = spinnerView.findViewById(R.id.btn_spinner_green);
        imageView.setImageDrawable(getDrawable(R.drawable.ic_spinner_item_selected));

        // 예: 텍스트 색상 변경
        TextView label = spinnerView.findViewById(R.id.site_title);
        label.setTextColor(getColor(R.color.colorAccent));
    }

    /**
     * Only an explicit true runs the popup on the UI thread; false or null loads the next page
     * instead.
     */
    public final void onAccessResult(Boolean result) {
        if (result != null && result == true) {
            runOnUiThread(new NoticesPopupRunnable(this));
        } else {
            loadNextNotices();
        }
    }

    /**
     * Runs on the UI thread. Only a response for start 0 replaces the list; later
     * responses append to it. The total is overwritten by every response.
     */
    public final void appendNotices(ResponseNotices result) {
        // Taken from each response even when it is appended, so the last response decides the
        // total.
        totalCount = result.getTotal();
        if (start == 0) {
            notices.clear();
        }

        List<ResponseNotice> list = result.getNoticeList();
        // addAll throws NullPointerException if getNoticeList returns null.
        notices.addAll(list);
    }

    /**
     * Leaves selectedValue alone, so the next loadNextNotices starts again from the first page of
     * the same site.
     */
    public final void resetPaging() {
        start = 0;
        totalCount = 0;
        notices.clear();
    }

    /**
     * Posts to the UI thread itself, so callers such as onFailure may call it from any thread.
     */
    public final void showMessage(final String message) {
        runOnUiThread(new Runnable() {
            @Override
            public void run() {
                DialogHelper.getInstance().showMessage(Notices.this, message, new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int whichButton) {
                    }
                });
            }
        });
    }

    public final void loadNextNotices() {
        // The placeholder row and any name missing from the map give null here, so no request is
        // sent.
        String site_id = spinner_value.get(selectedValue);
        if (site_id == null || site_id.equals("")) {
            return;
        }
        // start and maxCount go out as they are; with maxCount 20, the second call after a reset
        // passes start 1.
        NoticeManagement.getInstance().loadNotices(
                site_id,
                start,
                maxCount,
                new NoticeManagement.NoticeManagementListener() {
                    @Override
                    public void onFailure(String error) {
                        Resources r = getResources();
                        showMessage(r.getString(R.string.popup_failed_load_notice));
                    }

                    @Override
                    public void onResult(final ResponseNotices result) {
                        runOnUiThread(new Runnable() {
                            @Override
                            public void run() {
                                appendNotices(result);
                                loadingPopup.stopLoading();
                                // Incremented after appendNotices, so the first response still
                                // sees start 0 and clears the old list.
                                start++;
                                adapter.notifyDataSetChanged();
                            }
                        });
                    }
                });

    }
}
