package ai.belmetor.library;

/**
 * The color theme of the SDK's screens.
 */
public enum BelmetorColorTheme {
    BelmetorColorThemeLight,
    BelmetorColorThemeDark
}
