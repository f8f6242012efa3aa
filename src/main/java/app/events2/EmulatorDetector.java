/*
 * Reports whether the device looks like an emulator, as the strings true, false or unknown. A
 * narrow five-field check can return true at once. Otherwise a score is built from seven Build
 * fields, one point per field whose value is in its known list. The score is cached in a static
 * field, so later calls skip all the comparisons.
 */
package app.events2;

import android.os.Build;

public abstract class EmulatorDetector {
    /**
     * Cached score, -1 until the first scoring run completes. It is not synchronized, so two
     * threads may both compute it, but they write the same value because the Build fields they
     * read are fixed.
     */
    public static int emulatorScore = -1;

    // Scores build properties once; more than four emulator hints report "true".
    public static String checkEmulator() {
        try {
            if (isNoxEmulator()) {
                return "true";
            }
            // The Nox check runs on every call and ahead of the cache, so it can return true
            // without ever filling emulatorScore.
            if (emulatorScore < 0) {
                int score;
                // Each field adds at most one point however many of its values match, so the score
                // runs from 0 to 7. For example, matching product, device, model, hardware and
                // fingerprint gives 5 and reports true, while four matches report false.
                if (Build.PRODUCT.equals("sdk") || Build.PRODUCT.equals("google_sdk") || Build.PRODUCT.equals("sdk_google_phone_x86") ||
                        Build.PRODUCT.equals("sdk_x86") || Build.PRODUCT.equals("vbox86p") ||
                        Build.PRODUCT.equals("remix_x86_64") || Build.PRODUCT.equals("gce_x86_phone")) {
                    score = 1;
                } else {
                    score = 0;
                }
                if (Build.MANUFACTURER.equals("unknown") || Build.MANUFACTURER.equals("Genymotion")) {
                    score++;
                }
                if (Build.BRAND.equals("generic") || Build.BRAND.equals("generic_x86") || Build.BRAND.equals("Jide")) {
                    score++;
                }
                if (Build.DEVICE.equals("generic") || Build.DEVICE.equals("generic_x86") || Build.DEVICE.equals("vbox86p") ||
                        Build.DEVICE.equals("gce_x86") || Build.DEVICE.equals("remix_x86_64")) {
                    score++;
                }
                if (Build.MODEL.equals("sdk") || Build.MODEL.equals("google_sdk") || Build.MODEL.equals("Android SDK built for x86") ||
                        Build.MODEL.equals("GCE x86 phone")) {
                    score++;
                }
                if (Build.HARDWARE.equals("goldfish") || Build.HARDWARE.equals("vbox86") || Build.HARDWARE.equals("gce_x86") ||
                        Build.HARDWARE.equals("remix_x86_64")) {
                    score++;
                }
                // The fingerprint is matched by substring, unlike the exact equals used for the
                // other fields.
                if (Build.FINGERPRINT.contains("generic/sdk/generic") || Build.FINGERPRINT.contains("generic_x86/sdk_x86/generic_x86") ||
                        Build.FINGERPRINT.contains("generic/google_sdk/generic") ||
                        Build.FINGERPRINT.contains("Android/sdk_google_phone_x86/generic_x86") ||
                        Build.FINGERPRINT.contains("generic/vbox86p/vbox86p") || Build.FINGERPRINT.contains("generic/gce_x86_phone/gce_x86") ||
                        Build.FINGERPRINT.contains("Jide/remix_x86_64/remix_x86_64:6.0.1")) {
                    score++;
                }
                emulatorScore = score;
            }
            return emulatorScore > 4 ? "true" : "false";
        } catch (Exception e) {
            // Any exception reports unknown. If it happens during scoring, the cache stays at -1
            // and the next call scores again.
            return "unknown";
        }
    }

    /**
     * Returns true only when all five conditions hold at once: release 4.4.2 compared exactly, and
     * brand, manufacturer, bootloader and serial compared ignoring case. Any exception reports
     * false.
     */
    public static boolean isNoxEmulator() {
        try {
            if (Build.VERSION.RELEASE.equals("4.4.2")) {
                if (Build.BRAND.equalsIgnoreCase("xiaomi")) {
                    if (Build.MANUFACTURER.equalsIgnoreCase("Lenovo")) {
                        if (Build.BOOTLOADER.equalsIgnoreCase("Nox")) {
                            return Build.SERIAL.equalsIgnoreCase("Nox");
                        }
                    }
                    return false;
                }
            }
            return false;
        } catch (Exception e) {
            return false;
        }
    }
}
