/*
 * Feeds an autocomplete dropdown with place predictions: the Filter turns each typed text into a
 * prediction request on a worker thread, and publishResults swaps in the list that getCount and
 * getItem read, then tells the view to redraw.
 */
package com.bririvel.gigatag.adapters;

import android.content.Context;
import android.widget.ArrayAdapter;
import android.widget.Filter;

import com.bririvel.gigatag.utils.GoogleUtility;

import java.util.ArrayList;
import java.util.List;

/**
 * Suggestions for an AutoCompleteTextView: the typed text is sent as an autocomplete request
 * through GoogleUtility and its predictions become the items. Each item shows its description.
 */
public class PlacesPredictionAutocompleteAdapter extends ArrayAdapter<GoogleUtility.Places> {

    private final GoogleUtility googleUtility;
    /**
     * Replaced as a whole by publishResults on the main thread and never edited in place; getCount
     * and getItem read only this list, not the items held by ArrayAdapter itself.
     */
    private List<GoogleUtility.Places> resultList = new ArrayList<GoogleUtility.Places>();

    public PlacesPredictionAutocompleteAdapter(Context context, int resource, GoogleUtility googleUtility) {
        super(context, resource);
        this.googleUtility = googleUtility;
    }

    @Override
    public int getCount() {
        return resultList.size();
    }

    @Override
    public GoogleUtility.Places getItem(int position) {
        return resultList.get(position);
    }

    @Override
    public Filter getFilter() {
        return new Filter() {
            /**
             * Runs on a worker thread, so waiting for the predictions is allowed here.
             */
            @Override
            protected FilterResults performFiltering(CharSequence constraint) {
                FilterResults results = new FilterResults();
                // A null constraint, as when the text is cleared, leaves count at 0, so
                // publishResults empties the list.
                if (constraint != null) {
                    List<GoogleUtility.Places> places = googleUtility.getAutocompletePrediction(
                            googleUtility.getAutoCompletePredictionRequest(constraint.toString()));
                    results.values = places;
                    results.count = places.size();
                }
                return results;
            }

            @Override
            @SuppressWarnings("unchecked")
            protected void publishResults(CharSequence constraint, FilterResults results) {
                // Zero predictions reset the list and invalidate the dataset so stale entries are
                // not shown; e.g. three predictions for a typed text give count 3 and a refresh of
                // the three items.
                if (results != null && results.count > 0) {
                    resultList = (List<GoogleUtility.Places>) results.values;
                    notifyDataSetChanged();
                } else {
                    resultList = new ArrayList<GoogleUtility.Places>();
                    notifyDataSetInvalidated();
                }
            }
        };
    }
}
