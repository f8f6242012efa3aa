package ai.belmetor.survey.ui;

import ai.belmetor.library.PresentationManager;
import ai.belmetor.survey.cache.SurveyCache;
import ai.belmetor.survey.common.SurveyManager;
import ai.belmetor.survey.models.Survey;
import ai.belmetor.survey.models.SurveyQuestion;
import ai.belmetor.survey.network.service.SurveySubmissionJob;

import android.app.Activity;
import android.os.Build;
import android.os.Bundle;
import android.widget.Button;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.TextView;

import java.util.ArrayList;
import java.util.List;

/**
 * Shows the survey passed in the "survey" extra: its title and one answer field per question. Send
 * stores the answers with a submit event, close stores a dismiss event; either way the survey is
 * queued for submission and the screen closes.
 */
public class SurveyActivity extends Activity {
    private Survey survey;
    private final List<EditText> answers = new ArrayList<>();

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.TIRAMISU) {
            survey = getIntent().getSerializableExtra("survey", Survey.class);
        } else {
            survey = (Survey) getIntent().getSerializableExtra("survey");
        }
        if (survey == null) {
            finish();
            return;
        }
        LinearLayout content = new LinearLayout(this);
        content.setOrientation(LinearLayout.VERTICAL);
        TextView title = new TextView(this);
        title.setText(survey.getTitle());
        content.addView(title);
        for (SurveyQuestion question : survey.getQuestions()) {
            TextView questionTitle = new TextView(this);
            questionTitle.setText(question.getTitle());
            content.addView(questionTitle);
            EditText answer = new EditText(this);
            answer.setText(question.getAnswer());
            answers.add(answer);
            content.addView(answer);
        }
        Button send = new Button(this);
        send.setText(android.R.string.ok);
        send.setOnClickListener(v -> submitSurvey());
        content.addView(send);
        if (survey.isDismissible()) {
            Button close = new Button(this);
            close.setText(android.R.string.cancel);
            close.setOnClickListener(v -> dismissSurvey());
            content.addView(close);
        }
        setContentView(content);
    }

    public Survey getSurvey() {
        return survey;
    }

    private void submitSurvey() {
        List<SurveyQuestion> questions = survey.getQuestions();
        for (int i = 0; i < questions.size(); i++) {
            questions.get(i).setAnswer(answers.get(i).getText().toString());
        }
        survey.addSubmitEvent();
        close();
    }

    public void dismissSurvey() {
        survey.addDismissEvent();
        close();
    }

    private void close() {
        SurveyCache.updateSurvey(survey);
        SurveySubmissionJob.getInstance().start();
        finish();
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        if (isFinishing()) {
            SurveyManager.getInstance().setSurveyShown(false);
            PresentationManager.getInstance().setInInstabugContext(false);
        }
    }
}
