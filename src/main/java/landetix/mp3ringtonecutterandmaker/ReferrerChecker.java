package landetix.mp3ringtonecutterandmaker;

import android.content.Context;
import android.content.SharedPreferences;
import android.preference.PreferenceManager;

/**
 * Tells whether this install still has to register its ad id with the upload server.
 */
public class ReferrerChecker {

    private final SharedPreferences prefs;

    public ReferrerChecker(Context context) {
        prefs = PreferenceManager.getDefaultSharedPreferences(context);
    }

    /**
     * True while no "objectId" is stored for this install.
     */
    public boolean check(String packageName, String referrer) {
        return prefs.getString("objectId", "NA").equalsIgnoreCase("NA");
    }
}
