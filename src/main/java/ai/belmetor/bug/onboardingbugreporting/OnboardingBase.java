/*
 * Declares an empty abstract class with no members or behavior.
 */
package ai.belmetor.bug.onboardingbugreporting;

public abstract class OnboardingBase{

}
