package es.zaltaren.maps.internal;

import android.app.Activity;
import android.content.Intent;

import es.zaltaren.wayfinding.MapsFragment;

/**
 * The type Map restarter.
 */
public class MapRestarter {

    /**
     * Restart.
     *
     * @param activity the activity
     */
    public static void restart(Activity activity) {
        Intent intent;
        // finishAffinity closes this activity and those below it in the task with the same
        // affinity before the fresh map screen starts.
        activity.finishAffinity();
        intent = MapsFragment.createIntent(activity);
        activity.startActivity(intent);
    }

    /**
     * Restart with extra.
     *
     * @param activity the activity
     * @param key      the key
     */
    public static void restartWithExtra(Activity activity, String key) {
        Intent intent;
        activity.finishAffinity();
        intent = MapsFragment.createIntent(activity);
        // The extra is always the boolean true under the given key.
        intent.putExtra(key, true);
        activity.startActivity(intent);
    }

    /**
     * Recreate.
     *
     * @param activity the activity
     */
    public static void recreate(Activity activity) {
        activity.finish();
        // Restarts with this activity's own intent, so its extras carry over.
        activity.startActivity(activity.getIntent());
    }

}
