package ai.belmetor.survey.common.models;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * Localization class to parse localization json
 */
public class Localization implements Serializable {

    private boolean localized = false;
    private List locales;
    private String currentLocale;

    public void fromJson(JSONObject localizationObj) throws JSONException {
        setLocalized(localizationObj.optBoolean("localized", false));
        // Unlike locales, currentLocale is overwritten on every call, even when the key is absent.
        setCurrentLocale(localizationObj.optString("current_locale"));

        // An absent "locales" key keeps the existing list. A non-array value makes getJSONArray
        // throw JSONException.
        if (localizationObj.has("locales")) {
            parseLocales(localizationObj.getJSONArray("locales"));
        }
    }

    /**
     * write string-based key and value of this class to the targetContainer.
     *
     * @param targetContainer in which the data from this class will be written to
     * @throws JSONException this exception will be thrown if the writing is illegal
     */
    public void toJson(JSONObject targetContainer) throws JSONException {
        // A null container is a no-op. "localized" is always written, while null locales or
        // currentLocale are left out.
        if (targetContainer != null) {
            targetContainer.put("localized", this.localized);
            if (locales != null)
                targetContainer.put("locales", locales);

            if (currentLocale != null)
                targetContainer.put("current_locale", currentLocale);
        }
    }

    public boolean isLocalized() {
        return localized;
    }

    public void setLocalized(boolean localized) {
        this.localized = localized;
    }

    public List getLocales() {
        // Never returns null. When the list is unset, it returns an empty list that cannot be
        // modified.
        if (this.locales == null)
            return Collections.emptyList();
        else
            return this.locales;
    }

    public void setLocales(List locales) {
        this.locales = locales;
    }

    public void parseLocales(JSONArray localesJSONArray) throws JSONException {
        List output = new ArrayList();
        // Builds a new list in array order that replaces any previous locales.
        for (int i = 0; i < localesJSONArray.length(); i++) {
            output.add(localesJSONArray.getString(i));
        }
        setLocales(output);
    }

    public void setCurrentLocale(String currentLocale) {
        this.currentLocale = currentLocale;
    }

    public String getCurrentLocale() {
        return currentLocale;
    }

}
