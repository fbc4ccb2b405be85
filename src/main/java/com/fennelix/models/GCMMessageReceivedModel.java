/*
 * Carries the fields of one received notification: message, title, appointment id, event type and
 * event subtype. Each setter stores its value as given and each getter returns it, with no checks.
 * A field that is never set stays null.
 */
package com.fennelix.models;

public class GCMMessageReceivedModel {

    private String notificationMessage;
    private String appointmentId;
    private String notificationTitle;
    private String eventType;
    private String eventSubType;

    public void setAppointmentId(String appointmentId) {
        this.appointmentId = appointmentId;
    }

    public void setNotificationTitle(String notificationTitle) {
        this.notificationTitle = notificationTitle;
    }

    public void setNotificationMessage(String notificationMessage) {
        this.notificationMessage = notificationMessage;
    }

    public void setEventType(String eventType) {
        this.eventType = eventType;
    }

    public void setEventSubType(String eventSubType) {
        this.eventSubType = eventSubType;
    }

    public String getAppointmentId() {
        return appointmentId;
    }

    public String getNotificationTitle() {
        return notificationTitle;
    }

    public String getNotificationMessage() {
        return notificationMessage;
    }

    public String getEventType() {
        return eventType;
    }

    public String getEventSubType() {
        return eventSubType;
    }


}
