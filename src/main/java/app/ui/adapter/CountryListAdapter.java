/*
 * Lists countries in a RecyclerView, one row each, showing the country name in a fixed text
 * colour. Each bind gives the row a CountryItemClickListener holding this adapter and that row's
 * country, and that listener finds the picker through this adapter's listener. The list is held by
 * reference, so changes to it show only after RecyclerView is notified.
 */
package app.ui.adapter;

import android.content.Context;
import android.graphics.Color;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.recyclerview.widget.RecyclerView;

import app.listeners.CountryInfo;
import app.ui.listener.ItemRemoveListener;

import com.brimerix.sybeTia.R;

import java.util.List;

public class CountryListAdapter extends RecyclerView.Adapter {
	public List<CountryInfo> countries;
	public ItemRemoveListener listener;
	/**
	 * A value of 0 means no colour was chosen, and rows then fall back to black.
	 */
	public int textColor;

	public CountryListAdapter(Context context, List<CountryInfo> countries, ItemRemoveListener listener, int textColor) {
		this.countries = countries;
		this.listener = listener;
		this.textColor = textColor;
	}

	@NonNull
	@Override
	public RecyclerView.ViewHolder onCreateViewHolder(@NonNull ViewGroup parent, int viewType) {
		View view = LayoutInflater.from(parent.getContext()).inflate(R.layout.item_country, parent, false);
		return new CountryViewHolder(view);
	}

	@Override
	public void onBindViewHolder(@NonNull RecyclerView.ViewHolder holder, int position) {
		CountryViewHolder countryViewHolder = (CountryViewHolder) holder;
		// The position comes from RecyclerView and stays within getItemCount(), which reads the
		// same list.
		CountryInfo country = countries.get(position);

		countryViewHolder.titleView.setText(country.countryName);
		// Because 0 falls back to black, fully transparent text (colour int 0) cannot be chosen.
		countryViewHolder.titleView.setTextColor(textColor == 0 ? Color.BLACK : textColor);

		// A new listener is set on each bind and replaces the one from the row's previous
		// position, so a recycled row reports its current country.
		countryViewHolder.rootView.setOnClickListener(new CountryItemClickListener(this, country));
	}

	@Override
	public int getItemCount() {
		// The countries list must be non-null, or this throws.
		return countries.size();
	}

	/**
	 * Looks up the title and root views once when the holder is created, so binding does no view
	 * lookups.
	 */
	public class CountryViewHolder extends RecyclerView.ViewHolder {
		public LinearLayout rootView;
		public TextView titleView;

		public CountryViewHolder(View itemView) {
			super(itemView);
			titleView = itemView.findViewById(R.id.country_title);
			rootView = itemView.findViewById(R.id.rootView);
		}
	}
}
