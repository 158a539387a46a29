package com.bririvel.gigatag.adapters;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import com.bririvel.g_tag.R;
import com.bririvel.gigatag.utils.CountryHolder;

import java.util.List;

/**
 * ArrayAdapter to set the data of the supported countries list and to display it in the updated look.
 *
 */
public class SupportedCountriesListAdapter extends ArrayAdapter<CountryHolder> {

    private Context context;
    /**
     * When false, the closed view and the dropdown look the same.
     */
    private boolean isSpinnerList = false;

    /**
     * Constructor to pass the necessary model data to list it in the available cells of the List items.
     * @param context Activity context
     * @param resource default layout
     * @param countryInfoList Country and Country code information
     * @param isSpinnerList Indicating whether adapter is being for displaying items in Spinner or List view
     */
    public SupportedCountriesListAdapter(Context context,
                                         int resource, List<CountryHolder> countryInfoList,
                                         boolean isSpinnerList) {
        super(context, resource, countryInfoList);
        this.context = context;
        this.isSpinnerList = isSpinnerList;
    }

    /* (non-Javadoc)
	 * @see android.widget.ArrayAdapter#getView(int, android.view.View, android.view.ViewGroup)
	 */
	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		return getCustomView(position, convertView, true);
	}

    /*
     * (non-Javadoc)
     *
     * @see android.widget.ArrayAdapter#getDropDownView(int,
     * android.view.View, android.view.ViewGroup)
     */
    @Override
    public View getDropDownView(int position, View convertView, ViewGroup parent) {

        return getCustomView(position, convertView, false);
    }

	/**
	 * setVisibilityOnly is true for the closed view from getView and false for dropdown rows.
	 */
	private View getCustomView(int position, View convertView, boolean setVisibilityOnly) {

        CountryHolder model = getItem(position);

        ViewHolder holder = null;
        // Inflates only for a new view; recycled views reuse the holder kept in their tag.
        if (convertView == null) {
            convertView = LayoutInflater.from(context).inflate(
                    R.layout.supported_countries_list_item, null, false);
            holder = new ViewHolder();
            holder.countryName = (TextView) convertView
                    .findViewById(R.id.country_name_text);
            holder.selectedImg = (ImageView) convertView
                    .findViewById(R.id.country_checked_image);
            convertView.setTag(holder);
        } else {
            holder = (ViewHolder) convertView.getTag();
        }

        // Only the closed spinner view shows a prefixed label with the checkmark hidden. If
        // label_country reads "Country" and the name is "France", the text is "Country: France".
        if (isSpinnerList && setVisibilityOnly) {
            holder.selectedImg.setVisibility(View.INVISIBLE);
            String label = context.getText(R.string.label_country) + ": "+model.getCountryName();
            holder.countryName.setText(label);
        } else {

            // Dropdown and plain list rows show the bare name, with a checkmark on the selected
            // country.
            holder.countryName.setText(model.getCountryName());

            // Both branches set visibility because a recycled row may still show the previous
            // checkmark.
            if (model.isSelected()) {
                holder.selectedImg.setVisibility(View.VISIBLE);
            } else {
                holder.selectedImg.setVisibility(View.INVISIBLE);
            }
        }
        return convertView;

    }

	static class ViewHolder {
		TextView countryName;
		ImageView selectedImg;
	}

}
