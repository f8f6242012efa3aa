/*
 * Models one survey both as the fetch response sends it and as SurveyDao stores it. fromJson and
 * toJson use the same keys, so a stored row carries the server's content along with the user's
 * events, sync state and session. The response's "surveys" and "paused" arrays go through
 * parseArray, which sets the paused flag by array. Every add*Event call appends a timestamped
 * event and sets the state to READY_TO_SEND. shouldShow reads the events and the pause flag, and
 * keepUserInteractions carries a stored copy's history into a freshly fetched one.
 */
package ai.belmetor.survey.models;

import ai.belmetor.library.internal.storage.cache.Cacheable;
import ai.belmetor.library.util.TimeUtils;
import ai.belmetor.survey.common.models.SurveyEvent;
import ai.belmetor.survey.common.models.SurveyTargeting;
import ai.belmetor.survey.common.models.SyncStatus;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * A survey with its questions, targeting and what the user did with it. Each event makes it ready
 * to send; the server's copy is synced. Type 1 is an NPS survey, type 2 an app-store rating.
 */
public class Survey implements Cacheable, Serializable {

    public static final int TYPE_NPS = 1;
    public static final int TYPE_STORE_RATING = 2;

    private long id;
    private int type;
    private String title;
    /**
     * Defaults to true, matching fromJson, which treats a missing "dismissible" key as true.
     */
    private boolean dismissible = true;
    private boolean optIn;
    private boolean googlePlayRating;
    private boolean paused;
    private ArrayList<SurveyQuestion> questions = new ArrayList<>();
    private SurveyTargeting targeting = new SurveyTargeting();
    private ArrayList<SurveyEvent> surveyEvents = new ArrayList<>();
    /**
     * Stays NOT_AVAILABLE until an event is added or a stored state is read back by fromJson.
     */
    private SyncStatus surveyState = SyncStatus.NOT_AVAILABLE;
    private String sessionID;

    /**
     * The "surveys" array of a fetch response.
     */
    public static List<Survey> fromJson(JSONObject response) throws JSONException {
        // A missing array gives an empty list.
        return parseArray(response.optJSONArray("surveys"), false);
    }

    /**
     * The "paused" array of a fetch response; those surveys are kept but not shown.
     */
    public static List<Survey> getPausedSurveysFromJson(JSONObject response) throws JSONException {
        return parseArray(response.optJSONArray("paused"), true);
    }

    private static List<Survey> parseArray(JSONArray array, boolean paused) throws JSONException {
        List<Survey> surveys = new ArrayList<>();
        if (array != null) {
            for (int i = 0; i < array.length(); i++) {
                Survey survey = new Survey();
                survey.fromJson(array.getJSONObject(i).toString());
                // Set after fromJson, so the array the survey came from overrides any "paused" key
                // inside its JSON.
                survey.paused = paused;
                surveys.add(survey);
            }
        }
        return surveys;
    }

    @Override
    public void fromJson(String json) throws JSONException {
        JSONObject object = new JSONObject(json);
        id = object.getLong("id");
        type = object.optInt("type");
        title = object.optString("title", null);
        dismissible = object.optBoolean("dismissible", true);
        optIn = object.optBoolean("opt_in");
        googlePlayRating = object.optBoolean("google_play_rating");
        paused = object.optBoolean("paused");
        // An absent list keeps the field's current value, which for a new Survey is the empty
        // default.
        if (object.has("questions")) {
            questions = SurveyQuestion.parseList(object.getJSONArray("questions"));
        }
        if (object.has("target")) {
            targeting = SurveyTargeting.parse(object.getJSONObject("target").toString());
        }
        if (object.has("survey_events")) {
            surveyEvents = SurveyEvent.fromJsonArray(object.getJSONArray("survey_events"));
        }
        // valueOf throws IllegalArgumentException for an unknown state name; a missing key falls
        // back to NOT_AVAILABLE.
        surveyState = SyncStatus.valueOf(object.optString("survey_state", SyncStatus.NOT_AVAILABLE.name()));
        sessionID = object.has("session_id") ? object.getString("session_id") : null;
    }

    @Override
    public String toJson() throws JSONException {
        // org.json's put removes the key when the value is null, so a null title or session is
        // left out, and fromJson reads both back as null.
        return new JSONObject()
                .put("id", id)
                .put("type", type)
                .put("title", title)
                .put("dismissible", dismissible)
                .put("opt_in", optIn)
                .put("google_play_rating", googlePlayRating)
                .put("paused", paused)
                .put("questions", SurveyQuestion.toJsonArray(questions))
                .put("target", SurveyTargeting.toJsonObject(targeting))
                .put("survey_events", SurveyEvent.toJsonArray(surveyEvents))
                .put("survey_state", surveyState.name())
                .put("session_id", sessionID)
                .toString();
    }

