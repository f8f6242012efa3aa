package app.events2;

/**
 * Keys of a SettingsMap.
 */
public enum SettingKey {
}
