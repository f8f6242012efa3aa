package ai.belmetor.library.diagnostics.sdkEvents.mappers;

import ai.belmetor.library.diagnostics.mappers.SdkEventsMapper;
import ai.belmetor.library.diagnostics.sdkEvents.cache.SdkEventsCache;
import ai.belmetor.library.diagnostics.sdkEvents.configurations.SdkEventsConfigurations;
import ai.belmetor.library.diagnostics.sdkEvents.di.SdkEventsServiceLocator;
import ai.belmetor.library.diagnostics.sdkEvents.models.SdkEventModel;
import ai.belmetor.library.networkv2.request.RequestParameter;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;

import kotlin.Pair;

/**
 * Maps Sdk events to request params
 */
public final class SdkEventsRequestMapper implements SdkEventsMapper {

    /** Builds non-empty pending events to be sent in the request. */
    @Nullable
    private final JSONArray buildPendingEvents() throws JSONException {
        // Returns null when sending is disabled, the cache is missing or it holds no events.
        // Otherwise it returns an array of only the events with a positive count.
        SdkEventsCache cache = getEventsCache();
        // if events-sending isn't enabled, the cache is ignored and null is returned
        if (!getEventsConfigurations().isEnabled()) {
            cache = null;
        }
        // read the cached events list, if there is a cache
        List<SdkEventModel> eventsModelList = (cache != null) ? cache.getAllEvents() : null;

        // if the list isn't null and not empty
        if (eventsModelList != null) {
            if (eventsModelList.isEmpty()) {
                eventsModelList = null;
            }

            // if the list became reset to null after the content check
            if (eventsModelList != null) {
                List<SdkEventModel> sdkEventModels = new ArrayList<>();
                for (SdkEventModel next : eventsModelList) {
                    // Events with a zero or negative count are dropped. If every event is dropped,
                    // the result is an empty array rather than null.
                    if (next.getCount() > 0) {
                        sdkEventModels.add(next);
                    }
                }
                eventsModelList = sdkEventModels;
                return SdkEventsJsonMapper.toJsonArray(eventsModelList);
            }
            return null;
        } else {
            return null;
        }
    }

    private SdkEventsConfigurations getEventsConfigurations() {
        return SdkEventsServiceLocator.INSTANCE.getConfigurations();
    }

    private SdkEventsCache getEventsCache() {
        return SdkEventsServiceLocator.INSTANCE.getCache();
    }

    /**
     * Builds JSON array of all pending sdk events (to be sent in the incoming request)
     *
     * @return request parameter containing JSON array containing sdk events or empty JSON array for
     *     request parameter value if there are none
     */
    @NonNull
    @Override
    public Pair<RequestParameter<JSONArray>, Boolean> toRequestParameter() throws JSONException {
        // String literals are interned, so this lock is shared with any code that synchronizes on
        // the same "sdk_events" literal.
        synchronized ("sdk_events") {
            // The parameter value is never null. The second pair element is true only when nothing
            // was pending. An empty array from filtering still gives false.
            JSONArray jsonArray = buildPendingEvents();

            // using empty JSON array as value (not null as value) in order for the parameter to be
            // added to the request anyway
            return new Pair<>(new RequestParameter<>("sdk_events",
                            (jsonArray != null) ? jsonArray : new JSONArray()),
                    jsonArray == null);
        }
    }
}
