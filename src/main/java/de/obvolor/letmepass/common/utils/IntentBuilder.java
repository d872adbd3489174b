/*
 * Builds the Intent to launch for a push notification's data map, choosing the target from its
 * "event" value through ENotificationEvent.
 */
package de.obvolor.letmepass.common.utils;

import android.content.Context;
import android.content.Intent;

import de.obvolor.letmepass.MainActivity;
import de.obvolor.letmepass.common.utils.enums.ENotificationEvent;

import java.util.Map;

public class IntentBuilder {

    public static final String PARAM_EVENT = "event";


    public static Intent createNotificationIntent(final Context context, final Map<String, String> data) {
        String event = data.get(PARAM_EVENT);

        return _createIntent(context, event);
    }


    private static Intent _createIntent(final Context context, final String event) {
        // Unknown, empty or DEFAULT events leave this empty Intent with no component; the result
        // is never null.
        Intent intent = new Intent();

        // The guard is needed because switching on a null String inside fromString throws
        // NullPointerException.
        if ((event != null) && !event.isEmpty()) {
            switch (ENotificationEvent.fromString(event)) {
                case DEFAULT:
                    break;
                case RECHECK_RAPID_TEST:
                    // Only this case targets MainActivity, and it forwards the raw event string as
                    // an extra under PARAM_EVENT.
                    intent = new Intent(context, MainActivity.class);
                    intent.putExtra(PARAM_EVENT, event);
            }
        }

        return intent;
    }
}
