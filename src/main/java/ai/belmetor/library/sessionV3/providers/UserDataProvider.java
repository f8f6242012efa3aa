/*
 * Declares access to the current user and their attributes, events, login state and count, plus
 * serializers that turn attributes or a string list into a string.
 */
package ai.belmetor.library.sessionV3.providers;

import ai.belmetor.library.model.UserAttributes;
import ai.belmetor.library.user.UserIdentity;

import java.util.List;

public interface UserDataProvider {

    String serializeAttributes(UserAttributes userAttributes);
    String serializeUserList(List<String> list);

    UserIdentity getUser();
    UserAttributes getUserAttributes();
    List<String> getUserEvents();

    boolean isUserLoggedIn();
    int getUserCount();


}
