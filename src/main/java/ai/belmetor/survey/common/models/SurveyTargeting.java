/*
 * Holds a survey's targeting rules and converts them to and from a JSON string: three Condition
 * lists, a SurveyEvent list, a combining operator, a Trigger and a Frequency. Every field starts
 * non-null: empty lists, a new Trigger, a new Frequency, and "and" as the operator. fromJson
 * replaces only the fields whose keys are present, so partial JSON keeps the other defaults.
 * toJson always writes all seven keys. Primitive types are read only through
 * SurveyFilters.primitiveTypesFilter.
 */
package ai.belmetor.survey.common.models;

import ai.belmetor.library.internal.storage.cache.Cacheable;
import ai.belmetor.library.util.filters.Filters;
import ai.belmetor.survey.utils.SurveyFilters;

import java.io.Serializable;
import java.util.ArrayList;

import org.json.JSONException;
import org.json.JSONObject;

public class SurveyTargeting implements Cacheable, Serializable {
    /**
     * Used when the JSON has no "operator" key, and written back by toJson in that case.
     */
    private String operator = "and";
    private ArrayList primitiveTypes = new ArrayList();
    private ArrayList customAttributes = new ArrayList();
    private ArrayList events = new ArrayList();
    private ArrayList userEvents = new ArrayList();
    private Trigger trigger = new Trigger();
    private Frequency frequency = new Frequency();

    public static JSONObject toJsonObject(SurveyTargeting surveyTargeting) throws JSONException {
        // Goes through the string form, so every call serializes the whole object again.
        return new JSONObject(surveyTargeting.toJson());
    }

    public static SurveyTargeting parse(String jsonString) throws JSONException {
        SurveyTargeting st = new SurveyTargeting();
        st.fromJson(jsonString);
        return st;
    }

    public String getOperator() {
        return operator;
    }

    public void setOperator(String operator) {
        this.operator = operator;
    }

    public ArrayList getFilteredPrimitiveTypes() {
        // There is no getter for the raw list. Callers get the filtered result, and the cast
        // requires thenGet to return an ArrayList.
        return (ArrayList) Filters.applyOn(primitiveTypes)
                .apply(SurveyFilters.primitiveTypesFilter())
                .thenGet();
    }

    public void setPrimitiveTypes(ArrayList primitiveTypes) {
        // Setters store the given list as is, with no copy and no null check.
        this.primitiveTypes = primitiveTypes;
    }

    public ArrayList getCustomAttributes() {
        return customAttributes;
    }

    public void setCustomAttributes(ArrayList customAttributes) {
        this.customAttributes = customAttributes;
    }

    public ArrayList getUserEvents() {
        return userEvents;
    }

    public void setUserEvents(ArrayList userEvents) {
        this.userEvents = userEvents;
    }

    public Trigger getTrigger() {
        return trigger;
    }

    public void setTrigger(Trigger trigger) {
        this.trigger = trigger;
    }

    public Frequency getFrequency() {
        return frequency;
    }

    public void setFrequency(Frequency frequency) {
        this.frequency = frequency;
    }

    public ArrayList getEvents() {
        return events;
    }

    public void setEvents(ArrayList events) {
        this.events = events;
    }

    @Override
    public void fromJson(String JSONString) throws JSONException {
        // A present key with the wrong type makes getJSONArray or getJSONObject throw, but the
        // fields already set by earlier steps stay changed.
        JSONObject jsonObject = new JSONObject(JSONString);
        if (jsonObject.has("primitive_types"))
            setPrimitiveTypes(Condition.fromJsonArray(jsonObject.getJSONArray("primitive_types")));
        if (jsonObject.has("custom_attributes"))
            setCustomAttributes(Condition.fromJsonArray(jsonObject.getJSONArray("custom_attributes")));
        if (jsonObject.has("user_events"))
            setUserEvents(Condition.fromJsonArray(jsonObject.getJSONArray("user_events")));
        if (jsonObject.has("events"))
            setEvents(SurveyEvent.fromJsonArray(jsonObject.getJSONArray("events")));
        if (jsonObject.has("operator"))
            setOperator(jsonObject.getString("operator"));
        if (jsonObject.has("trigger"))
            setTrigger(Trigger.parse(jsonObject.getJSONObject("trigger").toString()));
        if (jsonObject.has("frequency"))
            setFrequency(Frequency.parse(jsonObject.getJSONObject("frequency").toString()));
    }

    @Override
    public String toJson() throws JSONException {
        JSONObject jsonObject = new JSONObject();
        // A null Condition list is written as an empty array, because Condition.toJsonArray allows
        // null.
        jsonObject.put("primitive_types", Condition.toJsonArray(primitiveTypes))
                .put("custom_attributes", Condition.toJsonArray(customAttributes))
                .put("user_events", Condition.toJsonArray(userEvents))
                .put("events", SurveyEvent.toJsonArray(events))
                .put("trigger", trigger.toJsonObject())
                .put("frequency", frequency.toJsonObject())
                .put("operator", getOperator());
        return jsonObject.toString();
    }
}