    public long getId() {
        return id;
    }

    public int getType() {
        return type;
    }

    public String getTitle() {
        return title;
    }

    public ArrayList<SurveyQuestion> getQuestions() {
        return questions;
    }

    public SurveyTargeting getTargeting() {
        return targeting;
    }

    public boolean isPaused() {
        return paused;
    }

    public boolean isDismissible() {
        return dismissible;
    }

    public boolean isOptInSurvey() {
        return optIn;
    }

    public boolean isNPSSurvey() {
        return type == TYPE_NPS;
    }

    public boolean isStoreRatingSurvey() {
        return type == TYPE_STORE_RATING;
    }

    /**
     * A store-rating survey that hands the rating to Google Play's in-app review.
     */
    public boolean isGooglePlayAppRating() {
        return isStoreRatingSurvey() && googlePlayRating;
    }

    public List<SurveyEvent> getSurveyEvents() {
        return surveyEvents;
    }

    public SyncStatus getSurveyState() {
        return surveyState;
    }

    public void setSurveyState(SyncStatus surveyState) {
        this.surveyState = surveyState;
    }

    public String getSessionID() {
        return sessionID;
    }

    public void setSessionID(String sessionID) {
        this.sessionID = sessionID;
    }

    /**
     * A paused survey, or one the user already submitted, is not shown again.
     */
    public boolean shouldShow() {
        if (paused) {
            return false;
        }
        // One submit event anywhere in the history blocks showing, even when later events follow
        // it.
        for (SurveyEvent event : surveyEvents) {
            if (SurveyEvent.SUBMIT.equals(event.getEventType())) {
                return false;
            }
        }
        return true;
    }

    public boolean isLastEventSubmit() {
        return isLastEvent(SurveyEvent.SUBMIT);
    }

    public boolean isLastEventDismiss() {
        return isLastEvent(SurveyEvent.DISMISS);
    }

    private boolean isLastEvent(String eventType) {
        // Only the newest event counts: with events show, submit, dismiss, isLastEventSubmit is
        // false and isLastEventDismiss is true; an empty history gives false for both.
        return !surveyEvents.isEmpty()
                && eventType.equals(surveyEvents.get(surveyEvents.size() - 1).getEventType());
    }

    public void addShowEvent() {
        addEvent(SurveyEvent.SHOW);
    }

    public void addRateEvent() {
        addEvent(SurveyEvent.RATE);
    }

    public void addSubmitEvent() {
        addEvent(SurveyEvent.SUBMIT);
    }

    public void addDismissEvent() {
        addEvent(SurveyEvent.DISMISS);
    }

    private void addEvent(String eventType) {
        surveyEvents.add(new SurveyEvent(eventType, TimeUtils.currentTimeSeconds()));
        // Every event, a show included, moves the state to READY_TO_SEND, so a survey that was
        // synced needs sending again.
        surveyState = SyncStatus.READY_TO_SEND;
    }

    /**
     * A fetched copy of a stored survey keeps what the user did with the stored one: its events,
     * sync state, session and answers.
     */
    public void keepUserInteractions(Survey stored) {
        // The stored list object itself is assigned, so both surveys share one event list
        // afterwards.
        surveyEvents = stored.surveyEvents;
        surveyState = stored.surveyState;
        sessionID = stored.sessionID;
        for (SurveyQuestion question : questions) {
            for (SurveyQuestion storedQuestion : stored.questions) {
                // Questions are matched by id; a stored null answer leaves the fetched question's
                // answer alone, and a question only in the fetched copy keeps its own.
                if (storedQuestion.getId() == question.getId() && storedQuestion.getAnswer() != null) {
                    question.setAnswer(storedQuestion.getAnswer());
                }
            }
        }
    }

    public void clearAnswers() {
        for (SurveyQuestion question : questions) {
            question.clearAnswer();
        }
    }

    public void resetUserAnswers() {
        clearAnswers();
    }

    public void resetUserInteractions() {
        // Clears the event list in place, so a survey that shares this list through
        // keepUserInteractions loses its events too; answers are untouched, and resetUserAnswers
        // clears those.
        surveyEvents.clear();
        surveyState = SyncStatus.NOT_AVAILABLE;
        sessionID = null;
    }
}
