// Stand-in for Google Play services' AutocompletePrediction (play-services-places), which no
// registry here serves.
package com.google.android.gms.location.places;

import android.text.SpannableString;
import android.text.Spanned;
import android.text.style.CharacterStyle;

/** One suggestion for the text typed: a place id and its full address. */
public final class AutocompletePrediction {

    private final String placeId;
    private final String fullText;
    private final int[] matches; // start, end pairs of the typed words in fullText

    AutocompletePrediction(String placeId, String fullText, int[] matches) {
        this.placeId = placeId;
        this.fullText = fullText;
        this.matches = matches;
    }

    public String getPlaceId() {
        return placeId;
    }

    /** The full address; with a style, the parts that match the typed words carry it. */
    public CharSequence getFullText(CharacterStyle matchStyle) {
        if (matchStyle == null) {
            return fullText;
        }
        SpannableString text = new SpannableString(fullText);
        for (int i = 0; i + 1 < matches.length; i += 2) {
            text.setSpan(CharacterStyle.wrap(matchStyle), matches[i], matches[i + 1],
                    Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);
        }
        return text;
    }
}
