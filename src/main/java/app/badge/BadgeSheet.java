/*
 * Bottom sheet where the signed-in user picks badges for teammates and sends them. Two ProfilePage
 * tabs share one ScenePagerAdapter. Tab 0 pages through the whole user list from SupremaAc,
 * advancing loadedPages or searchPages as results arrive. Tab 1 starts a card session and polls
 * for the users who found the signed-in user every seven seconds while that tab is shown. Pages
 * report their per-user badge map through onResultsChanged, which keeps the map in userBadges and
 * enables the send button only when the map is non-empty; sendBadges posts that map.
 */
package app.badge;

import android.app.Dialog;
import android.content.Context;
import android.content.DialogInterface;
import android.graphics.Color;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.appcompat.widget.SearchView;
import androidx.viewpager.widget.ViewPager;

import app.card.packet.StringUtils;
import app.sybetia.DelayedTaskScheduler;
import app.ui.adapter.ScenePagerAdapter;

import com.google.android.material.bottomsheet.BottomSheetBehavior;
import com.google.android.material.bottomsheet.BottomSheetDialogFragment;
import com.google.android.material.tabs.TabLayout;
import com.belrevo.android.libsupremaac.SupremaAc;
import com.belrevo.android.libsupremaac.rest.UserManagement;
import com.brimerix.sybeTia.MainActivity;
import com.brimerix.sybeTia.R;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.Timer;
import java.util.TimerTask;

public class BadgeSheet extends BottomSheetDialogFragment implements ProfilePage.PageListener {

	public View root;
	/**
	 * Non-null only while tab 1 polling runs; startRefreshTimer and stopRefreshTimer use it as the
	 * guard against starting a second timer.
	 */
	public Timer refreshTimer;

	/**
	 * Filters for tab 0. When this map is non-empty, paging goes to the filtered list and uses
	 * searchPages instead of loadedPages.
	 */
	public HashMap<String,String> searchParams;
	/**
	 * The same map object the reporting page holds, keyed by user id with that user's chosen badge
	 * codes; it stays null until a page first reports.
	 */
	public HashMap<String, ArrayList<String>> userBadges;

	/**
	 * Must be a MainActivity: showDialog and the list listeners cast it to post work to the UI
	 * thread, and the listeners skip the UI update when it is null.
	 */
	public Context context;
	public ViewPager pager;
	public TabLayout tabIndicator;
	public TextView titleView;
	public TextView sendButton;
	public SearchView searchView;
	/**
	 * SheetTouchListener sets this on any touch of the root view, and collapsing the sheet clears
	 * it; onCreateDialog uses it to gate dragging.
	 */
	public boolean userTouching = false;

	public final int colorSelected = Color.parseColor("#007aff");
	public final int colorUnselected = Color.parseColor("#cfcfcf");

	public int currentTab;
	public HashMap userInfo;
	public ScenePagerAdapter pagerAdapter;
	public int pageSize;
	public String sessionId;
	/**
	 * Count of unfiltered pages received so far. LoadUsersListener increments it, and it is passed
	 * as the page index of the next request.
	 */
	public int loadedPages;
	/**
	 * The same kind of counter for filtered requests; LoadSearchRunnable resets it to 0 for each
	 * new search.
	 */
	public int searchPages;
	public DelayedTaskScheduler executor;

	public BadgeSheet() {
	}

	public BadgeSheet(Context context) {
		this.context = context;
	}

	public final void selectTab(int tab) {
		// Called with the tab being left, before currentTab moves to the new tab.
		pagerAdapter.requestPage(currentTab);
		currentTab = tab;

		// Tab 1 polling stops on every switch and restarts only when tab 1 is chosen again.
		stopRefreshTimer();
		SupremaAc.getInstance().resumeScan();

		if (0 == tab) {
			// Tab 0 requests the next unfiltered page, starting from index loadedPages.
			SupremaAc.getInstance().getWholeUserList(sessionId, pageSize, loadedPages, new LoadUsersListener(this));
		} else if (1 == tab) {
			// Tab 1 starts a card session for the login id; the timer then polls for users who
			// found the signed-in user.
			String username = SupremaAc.getInstance().getLoginId();
			SupremaAc.getInstance().startCardSession(username);
			startRefreshTimer();
		}

		// Collapses an open search so that a query typed on one tab is not left showing on the
		// other.
		if (!searchView.isIconified()) {
			searchView.setIconified(true);
			searchView.onActionViewCollapsed();
		}
	}

