package ai.belmetor.library.user;

import ai.belmetor.library.core.InstabugCore;

/**
 * The current user's name and email, as the user entered them.
 */
public final class UserDataProvider {

    private UserDataProvider() {
    }

    public static String getUserName() {
        return InstabugCore.getEnteredUsername();
    }

    public static String getUserEmail() {
        return InstabugCore.getEnteredEmail();
    }
}
