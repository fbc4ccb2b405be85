// Stand-in for Google Play services' GeoDataApi (play-services-places), which no registry here
// serves. Instead of Google's place service it answers from a small data file of places: the
// path in the system property "places.data", else "stubs/places.json" (relative to the JVM's
// working directory). Each entry: {id, name, address "Area, City, State, Country", latitude,
// longitude}.
package com.google.android.gms.location.places;

import com.google.android.gms.common.api.GoogleApiClient;
import com.google.android.gms.common.api.PendingResult;
import com.google.android.gms.common.api.Status;
import com.google.android.gms.maps.model.LatLng;
import com.google.android.gms.maps.model.LatLngBounds;

import org.json.JSONArray;
import org.json.JSONObject;

import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Paths;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;
import java.util.List;
import java.util.Locale;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

public final class GeoDataApi {

    private static final Pattern WORD = Pattern.compile("[\\p{L}\\p{N}]+");
    private static final int FAILED = 13;

    private List<Place> places;

    GeoDataApi() {
    }

    /** Places whose address has every typed word as the start of one of its words. */
    public PendingResult<AutocompletePredictionBuffer> getAutocompletePredictions(
            final GoogleApiClient client, final String query, final LatLngBounds bounds,
            final AutocompleteFilter filter) {
        return new PendingResult<AutocompletePredictionBuffer>() {
            @Override
            protected AutocompletePredictionBuffer compute() {
                List<AutocompletePrediction> found = new ArrayList<>();
                Status status = check(client);
                if (status.isSuccess()) {
                    List<String> typed = words(query);
                    for (Place place : places()) {
                        String address = place.getAddress().toString();
                        int[] matches = match(typed, address);
                        if (!typed.isEmpty() && matches != null
                                && (bounds == null || bounds.contains(place.getLatLng()))) {
                            found.add(new AutocompletePrediction(place.id, address, matches));
                        }
                    }
                }
                return new AutocompletePredictionBuffer(status, found);
            }
        };
    }

    public PendingResult<PlaceBuffer> getPlaceById(final GoogleApiClient client,
                                                   final String... placeIds) {
        return new PendingResult<PlaceBuffer>() {
            @Override
            protected PlaceBuffer compute() {
                Status status = check(client);
                List<Place> found = new ArrayList<>();
                if (status.isSuccess()) {
                    for (String id : placeIds) {
                        for (Place place : places()) {
                            if (place.id.equals(id)) {
                                found.add(place);
                            }
                        }
                    }
                    if (found.size() < placeIds.length) {
                        status = new Status(FAILED, "No place with id(s) "
                                + Arrays.toString(placeIds));
                        found.clear();
                    }
                }
                return new PlaceBuffer(status, found);
            }
        };
    }

    /** The places in the data file, read once; null when it can't be read. */
    synchronized List<Place> places() {
        if (places == null) {
            String path = System.getProperty("places.data", "stubs/places.json");
            try {
                JSONArray array = new JSONArray(new String(Files.readAllBytes(Paths.get(path)),
                        StandardCharsets.UTF_8));
                List<Place> list = new ArrayList<>();
                for (int i = 0; i < array.length(); i++) {
                    JSONObject o = array.getJSONObject(i);
                    list.add(new Place(o.getString("id"), o.getString("name"),
                            o.getString("address"),
                            new LatLng(o.getDouble("latitude"), o.getDouble("longitude"))));
                }
                places = Collections.unmodifiableList(list);
            } catch (Exception e) {
                return null;
            }
        }
        return places;
    }

    private Status check(GoogleApiClient client) {
        if (client == null || !client.isConnected()) {
            return new Status(FAILED, "GoogleApiClient is not connected");
        }
        if (places() == null) {
            return new Status(FAILED, "Places data can't be read");
        }
        return new Status(0, null);
    }

    private static List<String> words(String text) {
        List<String> words = new ArrayList<>();
        Matcher m = WORD.matcher(text == null ? "" : text.toLowerCase(Locale.ROOT));
        while (m.find()) {
            words.add(m.group());
        }
        return words;
    }

    /**
     * For each typed word, the start and end in the address of the first word it begins; null
     * when some typed word begins no word of the address.
     */
    private static int[] match(List<String> typed, String address) {
        int[] ranges = new int[typed.size() * 2];
        int n = 0;
        for (String word : typed) {
            Matcher m = WORD.matcher(address.toLowerCase(Locale.ROOT));
            boolean found = false;
            while (!found && m.find()) {
                found = m.group().startsWith(word);
            }
            if (!found) {
                return null;
            }
            ranges[n++] = m.start();
            ranges[n++] = m.start() + word.length();
        }
        return ranges;
    }
}
