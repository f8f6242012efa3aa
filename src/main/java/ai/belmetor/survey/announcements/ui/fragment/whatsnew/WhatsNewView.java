/*
 * Two callbacks for the announcement screen: dismiss closes it and showAnnouncement renders one
 * item; AnnouncementActivity implements both.
 */
package ai.belmetor.survey.announcements.ui.fragment.whatsnew;

import ai.belmetor.library.core.ui.BaseContract;
import ai.belmetor.survey.announcements.models.AnnouncementItem;

/**
 * The announcement screen a WhatsNewPresenter drives.
 */
public interface WhatsNewView extends BaseContract.View {
    void dismiss();

    void showAnnouncement(AnnouncementItem announcementItem);
}
