package launcher;

import android.app.Activity;
import android.content.Intent;
import android.net.Uri;

/**
 * Opens a URL (an update to install) in whatever app handles it, once until reset() is called
 * when the player pauses.
 */
public final class AppLauncher {
    private static boolean launched;

    private AppLauncher() {
    }

    public static void launch(Activity activity, String url) {
        if (launched) {
            return;
        }
        launched = true;
        Intent intent = new Intent(Intent.ACTION_VIEW, Uri.parse(url));
        intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        activity.startActivity(intent);
    }

    public static void reset() {
        launched = false;
    }
}
