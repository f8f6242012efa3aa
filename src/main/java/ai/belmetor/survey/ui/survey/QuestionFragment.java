/*
 * Builds one page of a step survey. newInstance puts only the question's id in the arguments;
 * onCreate looks that id up among the inherited survey's questions; initViews then sets the title
 * and adds an input chosen by the question's integer type. Each input is pre-filled from the
 * question's stored answer, so returning to a page shows what was given. Every input writes its
 * value with setAnswer and then tells questionListener: the text field through onQuestionChanged,
 * the choices and stars through onQuestionSelected.
 */
package ai.belmetor.survey.ui.survey;

import ai.belmetor.survey.R;
import ai.belmetor.survey.models.MCQOption;
import ai.belmetor.survey.models.SurveyQuestion;

import android.content.Context;
import android.graphics.Color;
import android.os.Bundle;
import android.text.Editable;
import android.text.TextUtils;
import android.text.TextWatcher;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.RadioButton;
import android.widget.RadioGroup;
import android.widget.RatingBar;

import java.util.ArrayList;
import java.util.List;

/**
 * One question of a step survey: its title and an answer input for its type (a text field, the
 * options to choose from, stars, or a 0-10 score). Each answer goes on the question and is
 * reported to the survey.
 */
public class QuestionFragment extends BaseSurveyFragment {

    /**
     * Only the id travels in the arguments; the question object itself is found again in onCreate.
     */
    private static final String KEY_QUESTION_ID = "question_id";
    /**
     * Scores run from 0 to 10 inclusive, hence eleven buttons.
     */
    private static final int NPS_SCORES = 11;

    static QuestionFragment newInstance(SurveyQuestion question) {
        Bundle bundle = new Bundle();
        bundle.putLong(KEY_QUESTION_ID, question.getId());
        // The page sits in a step survey, which turns right-to-left layouts already.
        bundle.putBoolean("skip_rtl_rotation", true);
        QuestionFragment fragment = new QuestionFragment();
        fragment.setArguments(bundle);
        return fragment;
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        if (survey != null && getArguments() != null) {
            long id = getArguments().getLong(KEY_QUESTION_ID);
            // The loop has no break, so if ids repeat the last match wins; if none match, this
            // method does not set question and initViews returns early.
            for (SurveyQuestion candidate : survey.getQuestions()) {
                if (candidate.getId() == id) {
                    question = candidate;
                }
            }
        }
    }

    @Override
    protected int getLayout() {
        return R.layout.instabug_survey_fragment_question;
    }

    @Override
    protected void initViews(View rootView, Bundle savedInstanceState) {
        super.initViews(rootView, savedInstanceState);
        // Without a question or a title view the page stays empty.
        if (question == null || questionText == null) {
            return;
        }
        questionText.setText(question.getTitle());
        setQuestionTextLines();
        ViewGroup answerContainer = (ViewGroup) findViewById(R.id.instabug_survey_answer_container);
        View input = createInput(rootView.getContext());
        // An unknown type gives no input, so only the title is shown.
        if (answerContainer != null && input != null) {
            answerContainer.addView(input);
        }
    }

    private View createInput(Context context) {
        // 0 is free text, 1 a vertical list of options, 2 five stars, 3 a horizontal row of
        // scores.
        switch (question.getType()) {
            case 0:
                return createTextInput(context);
            case 1:
                return createChoices(context, getOptionTexts(), LinearLayout.VERTICAL);
            case 2:
                return createStars(context);
            case 3:
                List<String> scores = new ArrayList<>();
                for (int score = 0; score < NPS_SCORES; score++) {
                    scores.add(String.valueOf(score));
                }
                return createChoices(context, scores, LinearLayout.HORIZONTAL);
            default:
                return null;
        }
    }

    private List<String> getOptionTexts() {
        // Plain option strings win; otherwise the texts of the options' answers are used, and with
        // neither the radio group has no buttons.
        if (question.getOptions() != null && !question.getOptions().isEmpty()) {
            return question.getOptions();
        }
        List<String> texts = new ArrayList<>();
        if (question.getOptionsAnswers() != null) {
            for (MCQOption option : question.getOptionsAnswers()) {
                texts.add(option.getText());
            }
        }
        return texts;
    }

    private View createTextInput(Context context) {
        EditText editText = new EditText(context);
        editText.setTextColor(Color.WHITE);
        editText.setText(question.getAnswer());
        editText.addTextChangedListener(new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {
            }

            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {
            }

            @Override
            public void afterTextChanged(Editable s) {
                // Clearing the field stores null, so the question goes back to having no answer.
                question.setAnswer(s.length() == 0 ? null : s.toString());
                if (questionListener != null) {
                    questionListener.onQuestionChanged(question);
                }
            }
        });
        return editText;
    }

    private View createChoices(Context context, List<String> choices, int orientation) {
        RadioGroup group = new RadioGroup(context);
        group.setOrientation(orientation);
        for (String choice : choices) {
            RadioButton button = new RadioButton(context);
            // RadioGroup keeps its buttons mutually exclusive by id, so each button needs its own.
            button.setId(View.generateViewId());
            button.setText(choice);
            button.setTextColor(Color.WHITE);
            // Pre-checks the button whose text equals the stored answer; a stored score of "7"
            // checks the eighth button of the score row.
            button.setChecked(TextUtils.equals(choice, question.getAnswer()));
            // A click listener, not a checked-change listener, so the pre-check above reports no
            // answer.
            button.setOnClickListener(v -> answer(choice));
            group.addView(button);
        }
        return group;
    }

    private View createStars(Context context) {
        RatingBar ratingBar = new RatingBar(context);
        ratingBar.setNumStars(5);
        ratingBar.setStepSize(1f);
        ratingBar.setLayoutParams(new ViewGroup.LayoutParams(ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.WRAP_CONTENT));
        if (question.getAnswer() != null) {
            try {
                // A stored answer of "4" shows four stars.
                ratingBar.setRating(Integer.parseInt(question.getAnswer()));
            } catch (NumberFormatException ignored) {
                // an answer that is no star count shows no stars
            }
        }
        // The listener is attached after the rating is restored, so restoring reports nothing. A
        // rating of 3.0 is stored as "3".
        ratingBar.setOnRatingBarChangeListener((bar, rating, fromUser) -> answer(String.valueOf(Math.round(rating))));
        return ratingBar;
    }

    private void answer(String value) {
        // Replaces any earlier answer to this question.
        question.setAnswer(value);
        if (questionListener != null) {
            questionListener.onQuestionSelected(question);
        }
    }

    @Override
    public boolean isPartialSurvey() {
        return false;
    }

    @Override
    public String getSurveyTitle() {
        return survey == null ? null : survey.getTitle();
    }

    /**
     * Answers arrive through each input's own listener, so this click handler has nothing to do.
     */
    @Override
    public void onClick(View view) {
    }
}
