package ai.belmetor.survey.announcements.ui.activity;

import ai.belmetor.library.PresentationManager;
import ai.belmetor.survey.announcements.cache.AnnouncementCache;
import ai.belmetor.survey.announcements.models.Announcement;
import ai.belmetor.survey.announcements.models.AnnouncementItem;
import ai.belmetor.survey.announcements.network.AnnouncementSubmitJob;
import ai.belmetor.survey.common.SurveyManager;

import android.app.Activity;
import android.os.Build;
import android.os.Bundle;
import android.widget.Button;
import android.widget.LinearLayout;
import android.widget.TextView;

/**
 * Shows the announcement passed in the "announcement" extra: its title and items. Closing stores
 * it as shown and queues its response for submission.
 */
public class AnnouncementActivity extends Activity {
    private Announcement announcement;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.TIRAMISU) {
            announcement = getIntent().getSerializableExtra("announcement", Announcement.class);
        } else {
            announcement = (Announcement) getIntent().getSerializableExtra("announcement");
        }
        if (announcement == null) {
            finish();
            return;
        }
        LinearLayout content = new LinearLayout(this);
        content.setOrientation(LinearLayout.VERTICAL);
        TextView title = new TextView(this);
        title.setText(announcement.getTitle());
        content.addView(title);
        for (AnnouncementItem item : announcement.getItems()) {
            TextView itemView = new TextView(this);
            itemView.setText(item.getTitle() + "\n" + item.getDescription());
            content.addView(itemView);
        }
        Button close = new Button(this);
        close.setText(android.R.string.ok);
        close.setOnClickListener(v -> {
            AnnouncementCache.save(announcement);
            AnnouncementSubmitJob.getInstance().start();
            finish();
        });
        content.addView(close);
        setContentView(content);
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        if (isFinishing()) {
            SurveyManager.getInstance().setAnnouncementShown(false);
            PresentationManager.getInstance().setInInstabugContext(false);
        }
    }
}
