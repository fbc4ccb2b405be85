// Stand-in for Google Play services' Api (play-services-base), which no registry here serves.
// An API that a GoogleApiClient can add; Places.GEO_DATA_API is one.
package com.google.android.gms.common.api;

public abstract class Api {

    private final String name;

    protected Api(String name) {
        this.name = name;
    }

    /** Whether the service behind this API can be reached; connect() fails when it can't. */
    protected abstract boolean isAvailable();

    @Override
    public String toString() {
        return name;
    }
}
