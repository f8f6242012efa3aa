/*
 * Static probes for mock-location signals. One sets values on a fresh Location and checks that
 * they read back unchanged. Another counts installed packages that ask for the mock-location
 * permission. A third reads a given Location's mock flag by API level, and
 * getMockLocationAllowedStatus always returns N/A.
 */
package app.events2;

import android.content.Context;
import android.content.pm.ApplicationInfo;
import android.content.pm.PackageManager;
import android.location.Location;
import android.os.Build;

import java.security.SecureRandom;
import java.util.Iterator;

public abstract class MockLocationUtil {

    // Writes random coordinates and a mock flag to a Location and reports whether they were altered.
    public static boolean isMockLocationHooked() {
        try {
            Location location = new Location("");
            SecureRandom secureRandom = new SecureRandom();
            double latitude = secureRandom.nextDouble();
            double longitude = secureRandom.nextDouble();
            location.setLatitude(latitude);
            location.setLongitude(longitude);
            // setMock and isMock exist only from API 31, so older devices are checked on
            // coordinates alone.
            if (Build.VERSION.SDK_INT >= 31) {
                location.setMock(true);
                // A flag that does not stick after setMock(true) counts as hooked, and true is
                // returned before the coordinates are compared.
                if (!location.isMock()) {
                    return true;
                }
            }
            // Coordinates are compared exactly, so any change at all between set and get reports
            // true.
            return (location.getLatitude() != latitude || location.getLongitude() != longitude) ? true : false;
        } catch (Throwable th) {
            // Any throwable, errors included, reports false, the same answer as an unaltered
            // Location.
            return false;
        }
    }

    public static String getMockLocationAllowedStatus(Context context) {
        return "N/A";
    }

    public static boolean isLocationMock(Location location) {
        // From API 31 isMock is used; below that, the older isFromMockProvider answers the same
        // question.
        return Build.VERSION.SDK_INT >= 31 ? location.isMock() : location.isFromMockProvider();
    }

    // Counts other installed apps that request ACCESS_MOCK_LOCATION; -2 on failure.
    public static int countMockLocationApps(Context context) {
        try {
            PackageManager packageManager = context.getPackageManager();
            // Flag 128 asks for metadata and 4096 for requested permissions; only the permission
            // list is actually read.
            Iterator<ApplicationInfo> iterator = packageManager.getInstalledApplications(128).iterator();
            int i = 0;
            while (iterator.hasNext()) {
                String packageName = iterator.next().packageName;
                // The host app is skipped, so its own request for the permission is never counted.
                if (!packageName.equals(context.getPackageName())) {
                    try {
                        String[] permissions = packageManager.getPackageInfo(packageName, 4096).requestedPermissions;
                        if (permissions != null) {
                            for (String permission : permissions) {
                                // A package that lists the permission twice adds two to the count.
                                if ("android.permission.ACCESS_MOCK_LOCATION".equals(permission)) {
                                    i++;
                                }
                            }
                        }
                    } catch (PackageManager.NameNotFoundException ignored) {
                    }
                }
            }
            return i;
        } catch (Exception e) {
            // A failure while listing returns -2, which is distinct from any real count of zero or
            // more.
            return -2;
        }
    }
}
