/*
 * Maps setting keys to string values, storing booleans as true or false text; the copy constructor
 * makes a shallow copy of the source map.
 */
package app.events2;

import java.util.HashMap;

public final class SettingsMap {
    public HashMap values;

    public SettingsMap(SettingsMap settingsMap) {
        this.values = new HashMap(settingsMap.values);
    }

    public SettingsMap() {
        this.values = new HashMap();
    }

    public final void putBoolean(SettingKey key, boolean value) {
        this.values.put(key, value ? "true" : "false");
    }

    public final boolean getBoolean(SettingKey key) {
        String str = (String) this.values.get(key);
        // A missing key, or any value other than true or false in any letter case, reads as false.
        return str != null && (str.equalsIgnoreCase("true") || str.equalsIgnoreCase("false")) && Boolean.parseBoolean(str);
    }

    public final int getInt(SettingKey key) {
        String str = (String) this.values.get(key);
        // A missing key returns -1, while a non-numeric stored value makes Integer.valueOf throw
        // NumberFormatException.
        return str != null ? Integer.valueOf(str).intValue() : -1;
    }
}
