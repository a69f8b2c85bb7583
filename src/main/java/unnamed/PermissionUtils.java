/*
 * Treats Android 13 (API 33) and later as scoped-storage devices.
 */
package unnamed;

import android.os.Build;

public class PermissionUtils {
    public static boolean isScopedStorage() {
        return Build.VERSION.SDK_INT >= Build.VERSION_CODES.TIRAMISU;
    }
}
