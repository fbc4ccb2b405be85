/*
 * Declares a public class that has no members of its own.
 */
package com.fennelix.models;

public class AppointmentListModels {
}
