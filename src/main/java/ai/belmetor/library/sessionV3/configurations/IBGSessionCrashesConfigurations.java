package ai.belmetor.library.sessionV3.configurations;

/**
 * The part of the session settings that crash reporting shares.
 */
public interface IBGSessionCrashesConfigurations {
}
