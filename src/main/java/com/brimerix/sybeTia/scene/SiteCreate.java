/*
 * Collects a name and a country for a new site, sends them with createSite, and on success opens
 * SiteCreateComplete with the new site's id. validateSiteName runs on every edit of the name field
 * and again when Next is pressed. It decides whether the request is sent, and it also shows or
 * hides the error text and red border. The country starts as the device locale's country and can
 * be changed through a picker dialog. showCountryPicker assembles that dialog by filling in the
 * CountryPickerDialog's views, style, search listeners, adapter and window settings. setCountry
 * keeps countryCode, which is sent to the server, in step with countryName, the label shown on
 * screen.
 */
package com.brimerix.sybeTia.scene;

import android.app.Dialog;
import android.content.Context;
import android.content.Intent;
import android.content.res.TypedArray;
import android.graphics.Color;
import android.graphics.PorterDuff;
import android.graphics.PorterDuffColorFilter;
import android.graphics.drawable.ColorDrawable;
import android.graphics.drawable.Drawable;
import android.os.Bundle;
import android.text.Editable;
import android.text.TextWatcher;
import android.view.View;
import android.view.WindowManager;
import android.widget.Button;
import android.widget.EditText;
import android.widget.FrameLayout;
import android.widget.ImageButton;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.annotation.Nullable;
import androidx.core.content.ContextCompat;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import app.card.packet2.Site;

import com.belrevo.android.libsupremaac.SupremaAc;
import com.belrevo.android.libsupremaac.rest.RestApiRequest;
import com.brimerix.sybeTia.R;
import app.dialog.DialogHelper;
import app.listeners.CountryFilterWatcher;
import app.listeners.CountryInfo;
import app.listeners.CountryPickerDialog;
import app.listeners.CountryPickerHolderListener;
import app.listeners.CountrySearchEditorListener;
import app.listeners.SignOutClickListener;
import app.listeners.SigninRedirectScene;
import app.listeners.SiteBackListener;
import app.ui.adapter.CountryListAdapter;
import app.ui.listener.ItemChangeListener;

import java.util.ArrayList;
import java.util.List;
import java.util.Locale;

public class SiteCreate extends SigninRedirectScene {
    public Context context;

    public EditText siteNameField;
    public TextView siteNameError;
    public FrameLayout countryPickerLayout;
    public CountryPickerDialog countryPicker;
    public TextView countryNameView;
    public Button nextButton;
    public ImageButton backButton;
    public ImageButton logOutButton;
    /**
     * Display label in the form "Name (CODE)"; only countryCode is sent when the site is created.
     */
    public String countryName = "";
    public String countryCode = "";

