package ai.belmetor.bug.extendedbugreport;

/**
 * The extended bug report: a second form step with extra fields, off by default.
 */
public class ExtendedBugReport {

    public enum Mode {
        ENABLED_WITH_REQUIRED_FIELDS,
        ENABLED_WITH_OPTIONAL_FIELDS,
        DISABLED
    }
}
