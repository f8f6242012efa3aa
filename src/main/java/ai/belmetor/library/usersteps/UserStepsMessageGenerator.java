/*
 * Builds the readable text of user steps from nullable parts: action steps start with the step
 * type made readable, then add the touched view, its type and the screen, each only when
 * non-empty; lifecycle steps put the activity or target name before the last underscore-separated
 * word of the type, lowercased.
 */
package ai.belmetor.library.usersteps;

import androidx.annotation.Nullable;

/**
 * Builds the readable message of a user step.
 */
public final class UserStepsMessageGenerator {

    private UserStepsMessageGenerator() {
    }

    /**
     * For example: Tap in "Send" of type "Button" in "MainActivity".
     */
    public static String generateUserActionStepMessage(String stepType, @Nullable String viewType,
                                                       @Nullable String viewResourceName, @Nullable String viewText,
                                                       @Nullable String screenName) {
        StringBuilder message = new StringBuilder(readable(stepType));
        // The view's text wins over its resource name; an empty text falls back to the name, and
        // when both are missing the first " in" part is left out.
        String target = viewText != null && !viewText.isEmpty() ? viewText : viewResourceName;
        if (target != null && !target.isEmpty()) message.append(" in \"").append(target).append('"');
        if (viewType != null && !viewType.isEmpty()) message.append(" of type \"").append(viewType).append('"');
        if (screenName != null && !screenName.isEmpty()) message.append(" in \"").append(screenName).append('"');
        return message.toString();
    }

    /**
     * For example: MainActivity was resumed.
     */
    public static String generateActivityLifecycleStepMessage(String stepType, @Nullable String activityName) {
        return activityName + " was " + lifecycleVerb(stepType);
    }

    /**
     * For example: HomeFragment was resumed in "MainActivity".
     */
    public static String generateFragmentLifecycleStepMessage(String type, @Nullable String title,
                                                              @Nullable String target, @Nullable String specifier) {
        // String.valueOf makes a null target print as null.
        StringBuilder message = new StringBuilder(String.valueOf(target)).append(" was ").append(lifecycleVerb(type));
        if (specifier != null && !specifier.isEmpty()) message.append(" in \"").append(specifier).append('"');
        return message.toString();
    }

    private static String lifecycleVerb(@Nullable String stepType) {
        if (stepType == null) return "changed";
        String type = stepType.toLowerCase(java.util.Locale.ENGLISH);
        int underscore = type.lastIndexOf('_');
        // Keeps the word after the last underscore, so ACTIVITY_RESUMED gives resumed, and a type
        // with no underscore is used whole.
        return underscore >= 0 ? type.substring(underscore + 1) : type;
    }

    private static String readable(String stepType) {
        String type = stepType.replace('_', ' ').toLowerCase(java.util.Locale.ENGLISH);
        // Only the first letter is capitalized, so LONG_PRESS becomes Long press; an empty type
        // stays empty.
        return type.isEmpty() ? type : Character.toUpperCase(type.charAt(0)) + type.substring(1);
    }
}