	@Override
	public void onCreate(@Nullable Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setStyle(STYLE_NO_FRAME, R.style.BottomSheetDialogStyle);
		searchParams = new HashMap<>();
		userInfo = SupremaAc.getInstance().getCurrentUserMap();
		sessionId = SupremaAc.getInstance().getLoginId();
		// For example, with a heightPixels of 2340: 2340 / 270 is 8 by integer division, 8 × 4 =
		// 32, and adding 8 gives 40 users per request.
		pageSize = (8 + ((getContext().getResources().getDisplayMetrics().heightPixels / 270) * 4));
		executor = new DelayedTaskScheduler();
	}

	@Override
	public View onCreateView(@NonNull LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
		root = inflater.inflate(R.layout.sheets_badge, container, false);
		pager = root.findViewById(R.id.badge_view_pager);
		LinearLayout pageTab = root.findViewById(R.id.ll_badge_page);
		tabIndicator = root.findViewById(R.id.tab_indicator);
		sendButton = root.findViewById(R.id.tv_app_bar_send);
		titleView = root.findViewById(R.id.tv_app_bar_title);
		// The title is the site name from the current user map, or blank when there is no map.
		titleView.setText(userInfo == null ? "" : StringUtils.asString(userInfo.get("siteName")));
		searchView = root.findViewById(R.id.sv_user_name);
		int searchCloseButtonId = androidx.appcompat.R.id.search_close_btn;
		// Tints the search view's close button with colorSelected when the button is found.
		ImageView closeButton = searchView.findViewById(searchCloseButtonId);
		if (closeButton != null) {
			closeButton.setColorFilter(colorSelected);
		}


		pagerAdapter = new ScenePagerAdapter(inflater);

		// Both pages report selection changes back to this sheet through PageListener.
		ProfilePage page1 = new ProfilePage(inflater, container);
		ProfilePage page2 = new ProfilePage(inflater, container);

		page1.listener = this;
		page2.listener = this;


		String title1 = getResources().getString(R.string.badge_all_teammates);
		// pages and titles are parallel lists; indexes 0 and 1 are the tab numbers that selectTab
		// and the listeners compare against.
		pagerAdapter.pages.add(page1);
		pagerAdapter.titles.add(title1);
		String title2 = getResources().getString(R.string.badge_nearby_teammates);
		pagerAdapter.pages.add(page2);
		pagerAdapter.titles.add(title2);

		pager.setAdapter(pagerAdapter);
		tabIndicator.setupWithViewPager(pager);

		// Reset before selectTab(0) so that the first request asks for page index 0.
		loadedPages = 0;
		selectTab(0);

		if (null != root) {
			root.setOnTouchListener(new SheetTouchListener(BadgeSheet.this));
		}
		if (null != pager) {
			pager.addOnPageChangeListener(new PageChangeListener(this));
		}
		if(null != searchView){
			searchView.setOnQueryTextFocusChangeListener(new FocusChangeListener(BadgeSheet.this));

			searchView.setOnQueryTextListener(new QueryTextListener(this));
		}
		if (null != sendButton) {
			sendButton.setOnClickListener(new SendClickListener(this));
		}
		return root;
	}

	@Override
	public void onStart() {
		super.onStart();
		// The description popup appears each time the sheet starts; showDialog posts it to the
		// activity's UI thread.
		String message = getResources().getString(R.string.popup_badge_description);
		showDialog(message, null);
	}

	@Override
	public void onBottomReached() {
		// Only tab 0 pages on reaching the bottom, because tab 1 is filled by the timer. With an
		// active search the next filtered page is fetched; otherwise the next unfiltered page is
		// fetched.
		if (0 == currentTab) {
			if (null != searchParams && !searchParams.isEmpty()) {
				SupremaAc.getInstance().getWholeUserListFiltered(sessionId, pageSize, searchPages, searchParams, new UserListListener(BadgeSheet.this));
			} else {
				SupremaAc.getInstance().getWholeUserList(sessionId, pageSize, loadedPages, new LoadUsersListener(BadgeSheet.this));
			}
		}
	}

