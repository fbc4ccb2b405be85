// Stand-in for Google Play services' Places entry point (play-services-places), which no registry
// here serves.
package com.google.android.gms.location.places;

import com.google.android.gms.common.api.Api;

public final class Places {

    public static final GeoDataApi GeoDataApi = new GeoDataApi();

    /** Available when the places data file can be read. */
    public static final Api GEO_DATA_API = new Api("Places.GEO_DATA_API") {
        @Override
        protected boolean isAvailable() {
            return GeoDataApi.places() != null;
        }
    };

    private Places() {
    }
}
