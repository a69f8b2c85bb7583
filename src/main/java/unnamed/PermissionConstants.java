/*
 * Permission sets requested at runtime: media-audio reading alone, or legacy external storage read
 * and write.
 */
package unnamed;

import android.Manifest;

public interface PermissionConstants {
    String[] SCOPED_PERMISSIONS = {Manifest.permission.READ_MEDIA_AUDIO};
    String[] LEGACY_PERMISSIONS = {Manifest.permission.READ_EXTERNAL_STORAGE, Manifest.permission.WRITE_EXTERNAL_STORAGE};
}
