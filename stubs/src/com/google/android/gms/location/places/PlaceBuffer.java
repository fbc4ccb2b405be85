// Stand-in for Google Play services' PlaceBuffer (play-services-places), which no registry here
// serves. Only what the app calls: getStatus(), get(int) and release().
package com.google.android.gms.location.places;

import com.google.android.gms.common.api.Status;

import java.util.List;

public final class PlaceBuffer {

    private final Status status;
    private final List<Place> places;

    PlaceBuffer(Status status, List<Place> places) {
        this.status = status;
        this.places = places;
    }

    public Status getStatus() {
        return status;
    }

    public Place get(int index) {
        return places.get(index);
    }

    /** Frees the buffer; it is empty afterwards. */
    public void release() {
        places.clear();
    }
}
