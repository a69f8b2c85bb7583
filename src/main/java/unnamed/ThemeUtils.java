/*
 * Reports night mode: uiMode masked with UI_MODE_NIGHT_MASK must equal UI_MODE_NIGHT_YES;
 * undefined or "no" counts as light.
 */
package unnamed;

import android.content.Context;
import android.content.res.Configuration;

public class ThemeUtils {
    public static boolean isDarkTheme(Context context) {
        int nightMode = context.getResources().getConfiguration().uiMode & Configuration.UI_MODE_NIGHT_MASK;
        return nightMode == Configuration.UI_MODE_NIGHT_YES;
    }
}