    @Override
    public void onCreate(@Nullable Bundle savedInstanceState) {
        setTheme(R.style.AppTheme_NoActionBar_Subs);
        super.onCreate(savedInstanceState);
        setContentView(R.layout.scene_site_create);
        context = this;

        backButton = (ImageButton) findViewById(R.id.btn_back);
        logOutButton = (ImageButton) findViewById(R.id.btn_log_out);
        nextButton = (Button) findViewById(R.id.btn_create_new_site_next);
        siteNameField = (EditText) findViewById(R.id.et_site_name);
        siteNameError = (TextView) findViewById(R.id.tv_site_name_error);
        countryPickerLayout = (FrameLayout) findViewById(R.id.fl_btn_country_picker);
        countryNameView = (TextView) findViewById(R.id.tv_country_name);

        backButton.setOnClickListener(new SiteBackListener(this));
        logOutButton.setOnClickListener(new SignOutClickListener(this));

        nextButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Nothing is sent when validation fails, because validateSiteName has already
                // shown the error.
                String siteName = siteNameField.getText().toString();
                if (validateSiteName(siteName) == true) {
                    SupremaAc.getInstance().getRestApi().createSite(siteNameField.getText().toString(), countryCode,
                            new RestApiRequest.RestApiStatusListenerWithResponseData() {
                                @Override
                                public void onProcess(int status, Object response, String info) {
                                    // The response is cast before status is checked, but site is
                                    // only dereferenced on the success branch.
                                    Site site = (Site) response;
                                    if (status != 0) {
                                        // On failure the server's info text is appended after the
                                        // localized message and shown in a dialog, leaving the
                                        // user on this screen to try again.
                                        String message = getResources().getString(R.string.admin_fail_to_create_site) + "\n info : " + info;
                                        DialogHelper.getInstance().showMessage(SiteCreate.this, message, null);
                                    } else {
                                        // site.siteId is passed as the "siteId" extra, which
                                        // SiteCreateComplete reads back.
                                        openSiteCreateComplete(site.siteId);
                                    }
                                }
                            });
                }
            }
        });

        // Validating on every edit means that emptying the field shows the error at once, before
        // Next is pressed.
        siteNameField.addTextChangedListener(new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {}
            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {}
            @Override
            public void afterTextChanged(Editable s) {
                String siteName = siteNameField.getText().toString();
                validateSiteName(siteName);
            }
        });
        countryPickerLayout.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                showCountryPicker();
            }
        });
        // Starts from the device locale, so an en_US device gives "United States" and "US", shown
        // as "United States (US)", until the picker changes it.
        setCountry(Locale.getDefault().getDisplayCountry(), Locale.getDefault().getCountry());
    }

    /**
     * A valid name has 1 to 64 characters, each a Unicode letter, digit, whitespace or underscore,
     * so "Café 2_B" passes while "Site-1" (hyphen) and any 65-character name fail. On either
     * result the error text and field border are updated to match.
     */
    public final boolean validateSiteName(String name) {
        if (name == null || name.equalsIgnoreCase("") == true || name.length() > 64
                || name.matches("^([\\p{L}\\p{N}\\s_]){1,64}$") == false)
        {
            siteNameError.setVisibility(View.VISIBLE);
            siteNameField.setBackground(getResources().getDrawable(R.drawable.main_input_error));
            return false;
        }
        siteNameError.setVisibility(View.GONE);
        siteNameField.setBackground(getResources().getDrawable(R.drawable.main_input));
        return true;
    }

    public final void showCountryPicker() {
        CountryPickerDialog.Options options = new CountryPickerDialog.Options();
        options.context = this.context;
        // A null selection leaves the current country unchanged.
        options.listener = new ItemChangeListener() {
            @Override
            public void onCountrySelected(CountryInfo object) {
                if (object != null) {
                    setCountry(object.countryName, object.countryCode);
                }
            }
        };
        options.sortType = 2;
        options.searchEnabled = true;
        options.itemType = 1;
        this.countryPicker = new CountryPickerDialog(options);
        CountryPickerDialog picker = this.countryPicker;
        List<CountryInfo> countries = picker.allItems;
        // An empty or missing country list aborts with IllegalArgumentException before any dialog
        // is created.
        if (countries == null || countries.isEmpty()) {
            throw new IllegalArgumentException("No Countries Found! Did you call build()?");
        }
        picker.dialog = new Dialog(this);
        View view = getLayoutInflater().inflate(R.layout.country_picker, null);
        picker.searchInput = (EditText) view.findViewById(R.id.country_code_picker_search);
        picker.recyclerView = (RecyclerView) view.findViewById(R.id.countries_recycler_view);
        picker.rootView = (LinearLayout) view.findViewById(R.id.rootView);
        // apply the picker style's text, hint and background colors and search icon
        if (picker.styleResId != 0) {
            // The four attributes are read in this order, so indexes 0 to 3 below are text color,
            // hint color, background and icon, falling back to black, gray, white and ic_search.
            TypedArray array = view.getContext()
                    .obtainStyledAttributes(picker.styleResId,
                    new int[]{android.R.attr.textColor, android.R.attr.textColorHint, android.R.attr.background,
                    android.R.attr.drawable});
            picker.textColor = array.getColor(0, Color.BLACK);
            picker.hintColor = array.getColor(1, Color.GRAY);
            picker.backgroundColor = array.getColor(2, Color.WHITE);
            picker.searchIconResId = array.getResourceId(3, R.drawable.ic_search);
            picker.searchInput.setTextColor(picker.textColor);
            picker.searchInput.setHintTextColor(picker.hintColor);
            picker.searchIcon = ContextCompat.getDrawable(picker.searchInput.getContext(), picker.searchIconResId);
            // Only the default search icon is tinted with the hint color; a custom icon from the
            // style keeps its own colors.
            if (picker.searchIconResId == R.drawable.ic_search) {
                picker.searchIcon.setColorFilter(new PorterDuffColorFilter(picker.hintColor, PorterDuff.Mode.SRC_ATOP));
            }
            picker.searchInput.setCompoundDrawablesWithIntrinsicBounds(picker.searchIcon, null, null, null);
            picker.rootView.setBackgroundColor(picker.backgroundColor);
            // A TypedArray from obtainStyledAttributes must be recycled once its values have been
            // read.
            array.recycle();
        }
        // With search on, text changes go to CountryFilterWatcher and editor actions go to
        // CountrySearchEditorListener; with search off, the search box is hidden.
        if (picker.searchEnabled) {
            picker.searchInput.addTextChangedListener(new CountryFilterWatcher(picker));
            picker.searchInput.setOnEditorActionListener(new CountrySearchEditorListener(picker));
        } else {
            picker.searchInput.setVisibility(View.GONE);
        }
        // A separate list lets the search filter shrink what the adapter shows without changing
        // picker.allItems.
        picker.filteredItems = new ArrayList<>();
        picker.filteredItems.addAll(picker.allItems);
        // Rows are bound from filteredItems, drawn in the style's text color, and taps go to a
        // CountryPickerHolderListener for this picker.
        picker.adapter = new CountryListAdapter(view.getContext(), picker.filteredItems,
                new CountryPickerHolderListener(picker), picker.textColor);
        // RecyclerView is told that adapter changes never alter its own size.
        picker.recyclerView.setHasFixedSize(true);
        LinearLayoutManager manager = new LinearLayoutManager(view.getContext());
        manager.setOrientation(LinearLayoutManager.VERTICAL);
        picker.recyclerView.setLayoutManager(manager);
        picker.recyclerView.setAdapter(picker.adapter);
        picker.dialog.setContentView(view);
        // The window is stretched to fill the screen in both directions.
        if (picker.dialog.getWindow() != null) {
            WindowManager.LayoutParams attributes = picker.dialog.getWindow().getAttributes();
            attributes.width = WindowManager.LayoutParams.MATCH_PARENT;
            attributes.height = WindowManager.LayoutParams.MATCH_PARENT;
            picker.dialog.getWindow().setAttributes(attributes);
            // When picker.theme is 2, the root gets the dialog background tinted with the style's
            // background color, the status bar takes colorSystemBar, the window background becomes
            // transparent and Toast animations are used.
            if (picker.theme == 2) {
                Drawable drawable = ContextCompat.getDrawable(picker.context, R.drawable.ic_dialog_new_background);
                if (drawable != null) {
                    drawable.setColorFilter(new PorterDuffColorFilter(picker.backgroundColor, PorterDuff.Mode.SRC_ATOP));
                }
                picker.rootView.setBackground(drawable);
                picker.dialog.getWindow().addFlags(WindowManager.LayoutParams.FLAG_DRAWS_SYSTEM_BAR_BACKGROUNDS);
                picker.dialog.getWindow().clearFlags(WindowManager.LayoutParams.FLAG_TRANSLUCENT_STATUS);
                picker.dialog.getWindow().setStatusBarColor(getResources().getColor(R.color.colorSystemBar));
                picker.dialog.getWindow().setBackgroundDrawable(new ColorDrawable(Color.TRANSPARENT));
                picker.dialog.getWindow().setWindowAnimations(android.R.style.Animation_Toast);
            }
        }
        picker.dialog.show();
    }

    public final void setCountry(String countryName, String countryCode) {
        this.countryCode = countryCode;
        // For "France" and "FR" the label becomes "France (FR)".
        this.countryName = countryName + " (" + countryCode + ")";
        // Both fields are updated even when the view is missing; only the on-screen text is
        // skipped.
        if (countryNameView != null) {
            countryNameView.setText(this.countryName);
        }
    }

    public final void openSiteCreateComplete(String siteId) {
        Intent intent = new Intent(this, SiteCreateComplete.class);
        intent.addFlags(Intent.FLAG_ACTIVITY_NO_ANIMATION);
        intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_CLEAR_TOP);
        intent.putExtra("siteId", siteId);
        startActivity(intent);
        overridePendingTransition(R.anim.fade_in, R.anim.fade_out);
    }

    @Override
    public void finish() {
        super.finish();
        // Closing fades out with no enter animation, unlike Signin, which slides out to the right.
        overridePendingTransition(0, R.anim.fade_out);
    }

    @Override
    public void onPause() {
        super.onPause();
    }

    @Override
    public void onResume() {
        super.onResume();
    }
}
