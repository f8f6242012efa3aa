package ai.belmetor.survey.models;

import ai.belmetor.library.internal.storage.cache.Cacheable;
import ai.belmetor.library.util.TimeUtils;

import android.text.TextUtils;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * A survey question kept in the cache as JSON and also Serializable; -1 in id or type means not
 * set.
 */
public class SurveyQuestion implements Cacheable, Serializable {

    private long id = -1;
    private String title;
    private ArrayList<String> options;
    private int type = -1;
    private String answer;
    private long answeredAt;
    private List<MCQOption> optionsAnswers;
    private List<BranchingRule> branching;
    private Long nextQuestionId;
    private boolean enabled = true;

    /**
     * Parse a list of SurveyQuestion from a JSONArray
     *
     * @param jsonArray JSONArray
     * @return ArrayList of SurveyQuestion
     * @throws JSONException if the JSON is not valid
     */
    public static ArrayList<SurveyQuestion> parseList(JSONArray jsonArray) throws JSONException {
        ArrayList<SurveyQuestion> surveyQuestions = new ArrayList<>();
        if (jsonArray != null) {
            for (int i = 0; i < jsonArray.length(); i++) {
                SurveyQuestion surveyQuestion = new SurveyQuestion();
                surveyQuestion.fromJson(jsonArray.getJSONObject(i).toString());
                surveyQuestions.add(surveyQuestion);
            }
        }
        return surveyQuestions;
    }

    /**
     * Convert a list of SurveyQuestion to a JSONArray
     *
     * @param surveyQuestionArrayList list of SurveyQuestion
     * @return JSONArray
     * @throws JSONException if the JSON is not valid
     */
    public static JSONArray toJsonArray(ArrayList<SurveyQuestion> surveyQuestionArrayList) throws JSONException {
        JSONArray jsonArray = new JSONArray();
        if (surveyQuestionArrayList != null) {
            for (int i = 0; i < surveyQuestionArrayList.size(); i++) {
                jsonArray.put(new JSONObject(surveyQuestionArrayList.get(i).toJson()));
            }
        }
        return jsonArray;
    }

    /**
     * Set the question id
     *
     * @param id question id
     */
    public void setId(long id) {
        this.id = id;
    }

    /**
     * Set the question title
     *
     * @param title question title
     */
    public void setTitle(String title) {
        this.title = title;
    }

    /**
     * Set the question enabled state
     *
     * @param enabled question enabled state
     */
    public void setEnabled(boolean enabled) {
        this.enabled = enabled;
    }

    /**
     * Get the question answeredAt time
     *
     * @return question answeredAt time
     */
    public long getAnsweredAt() {
        return answeredAt;
    }

    /**
     * Set the question type
     *
     * @param type question type
     */
    public void setType(int type) {
        this.type = type;
    }

    /**
     * Set the question options answers
     *
     * @param optionsAnswers question options answers
     */
    public void setOptionsAnswers(List<MCQOption> optionsAnswers) {
        this.optionsAnswers = optionsAnswers;
    }

    /**
     * Set the question options
     *
     * @param options question options
     */
    public void setOptions(ArrayList<String> options) {
        this.options = options;
    }

    /**
     * Get the question answer
     *
     * @return question answer
     */
    public String getAnswer() {
        return answer;
    }

    /**
     * Set the question answer
     *
     * @param answer question answer
     */
    public void setAnswer(String answer) {
        this.answer = answer;
        if (answer != null && !TextUtils.isEmpty(answer))
            setAnsweredAt(TimeUtils.currentTimeSeconds());
    }

    private void setAnsweredAt(long answeredAt) {
        this.answeredAt = answeredAt;
    }

    /**
     * Set the question branching
     *
     * @param branching question branching
     */
    public void setBranching(List<BranchingRule> branching) {
        this.branching = branching;
    }

    /**
     * Set the next question id
     *
     * @param nextQuestionId next question id
     */
    public void setNextQuestionId(Long nextQuestionId) {
        this.nextQuestionId = nextQuestionId;
    }

    /**
     * Get the question branching
     *
     * @return question branching
     */
    public List<BranchingRule> getBranching() {
        return branching;
    }

    /**
     * Get the question id
     *
     * @return question id
     */
    public long getId() {
        return id;
    }

