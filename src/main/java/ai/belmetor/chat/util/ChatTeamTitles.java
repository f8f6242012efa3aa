/*
 * Builds the chat team title by formatting the notification title string resource with the app
 * name, then returns whatever PlaceHolderUtils gives for the chats team key with that text.
 */
package ai.belmetor.chat.util;

import ai.belmetor.library.Belmetor;
import ai.belmetor.library.BelmetorCustomTextPlaceHolder;
import ai.belmetor.library.R;
import ai.belmetor.library.util.InstabugAppData;
import ai.belmetor.library.util.PlaceHolderUtils;

import android.content.Context;

/**
 * Resolves the chat team title, honouring a custom text placeholder if one is set.
 */
public abstract class ChatTeamTitles {
    public static String getChatTeamTitle() {

        final Context context = Belmetor.getApplicationContext();
        // Without an application context the text is empty, and no resource or app name lookup is
        // made.
        String value = context == null ? "" : String.format(context.getString(R.string.instabug_str_notification_title), new InstabugAppData(context).getAppName());
        return PlaceHolderUtils.getPlaceHolder(BelmetorCustomTextPlaceHolder.Key.CHATS_TEAM_STRING_NAME, value);
    }
}
