package usersync;

import app.sync2.SyncHelper;

/**
 * The page's reset of a user's sync state (app.sync2): the user's subscription sync time is set
 * to the given value, "" making the next subscription sync start from the beginning.
 */
public class UserSync {

    public static void reset(String uid, String time) {
        // The time is stored as given; "" makes the next subscription sync start from the
        // beginning.
        SyncHelper.updateSubscriptionLastSyncTime(uid, time);
    }
}
