/*
 * Holds a country, its code, a city and a time-to-live, and round-trips them through a flat JSON
 * object with the keys country, country_code, city and ttl; toString reuses that JSON form.
 */
package ai.belmetor.survey.models;

import ai.belmetor.library.internal.storage.cache.Cacheable;
import ai.belmetor.library.util.BelmetorSDKLogger;

import org.json.JSONException;
import org.json.JSONObject;

public class CountryInfo implements Cacheable {

    private String country;
    private String countryCode;
    private String city;
    /**
     * Stays -1 until set, but fromJson replaces it with 0 when the ttl key is absent, since
     * optLong falls back to 0.
     */
    private long ttl = -1;

    public String getCity() {
        return city;
    }

    public String getCountry() {
        return country;
    }

    public String getCountryCode() {
        return countryCode;
    }

    public void setCity(String city) {
        this.city = city;
    }

    public void setCountry(String country) {
        this.country = country;
    }

    public void setCountryCode(String countryCode) {
        this.countryCode = countryCode;
    }

    public void setTtl(long ttl) {
        this.ttl = ttl;
    }

    public long getTtl() {
        return ttl;
    }

    @Override
    public void fromJson(String jsonString) throws JSONException {
        JSONObject jsonObject = new JSONObject(jsonString);
        // optString gives an empty string rather than null for a missing key.
        setCountry(jsonObject.optString("country"));
        setCountryCode(jsonObject.optString("country_code"));
        setCity(jsonObject.optString("city"));
        setTtl(jsonObject.optLong("ttl"));
    }

    @Override
    public String toJson() throws JSONException {
        // JSONObject.put removes a key whose value is null, so null fields are left out of the
        // output.
        return new JSONObject()
                .put("country", getCountry())
                .put("country_code", getCountryCode())
                .put("city", getCity())
                .put("ttl", getTtl()).toString();
    }

    @Override
    public String toString() {
        try {
            return toJson();
        } catch (JSONException e) {
            // Logs only when the exception has a message, then falls back to the default Object
            // text.
            if (e.getMessage() != null) {
                BelmetorSDKLogger.e("BELMETOR-Surveys", "Error: " + e.getMessage() + " while parsing country info", e);
            }
            return super.toString();
        }
    }
}
