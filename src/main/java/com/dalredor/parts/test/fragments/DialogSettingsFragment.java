package com.dalredor.parts.test.fragments;

import android.app.DialogFragment;
import android.content.Context;
import android.content.DialogInterface;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.CheckBox;
import android.widget.RadioButton;

import com.dalredor.parts.test.LibraryActivity;
import com.dalredor.parts.test.R;

/**
 * Library search filters: what the search box looks in ("search_by_list"), the list order
 * ("sort_by_list") and the brands shown ("pref_search_brand_*", with "pref_search_allbrands"
 * ticking or clearing all of them). Each choice is written at once to the preferences file
 * SearchSettingsManager reads, with the same values as the search_settings lists. Dismissing the
 * dialog reloads the library list.
 */
public class DialogSettingsFragment extends DialogFragment {

	SharedPreferences sp;

	/**
	 * Check box id and preference key of every brand, in the order of the layout.
	 */
	private static final int[] brandIds = {
			R.id.pref_search_brand_challenger,
			R.id.pref_search_brand_fendt,
			R.id.pref_search_brand_mf,
			R.id.pref_search_brand_valtra,
			R.id.pref_search_brand_AGChem,
			R.id.pref_search_brand_AGCO,
			R.id.pref_search_brand_AGCOAllis,
			R.id.pref_search_brand_Agcostar,
			R.id.pref_search_brand_Farmhand,
			R.id.pref_search_brand_Fella,
			R.id.pref_search_brand_GeneralPublications,
			R.id.pref_search_brand_Gleaner,
			R.id.pref_search_brand_Glencoe,
			R.id.pref_search_brand_Hesston,
			R.id.pref_search_brand_Laverda,
			R.id.pref_search_brand_Loral,
			R.id.pref_search_brand_NewIdea,
			R.id.pref_search_brand_SpraCoupe,
			R.id.pref_search_brand_Sunflower,
			R.id.pref_search_brand_Tye,
			R.id.pref_search_brand_White,
			R.id.pref_search_brand_WhitePlanters,
			R.id.pref_search_brand_Willmar,
			R.id.pref_search_brand_GSI
	};
	private static final String[] brandKeys = {
			"pref_search_brand_challenger",
			"pref_search_brand_fendt",
			"pref_search_brand_mf",
			"pref_search_brand_valtra",
			"pref_search_brand_AGChem",
			"pref_search_brand_AGCO",
			"pref_search_brand_AGCOAllis",
			"pref_search_brand_Agcostar",
			"pref_search_brand_Farmhand",
			"pref_search_brand_Fella",
			"pref_search_brand_GeneralPublications",
			"pref_search_brand_Gleaner",
			"pref_search_brand_Glencoe",
			"pref_search_brand_Hesston",
			"pref_search_brand_Laverda",
			"pref_search_brand_Loral",
			"pref_search_brand_NewIdea",
			"pref_search_brand_SpraCoupe",
			"pref_search_brand_Sunflower",
			"pref_search_brand_Tye",
			"pref_search_brand_White",
			"pref_search_brand_WhitePlanters",
			"pref_search_brand_Willmar",
			"pref_search_brand_GSI"
	};

	private CheckBox[] brandBoxes = new CheckBox[brandIds.length];

