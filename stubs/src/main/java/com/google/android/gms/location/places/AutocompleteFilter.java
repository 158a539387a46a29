// Stand-in for Play services' AutocompleteFilter: keeps the place types (the stand-in does not filter by them).
package com.google.android.gms.location.places;

import java.util.ArrayList;
import java.util.Collection;
import java.util.List;

public final class AutocompleteFilter {

    private final List<Integer> placeTypes;

    private AutocompleteFilter(List<Integer> placeTypes) {
        this.placeTypes = placeTypes;
    }

    public static AutocompleteFilter create(Collection<Integer> placeTypes) {
        return new AutocompleteFilter(new ArrayList<Integer>(placeTypes));
    }

    @Override
    public String toString() {
        return "AutocompleteFilter" + placeTypes;
    }
}
