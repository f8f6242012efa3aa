package ai.belmetor.library.visualusersteps.manual.configuration;

/**
 * Single on/off switch, read through isEnabled and changed through setEnabled.
 */
public interface VisualUserStepsToggle {

    boolean isEnabled();

    void setEnabled(boolean enabled);
}
