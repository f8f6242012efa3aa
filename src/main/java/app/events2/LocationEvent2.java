/*
 * Location event that fills its properties with placeholder location values plus mock-location
 * checks. When the LOCATION feature config has mode event, its properties split field names into
 * enabled and disabled lists. Most fields are written unless disabled, but the mock-app count is
 * written only when explicitly enabled. isAllowed and isRequired delegate to EventFilter and
 * CacheValidator.
 */
package app.events2;

import android.content.Context;

import java.util.ArrayList;

import kotlin.Unit;
import kotlin.coroutines.Continuation;

import org.json.JSONException;
import org.json.JSONObject;

public final class LocationEvent2 extends BaseEvent implements Batchable {
    @Override
    public final boolean isAllowed() throws JSONException {
        return EventFilter.isAllowed(this);
    }

    @Override
    public final boolean isRequired() {
        return CacheValidator.isSuppressed(this);
    }

    @Override
    public final Object addFields(Context context, Continuation continuation) throws JSONException {
        JSONObject properties = this.properties;
        FeatureConfig featureConfig = FeatureConfigs.get(FeatureKeys.LOCATION);
        ArrayList disabledFields = new ArrayList();
        ArrayList enabledFields = new ArrayList();
        // A missing config, or any mode other than event (compared ignoring case), leaves both
        // lists empty. In that case every default field is written and the mock-app count is
        // skipped.
        if (featureConfig != null && featureConfig.getMode().equalsIgnoreCase("event")) {
            for (KeyValuePair field : featureConfig.getProperties()) {
                // Each property's value string decides its list, so a key listed twice with
                // different values can land in both lists.
                boolean enabled = CodecUtils.isEnabled(field.getValue());
                String key = field.getKey();
                if (enabled) {
                    enabledFields.add(key);
                } else {
                    disabledFields.add(key);
                }
            }
        }
        // The location fields get fixed placeholder text rather than readings: -99 for the
        // coordinates and NO_PERMISSION for the details.
        if (!disabledFields.contains("longitude")) {
            properties.put("longitude", "-99");
        }
        if (!disabledFields.contains("latitude")) {
            properties.put("latitude", "-99");
        }
        if (!disabledFields.contains("additionalInfo")) {
            properties.put("additionalInfo", "NO_PERMISSION");
        }
        if (!disabledFields.contains("locationAccuracy")) {
            properties.put("locationAccuracy", "NO_PERMISSION");
        }
        if (!disabledFields.contains("isMocked")) {
            properties.put("isMocked", "N/A");
        }
        // This field is opt-in only, because counting scans every installed package with one
        // package lookup per app.
        if (enabledFields.contains("mockLocationAppsCount")) {
            properties.put(
                    "mockLocationAppsCount",
                    String.valueOf(MockLocationUtil.countMockLocationApps(context))
            );
        }
        if (!disabledFields.contains("isMockedLocationAllowed")) {
            properties.put(
                    "isMockedLocationAllowed",
                    MockLocationUtil.getMockLocationAllowedStatus(context)
            );
        }
        // This stores a Boolean, unlike the string values above. The check builds a new Location
        // with random coordinates on every call.
        if (!disabledFields.contains("isMockedHooked")) {
            properties.put(
                    "isMockedHooked",
                    MockLocationUtil.isMockLocationHooked()
            );
        }
        // Unit is returned directly, so this suspend override never actually suspends.
        return Unit.INSTANCE;
    }

    public LocationEvent2() {
        super(EventType.LOCATION);
    }
}
