/*
 * Shows an Announcement taken from the launching intent as a vertical list of text views built in
 * code, and hands each item and every touch to a WhatsNewPresenter. The presenter calls back into
 * showAnnouncement to add an item's view and into dismiss to close. dismiss stores the
 * announcement and starts AnnouncementSubmitJob before finishing. onDestroy clears the shown and
 * presentation flags on SurveyManager and PresentationManager only when the activity is really
 * finishing.
 */
package ai.belmetor.survey.announcements.ui.activity;

import ai.belmetor.library.PresentationManager;
import ai.belmetor.library._InstabugActivity;
import ai.belmetor.survey.announcements.cache.AnnouncementCache;
import ai.belmetor.survey.announcements.models.Announcement;
import ai.belmetor.survey.announcements.models.AnnouncementItem;
import ai.belmetor.survey.announcements.network.AnnouncementSubmitJob;
import ai.belmetor.survey.announcements.ui.fragment.whatsnew.WhatsNewPresenter;
import ai.belmetor.survey.announcements.ui.fragment.whatsnew.WhatsNewView;
import ai.belmetor.survey.common.SurveyManager;

import android.app.Activity;
import android.os.Build;
import android.os.Bundle;
import android.widget.Button;
import android.widget.LinearLayout;
import android.widget.TextView;

/**
 * Shows the announcement passed in the "announcement" extra: its title and items. Closing it (the
 * button, or a swipe down) stores it as shown and queues its response for submission.
 */
public class AnnouncementActivity extends Activity implements WhatsNewView, _InstabugActivity {
    private Announcement announcement;
    private WhatsNewPresenter presenter;
    private LinearLayout content;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Android 13 (API 33) added the typed getSerializableExtra overload; older releases need
        // the untyped call and a cast.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.TIRAMISU) {
            announcement = getIntent().getSerializableExtra("announcement", Announcement.class);
        } else {
            announcement = (Announcement) getIntent().getSerializableExtra("announcement");
        }
        // Without the extra there is nothing to render, so the activity closes before the
        // presenter or views exist; the return keeps onCreate from using the null announcement.
        if (announcement == null) {
            finish();
            return;
        }
        presenter = new WhatsNewPresenter(this);
        content = new LinearLayout(this);
        content.setOrientation(LinearLayout.VERTICAL);
        TextView title = new TextView(this);
        title.setText(announcement.getTitle());
        content.addView(title);
        // Items reach the screen only when the presenter calls showAnnouncement back; views it
        // adds during this loop sit between the title and the close button added next.
        for (AnnouncementItem item : announcement.getItems()) {
            presenter.handleAnnouncement(item);
        }
        Button close = new Button(this);
        close.setText(android.R.string.ok);
        close.setOnClickListener(v -> dismiss());
        content.addView(close);
        // Returning true marks each event as consumed, so the later events of the same gesture
        // keep arriving here for the presenter.
        content.setOnTouchListener((view, event) -> {
            presenter.onTouch(view, event);
            return true;
        });
        setContentView(content);
    }

    @Override
    public void showAnnouncement(AnnouncementItem item) {
        TextView itemView = new TextView(this);
        itemView.setText(item.getTitle() + "\n" + item.getDescription());
        content.addView(itemView);
    }

    @Override
    public void dismiss() {
        // Both the button and the presenter can call dismiss; once finish has run, isFinishing is
        // true and a second call neither stores again nor starts another submit.
        if (isFinishing()) {
            return;
        }
        AnnouncementCache.save(announcement);
        AnnouncementSubmitJob.getInstance().start();
        finish();
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        // isFinishing is false when the system destroys the activity for a configuration change,
        // so the flags stay set while it is recreated.
        if (isFinishing()) {
            SurveyManager.getInstance().setAnnouncementShown(false);
            PresentationManager.getInstance().setInInstabugContext(false);
        }
    }
}
