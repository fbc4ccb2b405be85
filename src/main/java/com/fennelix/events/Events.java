/*
 * Defines event types posted on the application's EventBus. The GCM notification event carries a
 * received message model and can remove itself from the bus's sticky store.
 */
package com.fennelix.events;

import com.fennelix.app.App;
import com.fennelix.models.GCMMessageReceivedModel;

public class Events
{
    private static class BaseStickyEvent
    {
        public void removeSticky()
        {
            // removeStickyEvent removes this event only if it is the stored sticky event for its
            // class, and it needs App.onCreate to have built the bus.
            App.get().getEventBus().removeStickyEvent(this);
        }
    }

    public static class PostGCMNotificationDialog extends BaseStickyEvent
    {
        private GCMMessageReceivedModel gcmMessageReceivedModel;

        public PostGCMNotificationDialog(GCMMessageReceivedModel gcmMessageReceivedModel)
        {
            this.gcmMessageReceivedModel = gcmMessageReceivedModel;
        }

        public GCMMessageReceivedModel getGcmMessageReceivedModel()
        {
            return gcmMessageReceivedModel;
        }
    }
}