	public final void sendBadges(UserManagement.UserManagementListener listener) {
		// Builds one map per user, holding userId and codes taken from userBadges, so
		// onResultsChanged must have set userBadges first. The sender id comes from the current
		// user map.
		ArrayList<HashMap> badgeList = new ArrayList<>();
		for (String key : userBadges.keySet()) {
			// An anonymous HashMap subclass whose instance initializer captures the current key
			// and this sheet.
			badgeList.add(new HashMap() {{
				put("userId", key);
				put("codes", userBadges.get(key));
			}});
		}
		SupremaAc.getInstance().postSendBadges(userInfo == null ? "" : StringUtils.asString(userInfo.get("userId")), badgeList, listener);

	}

	public final void showDialog(String message, DialogInterface.OnClickListener positiveButton) {
		try {
			MainActivity activity = (MainActivity) context;
			activity.runOnUiThread(new ShowDialogRunnable(this, message, positiveButton));
		} catch (Exception e) {
			e.printStackTrace();
		}
	}

	@Override
	public void onResultsChanged(HashMap<String, ArrayList<String>> results) {
		// Keeps the page's map by reference, so later edits the page makes to it are what
		// sendBadges reads.
		userBadges = results;
		if (null == sendButton) {
			return;
		}
		if (userBadges.isEmpty()) {
			sendButton.setTextColor(colorUnselected);
			sendButton.setEnabled(false);
		} else {
			sendButton.setTextColor(colorSelected);
			sendButton.setEnabled(true);
		}
	}

	public final String getUserId() {
		return userInfo == null ? "" : StringUtils.asString(userInfo.get("userId"));
	}

	/**
	 * Runs on the timer's thread and skips the request when the current user has no id.
	 */
	public static void loadUserBadges(BadgeSheet sheet) {
		String userId = sheet.getUserId();
		if (userId.isEmpty()) {
			return;
		}
		SupremaAc.getInstance().fetchUsersWhoFoundMe(userId, new SendUsersListener(sheet));
	}

	/**
	 * Uses the current searchParams and searchPages; UserListListener increments searchPages on
	 * each result.
	 */
	public final void fetchMoreUsers() {
		SupremaAc.getInstance().getWholeUserListFiltered(sessionId, pageSize, searchPages, searchParams, new UserListListener(BadgeSheet.this));
	}

	public final void startRefreshTimer() {
		if (null == refreshTimer) {
			refreshTimer = new Timer();
			TimerTask periodic = new TimerTask() {
				@Override
				public void run() {
					loadUserBadges(BadgeSheet.this);
				}
			};
			// The first poll runs after 500 ms and then every 7000 ms, on the Timer's own
			// background thread.
			refreshTimer.schedule(periodic, 500L, 7000L);
		}
	}

	public final void stopRefreshTimer() {
		if (null != refreshTimer) {
			// A cancelled Timer cannot be rescheduled, so the field is cleared and
			// startRefreshTimer creates a new one.
			refreshTimer.cancel();
		}
		refreshTimer = null;
	}

	@NonNull
	@Override
	public Dialog onCreateDialog(@Nullable Bundle savedInstanceState) {
		Dialog dialog = super.onCreateDialog(savedInstanceState);
		dialog.setOnShowListener(new DialogInterface.OnShowListener() {
			@Override
			public void onShow(DialogInterface dialogInterface) {
				// The sheet container is looked up in onShow, once the dialog is showing.
				FrameLayout bottomSheet = dialog.findViewById(R.id.design_bottom_sheet);
				BottomSheetBehavior behavior = BottomSheetBehavior.from(bottomSheet);
				ViewGroup.LayoutParams layoutParams = bottomSheet.getLayoutParams();
				// Dragging only moves the sheet after the user touched its content
				behavior.addBottomSheetCallback(new BottomSheetBehavior.BottomSheetCallback() {
					@Override
					public void onStateChanged(@NonNull View bottomSheet, int newState) {
						// Collapsing clears the touch flag, so each new drag needs a fresh touch
						// on the content.
						if (newState == BottomSheetBehavior.STATE_COLLAPSED) {
							userTouching = false;
						}
						if (newState == BottomSheetBehavior.STATE_DRAGGING) {
							if (!userTouching) {
								behavior.setState(BottomSheetBehavior.STATE_EXPANDED);
							}
						}
					}

					@Override
					public void onSlide(@NonNull View bottomSheet, float slideOffset) {

					}
				});
			}
		});

		return dialog;
	}

	@Override
	public void onDestroy() {
		super.onDestroy();
		// Stops polling and calls resumeScan, as selectTab does, so nothing keeps polling after
		// the sheet is destroyed.
		stopRefreshTimer();
		SupremaAc.getInstance().resumeScan();
	}
}