    /**
     * Get the next question id
     *
     * @return next question id
     */
    public Long getNextQuestionId() {
        return nextQuestionId;
    }

    /**
     * Get the question options
     *
     * @return question options
     */
    public ArrayList<String> getOptions() {
        return options;
    }

    @Override
    public void fromJson(String jsonString) throws JSONException {
        JSONObject jsonObject = new JSONObject(jsonString);
        if (jsonObject.has("id")) {
            setId(jsonObject.getLong("id"));
        }
        if (jsonObject.has("title")) {
            setTitle(jsonObject.getString("title"));
        }
        if (jsonObject.has("type")) {
            setType(jsonObject.getInt("type"));
        }
        if (jsonObject.has("options_answers")) {
            setOptionsAnswers(MCQOptionsKt.toMCQOptionList(jsonObject.getJSONArray("options_answers")));
        }
        if (jsonObject.has("options")) {
            JSONArray jsonArray = jsonObject.getJSONArray("options");
            ArrayList<String> options = new ArrayList<>();
            for (int i = 0; i < jsonArray.length(); i++) {
                // Each option is stored as its text, so numeric options come back as strings.
                options.add(String.valueOf(jsonArray.get(i)));
            }
            setOptions(options);
        }
        if (jsonObject.has("branching")) {
            setBranching(BranchingRulesKt.toBranchingRuleList(jsonObject.getJSONArray("branching")));
        }
        if (jsonObject.has("next_question_id")) {
            setNextQuestionId(jsonObject.getLong("next_question_id"));
        }
        // Answer must be read before answered_at. setAnswer stamps the current time, and the
        // stored timestamp that follows overwrites it.
        if (jsonObject.has("answer")) {
            setAnswer(jsonObject.getString("answer"));
        }
        if (jsonObject.has("answered_at")) {
            setAnsweredAt(jsonObject.getLong("answered_at"));
        }
        if (jsonObject.has("enabled")) {
            setEnabled(jsonObject.getBoolean("enabled"));
        }
    }

    /**
     * Get the question options answers
     *
     * @return question options answers
     */
    public List<MCQOption> getOptionsAnswers() {
        return optionsAnswers;
    }

    /**
     * Get the question title
     *
     * @return question title
     */
    public String getTitle() {
        return title;
    }

    /**
     * Get the question type
     *
     * @return question type
     */
    public int getType() {
        return type;
    }

    /**
     * Get the question type name
     *
     * @return question type name
     */
    public String getTypeName() {
        switch (type) {
            case 3:
                return "NPS";
            case 2:
                return "StarRating";
            case 1:
                return "MCQ";
            case 0:
                return "Textfield";
            case 4:
                return "AppStoreRating";
            case 5:
                return "Alert";
            default:
                return "";
        }
    }

    /**
     * Check if the question has branching logic
     *
     * @return true if the question has branching logic
     */
    public boolean hasBranchingLogic() {
        return ((optionsAnswers != null && !optionsAnswers.isEmpty())
                || (branching != null && !branching.isEmpty())
                || nextQuestionId != null);
    }

    /**
     * Check if the question is enabled
     *
     * @return true if the question is enabled
     */
    public boolean isEnabled() {
        return enabled;
    }

    /**
     * Clear the question answer
     */
    public void clearAnswer() {
        answer = null;
        setAnsweredAt(0);
    }

    @Override
    public String toJson() throws JSONException {
        JSONObject jsonObject = new JSONObject();
        jsonObject.put("id", getId())
                .put("title", getTitle())
                .put("type", getType())
                .put("options", (options != null) ? new JSONArray(options) : new JSONArray())
                .put("answer", getAnswer() != null ? getAnswer() : "")
                .put("answered_at", getAnsweredAt())
                .put("enabled", isEnabled());

        // These three keys are written only when set. fromJson then leaves the fields null, so
        // hasBranchingLogic gives the same result after a round trip.
        if (optionsAnswers != null && !optionsAnswers.isEmpty()) {
            jsonObject.put("options_answers", MCQOptionsKt.toJsonArray(optionsAnswers));
        }
        if (branching != null && !branching.isEmpty()) {
            jsonObject.put("branching", BranchingRulesKt.toJsonArray(branching));
        }
        if (nextQuestionId != null) {
            jsonObject.put("next_question_id", nextQuestionId);
        }
        return jsonObject.toString();
    }
}
