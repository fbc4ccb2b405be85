// Stand-in for Google Play services' Place (play-services-places), which no registry here serves.
package com.google.android.gms.location.places;

import com.google.android.gms.maps.model.LatLng;

/** One entry of the places data file. */
public final class Place {

    final String id;
    final String name;
    private final String address;
    private final LatLng latLng;

    Place(String id, String name, String address, LatLng latLng) {
        this.id = id;
        this.name = name;
        this.address = address;
        this.latLng = latLng;
    }

    /** "Area, City, State, Country". */
    public CharSequence getAddress() {
        return address;
    }

    public LatLng getLatLng() {
        return latLng;
    }

    /** A copy that outlives its buffer; an entry here never changes, so it is its own copy. */
    public Place freeze() {
        return this;
    }

    @Override
    public String toString() {
        return "Place{id=" + id + ", name=" + name + ", address=" + address + ", " + latLng + "}";
    }
}
