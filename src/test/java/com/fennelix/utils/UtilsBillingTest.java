/*
 * Checks the Utils billing formulas on one line of 4 items at 250, where a 10% discount and a flat
 * 100 come to the same amount, and checks which amounts are shown.
 */
package com.fennelix.utils;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import org.junit.Test;

/** The billing arithmetic of Utils that the billing screens rest on. */
public class UtilsBillingTest {

    @Test
    public void discountIsAPercentageOfTheLineOrAnAmount() {
        // 4 × 250 = 1000; 10% of that and the flat 100 both give 100.
        assertEquals(100, Utils.calculateDiscountPrice(250, 4, 10, true), 0.001);
        assertEquals(100, Utils.calculateDiscountPrice(250, 4, 100, false), 0.001);
    }

    @Test
    public void taxIsChargedOnTheSubtotalLessTheDiscount() {
        // 5% tax on 1000 − 100 = 900 is 45, and 900 + 45 = 945.
        assertEquals(45, Utils.calculateTaxPrice(250, 4, 10, 5, true), 0.001);
        assertEquals(45, Utils.calculateTaxPrice(250, 4, 100, 5, false), 0.001);
        assertEquals(945, Utils.calculateTotalPrice(250, 4, 10, 5, true), 0.001);
        assertEquals(945, Utils.calculateTotalPrice(250, 4, 100, 5, false), 0.001);
    }

    @Test
    public void onlyAPositiveAmountIsShown() {
        assertTrue(Utils.isTextToShown("12.5"));
        assertFalse(Utils.isTextToShown("0"));
        assertFalse(Utils.isTextToShown(""));
        assertFalse(Utils.isTextToShown(null));
        assertFalse(Utils.isTextToShown("abc"));
    }
}
