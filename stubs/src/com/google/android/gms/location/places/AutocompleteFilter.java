// Stand-in for Google Play services' AutocompleteFilter (play-services-places), which no registry
// here serves. The app passes no filter (null), so this stand-in offers no filter options.
package com.google.android.gms.location.places;

public final class AutocompleteFilter {

    private AutocompleteFilter() {
    }
}
