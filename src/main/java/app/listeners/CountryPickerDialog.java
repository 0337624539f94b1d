/*
 * Holds a country picker's state in public fields that the listeners in this package read and
 * write directly: a fixed table of CountryInfo entries made from two-letter codes, a sorted full
 * list copied from it, a filtered list rebuilt as the user types, and the search box, adapter and
 * dialog. The constructor takes its settings from an Options object and sorts the full list once,
 * and CountryFilterWatcher reuses sortItems to order each filtered result by the same sortType.
 */
package app.listeners;

import android.app.Dialog;
import android.content.Context;
import android.graphics.drawable.Drawable;
import android.widget.EditText;
import android.widget.LinearLayout;

import androidx.annotation.NonNull;
import androidx.recyclerview.widget.RecyclerView;

import app.ui.adapter.CountryListAdapter;
import app.ui.listener.ItemChangeListener;
import app.ui.listener.ItemSelectListener;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;
import java.util.Comparator;
import java.util.List;
import java.util.Objects;

public class CountryPickerDialog implements ItemSelectListener {

	/**
	 * Stays null unless Options supplies a non-null listener; getListener returns it as is.
	 */
	public ItemChangeListener listener;
	public Context context;
	public RecyclerView recyclerView;
	/**
	 * CountrySearchEditorListener reads its context and window token to hide the keyboard, so it
	 * must be set before that listener can fire.
	 */
	public EditText searchInput;
	public LinearLayout emptyLayout;
	/**
	 * Replaced on every construction by Options.sortType, which defaults to 1 (by name); a value
	 * outside 1 to 3 makes sortItems leave lists unsorted.
	 */
	public int sortType = 0;
	public int sortMode;
	public int emptyTextRes;
	public int selectedIconRes;
	public Drawable selectedIcon;
	/**
	 * The constructor always overwrites this with Options.searchEnabled, whose default is also
	 * true.
	 */
	public boolean searchEnabled = true;
	public int itemLayoutRes;
	public int maxCount;
	/**
	 * Copied from Options, where it defaults to 2.
	 */
	public int itemType;