	@Override
	public void onCreate(Bundle b) {
		super.onCreate(b);
		this.sp = this.getActivity().getSharedPreferences("com.mcdox.ipc_preferences", Context.MODE_PRIVATE);
		this.setStyle(DialogFragment.STYLE_NORMAL, 0);
	}

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle b) {
		this.getDialog().setTitle(R.string.CatalogsSearchSettings);
		View v = inflater.inflate(R.layout.fragment_settings_dialog, container, false);

		// Search by. Nothing stored reads as BookTitle, as in SearchSettingsManager.
		final RadioButton search_by_title = (RadioButton) v.findViewById(R.id.rbtn_BookTitle);
		final RadioButton search_by_serial = (RadioButton) v.findViewById(R.id.rbtn_SerialNumber);
		final RadioButton search_by_part = (RadioButton) v.findViewById(R.id.rbtn_PartNumber);

		String searchBy = sp.getString("search_by_list", "BookTitle");
		if (searchBy.contentEquals("SerialNumber")) {
			search_by_serial.setChecked(true);
		} else if (searchBy.contentEquals("PartNumber")) {
			search_by_part.setChecked(true);
		} else {
			search_by_title.setChecked(true);
		}

		View.OnClickListener searchByListener = new View.OnClickListener() {
			@Override
			public void onClick(View view) {
				setSearchBySettings((RadioButton) view);
			}
		};
		search_by_title.setOnClickListener(searchByListener);
		search_by_serial.setOnClickListener(searchByListener);
		search_by_part.setOnClickListener(searchByListener);

		// Sort by. Nothing stored reads as Model, as in SearchSettingsManager.
		final RadioButton sort_by_model = (RadioButton) v.findViewById(R.id.rbtn_Model);
		final RadioButton sort_by_catalog = (RadioButton) v.findViewById(R.id.rbtn_CatalogNo);
		final RadioButton sort_by_online = (RadioButton) v.findViewById(R.id.rbtn_OnlineBooks);
		final RadioButton sort_by_offline = (RadioButton) v.findViewById(R.id.rbtn_OfflineBooks);

		String sortBy = sp.getString("sort_by_list", "Model");
		if (sortBy.contentEquals("CatalogNo")) {
			sort_by_catalog.setChecked(true);
		} else if (sortBy.contentEquals("OnlineBooks")) {
			sort_by_online.setChecked(true);
		} else if (sortBy.contentEquals("OfflineBooks")) {
			sort_by_offline.setChecked(true);
		} else {
			sort_by_model.setChecked(true);
		}

		View.OnClickListener sortByListener = new View.OnClickListener() {
			@Override
			public void onClick(View view) {
				setSortBySettings((RadioButton) view);
			}
		};
		sort_by_model.setOnClickListener(sortByListener);
		sort_by_catalog.setOnClickListener(sortByListener);
		sort_by_online.setOnClickListener(sortByListener);
		sort_by_offline.setOnClickListener(sortByListener);

		// Brands
		final CheckBox allBrands = (CheckBox) v.findViewById(R.id.pref_search_allbrands);
		allBrands.setChecked(sp.getBoolean("pref_search_allbrands", false));

		View.OnClickListener brandListener = new View.OnClickListener() {
			@Override
			public void onClick(View view) {
				CheckBox box = (CheckBox) view;
				for (int i = 0; i < brandIds.length; i++) {
					if (brandIds[i] == box.getId()) {
						SharedPreferences.Editor e = sp.edit();
						e.putBoolean(brandKeys[i], box.isChecked());
						e.commit();
						break;
					}
				}
			}
		};
		for (int i = 0; i < brandIds.length; i++) {
			brandBoxes[i] = (CheckBox) v.findViewById(brandIds[i]);
			brandBoxes[i].setChecked(sp.getBoolean(brandKeys[i], false));
			brandBoxes[i].setOnClickListener(brandListener);
		}

		// As in SearchSettingsFragment, "all brands" sets every brand box to its own state; a
		// single brand never changes it.
		allBrands.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View view) {
				boolean isChecked = allBrands.isChecked();
				SharedPreferences.Editor e = sp.edit();
				e.putBoolean("pref_search_allbrands", isChecked);
				for (int i = 0; i < brandIds.length; i++) {
					brandBoxes[i].setChecked(isChecked);
					e.putBoolean(brandKeys[i], isChecked);
				}
				e.commit();
			}
		});

		return v;
	}

	/**
	 * The value is written only when the button is checked, with the search_by_list values.
	 */
	public void setSearchBySettings(RadioButton v) {
		boolean checked = v.isChecked();
		SharedPreferences.Editor e = sp.edit();
		switch (v.getId()) {
			case R.id.rbtn_BookTitle:
				if (checked)
					e.putString("search_by_list", "BookTitle");
				e.commit();
				break;
			case R.id.rbtn_SerialNumber:
				if (checked)
					e.putString("search_by_list", "SerialNumber");
				e.commit();
				break;
			case R.id.rbtn_PartNumber:
				if (checked)
					e.putString("search_by_list", "PartNumber");
				e.commit();
				break;
		}
	}

	/**
	 * The value is written only when the button is checked, with the sort_by_list values.
	 */
	public void setSortBySettings(RadioButton v) {
		boolean checked = v.isChecked();
		SharedPreferences.Editor e = sp.edit();
		switch (v.getId()) {
			case R.id.rbtn_Model:
				if (checked)
					e.putString("sort_by_list", "Model");
				e.commit();
				break;
			case R.id.rbtn_CatalogNo:
				if (checked)
					e.putString("sort_by_list", "CatalogNo");
				e.commit();
				break;
			case R.id.rbtn_OnlineBooks:
				if (checked)
					e.putString("sort_by_list", "OnlineBooks");
				e.commit();
				break;
			case R.id.rbtn_OfflineBooks:
				if (checked)
					e.putString("sort_by_list", "OfflineBooks");
				e.commit();
				break;
		}
	}

	@Override
	public void onDismiss(DialogInterface dialog) {
		super.onDismiss(dialog);
		// The list is rebuilt with the new order and brands, and the current query applied again.
		((LibraryActivity) getActivity()).reloadListFragment();
	}
}