	public Dialog dialog;
	/**
	 * CountryFilterWatcher calls notifyDataSetChanged on it after each refilter, so it must be
	 * assigned before the first text change reaches that watcher.
	 */
	public CountryListAdapter adapter;
	/**
	 * Dialog views and style values that SiteCreate fills when it opens the picker. styleResId 0
	 * keeps the layout's own colours; theme 2 selects the rounded, tinted background.
	 */
	public LinearLayout rootView;
	public int styleResId;
	public int textColor;
	public int hintColor;
	public int backgroundColor;
	public int searchIconResId;
	public Drawable searchIcon;
	public int theme;
	/**
	 * Selection and paging state, cleared after each pick.
	 */
	public int selectedIndex;
	public int pageIndex;
	public int pageSize;
	public int totalCount;
	public CountryInfo pendingItem;
	/**
	 * Each entry is given only its code; the countryName, countryCode and phone code that the
	 * comparators read are whatever CountryInfo holds for it. The constructor copies these
	 * references into allItems, so sorting never reorders this array, though both share the same
	 * CountryInfo objects.
	 */
	public final CountryInfo[] countries = {
		new CountryInfo("AF"), new CountryInfo("AX"), new CountryInfo("AL"), new CountryInfo("DZ"), new CountryInfo("AS"),
		new CountryInfo("AD"), new CountryInfo("AO"), new CountryInfo("AI"), new CountryInfo("AG"), new CountryInfo("AR"),
		new CountryInfo("AM"), new CountryInfo("AW"), new CountryInfo("AU"), new CountryInfo("AT"), new CountryInfo("AZ"),
		new CountryInfo("BS"), new CountryInfo("BH"), new CountryInfo("BD"), new CountryInfo("BB"), new CountryInfo("BY"),
		new CountryInfo("BE"), new CountryInfo("BZ"), new CountryInfo("BJ"), new CountryInfo("BM"), new CountryInfo("BT"),
		new CountryInfo("BO"), new CountryInfo("BA"), new CountryInfo("BW"), new CountryInfo("BV"), new CountryInfo("BR"),
		new CountryInfo("IO"), new CountryInfo("BN"), new CountryInfo("BG"), new CountryInfo("BF"), new CountryInfo("BI"),
		new CountryInfo("KH"), new CountryInfo("CM"), new CountryInfo("CA"), new CountryInfo("CV"), new CountryInfo("KY"),
		new CountryInfo("CF"), new CountryInfo("TD"), new CountryInfo("CL"), new CountryInfo("CN"), new CountryInfo("CX"),
		new CountryInfo("CC"), new CountryInfo("CO"), new CountryInfo("KM"), new CountryInfo("CG"), new CountryInfo("CK"),
		new CountryInfo("CR"), new CountryInfo("CI"), new CountryInfo("HR"), new CountryInfo("CU"), new CountryInfo("CY"),
		new CountryInfo("CZ"), new CountryInfo("CD"), new CountryInfo("DK"), new CountryInfo("DJ"), new CountryInfo("DM"),
		new CountryInfo("DO"), new CountryInfo("TL"), new CountryInfo("EC"), new CountryInfo("EG"), new CountryInfo("SV"),
		new CountryInfo("GQ"), new CountryInfo("ER"), new CountryInfo("EE"), new CountryInfo("ET"), new CountryInfo("FK"),
		new CountryInfo("FO"), new CountryInfo("FJ"), new CountryInfo("FI"), new CountryInfo("FR"), new CountryInfo("GF"),
		new CountryInfo("PF"), new CountryInfo("TF"), new CountryInfo("GA"), new CountryInfo("GM"), new CountryInfo("GE"),
		new CountryInfo("DE"), new CountryInfo("GH"), new CountryInfo("GI"), new CountryInfo("GR"), new CountryInfo("GL"),
		new CountryInfo("GD"), new CountryInfo("GP"), new CountryInfo("GU"), new CountryInfo("GT"), new CountryInfo("GG"),
		new CountryInfo("GN"), new CountryInfo("GW"), new CountryInfo("GY"), new CountryInfo("HT"), new CountryInfo("HM"),
		new CountryInfo("HN"), new CountryInfo("HK"), new CountryInfo("HU"), new CountryInfo("IS"), new CountryInfo("IN"),
		new CountryInfo("ID"), new CountryInfo("IR"), new CountryInfo("IQ"), new CountryInfo("IE"), new CountryInfo("IM"),
		new CountryInfo("IL"), new CountryInfo("IT"), new CountryInfo("JM"), new CountryInfo("JP"), new CountryInfo("JE"),
		new CountryInfo("JO"), new CountryInfo("KZ"), new CountryInfo("KE"), new CountryInfo("KI"), new CountryInfo("KP"),
		new CountryInfo("KR"), new CountryInfo("KW"), new CountryInfo("KG"), new CountryInfo("LA"), new CountryInfo("LV"),
		new CountryInfo("LB"), new CountryInfo("LS"), new CountryInfo("LR"), new CountryInfo("LY"), new CountryInfo("LI"),
		new CountryInfo("LT"), new CountryInfo("LU"), new CountryInfo("MO"), new CountryInfo("MG"), new CountryInfo("MW"),
		new CountryInfo("MY"), new CountryInfo("MV"), new CountryInfo("ML"), new CountryInfo("MT"), new CountryInfo("MH"),
		new CountryInfo("MQ"), new CountryInfo("MR"), new CountryInfo("MU"), new CountryInfo("YT"), new CountryInfo("MX"),
		new CountryInfo("FM"), new CountryInfo("MD"), new CountryInfo("MC"), new CountryInfo("MN"), new CountryInfo("ME"),
		new CountryInfo("MS"), new CountryInfo("MA"), new CountryInfo("MZ"), new CountryInfo("MM"), new CountryInfo("NA"),
		new CountryInfo("NR"), new CountryInfo("NP"), new CountryInfo("NL"), new CountryInfo("AN"), new CountryInfo("NC"),
		new CountryInfo("NZ"), new CountryInfo("NI"), new CountryInfo("NE"), new CountryInfo("NG"), new CountryInfo("NU"),
		new CountryInfo("NF"), new CountryInfo("MP"), new CountryInfo("NO"), new CountryInfo("OM"), new CountryInfo("PK"),
		new CountryInfo("PW"), new CountryInfo("PS"), new CountryInfo("PA"), new CountryInfo("PG"), new CountryInfo("PY"),
		new CountryInfo("PE"), new CountryInfo("PH"), new CountryInfo("PN"), new CountryInfo("PL"), new CountryInfo("PT"),
		new CountryInfo("PR"), new CountryInfo("QA"), new CountryInfo("MK"), new CountryInfo("SS"), new CountryInfo("RE"),
		new CountryInfo("RO"), new CountryInfo("RU"), new CountryInfo("RW"), new CountryInfo("KN"), new CountryInfo("LC"),
		new CountryInfo("VC"), new CountryInfo("WS"), new CountryInfo("SM"), new CountryInfo("ST"), new CountryInfo("SA"),
		new CountryInfo("SN"), new CountryInfo("RS"), new CountryInfo("SC"), new CountryInfo("SL"), new CountryInfo("SG"),
		new CountryInfo("SK"), new CountryInfo("SI"), new CountryInfo("SB"), new CountryInfo("SO"), new CountryInfo("ZA"),
		new CountryInfo("GS"), new CountryInfo("ES"), new CountryInfo("LK"), new CountryInfo("SH"), new CountryInfo("PM"),
		new CountryInfo("SD"), new CountryInfo("SR"), new CountryInfo("SJ"), new CountryInfo("SZ"), new CountryInfo("SE"),
		new CountryInfo("CH"), new CountryInfo("SY"), new CountryInfo("TW"), new CountryInfo("TJ"), new CountryInfo("TZ"),
		new CountryInfo("TH"), new CountryInfo("TG"), new CountryInfo("TK"), new CountryInfo("TO"), new CountryInfo("TT"),
		new CountryInfo("TN"), new CountryInfo("TR"), new CountryInfo("TM"), new CountryInfo("TC"), new CountryInfo("TV"),
		new CountryInfo("UG"), new CountryInfo("UA"), new CountryInfo("AE"), new CountryInfo("GB"), new CountryInfo("US"),
		new CountryInfo("UM"), new CountryInfo("UY"), new CountryInfo("UZ"), new CountryInfo("VU"), new CountryInfo("VA"),
		new CountryInfo("VE"), new CountryInfo("VN"), new CountryInfo("VG"), new CountryInfo("VI"), new CountryInfo("WF"),
		new CountryInfo("EH"), new CountryInfo("YE"), new CountryInfo("ZM"), new CountryInfo("ZW")};

	/**
	 * Sorted once at the end of the constructor by the sortType in effect then; a later change to
	 * sortType leaves it as is until sortItems is called on it again. CountryFilterWatcher scans
	 * it in this order.
	 */
	public List<CountryInfo> allItems;
	/**
	 * Cleared, refilled from allItems and sorted by CountryFilterWatcher on every text change; it
	 * must hold a list before that watcher first runs.
	 */
	public List<CountryInfo> filteredItems;

	/**
	 * sortType is copied first because sortItems at the end reads the field, not the option;
	 * sorting before that line would use the field's initial 0, which means no sort at all.
	 */
	public CountryPickerDialog(Options options) {
		sortType = options.sortType;

		if (options.listener != null) {
			listener = options.listener;
		}

		sortMode = options.sortMode;
		context = options.context;
		searchEnabled = options.searchEnabled;
		itemType = options.itemType;

		// The ArrayList copy matters: a bare Arrays.asList view is backed by countries, so sorting
		// it would reorder the array itself, and it could not grow or shrink.
		allItems = new ArrayList<>(Arrays.asList(countries));
		sortItems(allItems);
	}

	public static ItemChangeListener getListener(CountryPickerDialog picker) {
		return picker.listener;
	}

	/**
	 * Returns whatever dialog holds, which is null until some caller assigns it.
	 */
	public static Dialog getDialog(CountryPickerDialog picker) {
		return picker.dialog;
	}

	// Sort type 1: country name, 2: country code, 3: phone code; any other value leaves the list as is
	public final void sortItems(@NonNull List<CountryInfo> list) {
		Comparator comparator;
		if (sortType == 1) {
			comparator = new Comparator() {
				@Override
				public int compare(Object lhs, Object rhs) {
					CountryInfo lCountryInfo = (CountryInfo) lhs;
					CountryInfo rCountryInfo = (CountryInfo) rhs;
					// Trimming and ignoring case keep spacing and capitals out of the order: "
					// france" and "FRANCE" compare equal. A null countryName would throw here and
					// abort the sort.
					return lCountryInfo.countryName.trim().compareToIgnoreCase(rCountryInfo.countryName.trim());
				}
			};
		} else if (sortType == 2) {
			comparator = new Comparator() {
				@Override
				public int compare(Object lhs, Object rhs) {
					CountryInfo lCountryInfo = (CountryInfo) lhs;
					CountryInfo rCountryInfo = (CountryInfo) rhs;
					// Equal codes such as "gb" and "GB" return 0 and keep their earlier relative
					// order, since Collections.sort is stable.
					return lCountryInfo.countryCode.trim().compareToIgnoreCase(rCountryInfo.countryCode.trim());
				}
			};
		} else {
			if (sortType != 3) {
				return;
			}
			comparator = new Comparator() {
				@Override
				public int compare(Object lhs, Object rhs) {
					CountryInfo lCountryInfo = (CountryInfo) lhs;
					CountryInfo rCountryInfo = (CountryInfo) rhs;
					// Phone codes compare as text, not numbers: a code starting with 44 sorts
					// before one starting with 7. A missing code (the table sets none) reads as "".
					return Objects.toString(lCountryInfo.getPhoneCode(), "").trim().compareToIgnoreCase(Objects.toString(rCountryInfo.getPhoneCode(), "").trim());
				}
			};
		}
		// Sorts the given list in place and returns nothing, so callers pass the very list they
		// will display.
		Collections.sort(list, comparator);
	}

	/**
	 * Settings the constructor reads once; changing an Options object afterwards does not affect a
	 * picker already built. context has no default and stays null unless a caller sets it.
	 */
	public static class Options {
		public ItemChangeListener listener;
		public Context context;
		public int sortMode;
		/**
		 * Default 1 sorts by country name; sortItems handles 2 and 3.
		 */
		public int sortType = 1;
		public boolean searchEnabled = true;
		public int itemType = 2;
	}

}
