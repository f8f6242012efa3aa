/*
 * Keeps five sample queues for a session profile (battery, connectivity, orientation, memory and
 * storage), plus the total storage read at construction, caps them by count, and converts them to
 * and from JSON. Callers add entries as samples arrive and may call trim to drop the oldest
 * entries beyond a limit. They then call toJson, which first rewrites every entry's time from its
 * queue position and then nests each queue under a section key as a timeline array. Battery,
 * connectivity and orientation use the low-frequency count; memory and storage use the
 * high-frequency count. fromJson reads the same section-and-timeline layout back.
 */
package ai.belmetor.library.sessionprofiler.model.timeline;

import ai.belmetor.library.core.InstabugCore;
import ai.belmetor.library.internal.servicelocator.CoreServiceLocator;
import ai.belmetor.library.util.DeviceStateProvider;
import ai.belmetor.library.util.BelmetorSDKLogger;

import java.io.Serializable;
import java.util.Collection;
import java.util.Queue;
import java.util.concurrent.ConcurrentLinkedQueue;

import org.json.JSONException;
import org.json.JSONObject;

public class SessionProfilerTimeline implements Serializable {

    /**
     * The Constant VERSION_NUMBER.
     */
    private static final int VERSION_NUMBER = 1;

    /**
     * The Constant KEY_VERSION.
     */
    private static final String KEY_VERSION = "version";

    /**
     * The Constant KEY_PLATFORM.
     */
    private static final String KEY_PLATFORM = "platform";

    /**
     * The Constant serialVersionUID.
     */
    private static final long serialVersionUID = 1105162041950151401L;

    /**
     * Time interval for higher frequency events.
     */
    public static final int TIME_INTERVAL_HIGH_FREQUENCY = 1000;

    /**
     * Time interval for lower frequency events.
     */
    public static final int TIME_INTERVAL_LOW_FREQUENCY = 2000;

    /**
     * The Constant KEY_MEMORY.
     */
    private static final String KEY_MEMORY = "memory";

    /**
     * The Constant KEY_STORAGE.
     */
    private static final String KEY_STORAGE = "storage";

    /**
     * The Constant KEY_BATTERY.
     */
    private static final String KEY_BATTERY = "battery";

    /**
     * The Constant KEY_TIMELINE.
     */
    private static final String KEY_TIMELINE = "timeline";

    /**
     * The Constant KEY_ORIENTATION.
     */
    private static final String KEY_ORIENTATION = "orientation";

    /**
     * The Constant KEY_CONNECTIVITY.
     */
    private static final String KEY_CONNECTIVITY = "connectivity";


    /**
     * Maximum duration of the time frame
     */
    private static final int DURATION_TO_TRIM = 60000;

    /**
     * The Battery states.
     */
    private Queue<TimelineEntry> batteryStates;

    /**
     * The Connectivity states.
     */
    private Queue<TimelineEntry> connectivityStates;

    /**
     * The Memory usages.
     */
    private Queue<TimelineEntry> memoryUsages;

    /**
     * The Storage usages.
     */
    private Queue<TimelineEntry> storageUsages;

    /**
     * The Orientation modes.
     */
    private Queue<TimelineEntry> orientationModes;

    /**
     * The total storage.
     */
    private final long totalStorage;


    /**
     * Instantiates a new session profiler timeline.
     */
    public SessionProfilerTimeline() {
        // Each queue is a non-blocking, thread-safe ConcurrentLinkedQueue. fromJson later replaces
        // these queues wholesale with parsed ones.
        batteryStates = new ConcurrentLinkedQueue<TimelineEntry>();
        connectivityStates = new ConcurrentLinkedQueue<TimelineEntry>();
        memoryUsages = new ConcurrentLinkedQueue<TimelineEntry>();
        storageUsages = new ConcurrentLinkedQueue<TimelineEntry>();
        orientationModes = new ConcurrentLinkedQueue<TimelineEntry>();
        // Total storage is read from the device once, here, and kept for the timeline's lifetime.
        // This also holds for timelines built by fromJson, which never read it from JSON.
        totalStorage = DeviceStateProvider.getTotalStorage();
    }

    /**
     * Adds the battery state.
     *
     * @param level the level
     * @param plugged the plugged
     */
    public void addBatteryState(float level, boolean plugged){
        // The entry's time is left unset here; toJson assigns it from the entry's position in the
        // queue.
        batteryStates.add(new BatteryStateEntry(level, plugged));
    }
    /**
     * Trims each queue to its full count limit, with no scaling.
     */
    public SessionProfilerTimeline trim() {
        return trim(1);
    }

    /**
     * Adds a ready-made entry as it is, keeping whatever time it already carries until toJson
     * rewrites it.
     */
    public void addBatteryState(BatteryStateEntry stateEntry){
        batteryStates.add(stateEntry);
    }

    /**
     * Keeps only the newest round(limit × ratio) entries of each queue, dropping from the head,
     * where the oldest were added. With a low-frequency limit of 30 and a ratio of 0.5, battery,
     * connectivity and orientation each keep at most 15 entries; a ratio of 0 empties every queue.
     * Returns this timeline for chaining.
     */
    public SessionProfilerTimeline trim(float ratio) {
        try {
            trimQueue(this.batteryStates, Math.round(getCountOfLowFrequencyElements() * ratio));
            trimQueue(this.connectivityStates, Math.round(getCountOfLowFrequencyElements() * ratio));
            trimQueue(this.orientationModes, Math.round(getCountOfLowFrequencyElements() * ratio));

            trimQueue(this.memoryUsages, Math.round(getCountOfHighFrequencyElements() * ratio));
            trimQueue(this.storageUsages, Math.round(getCountOfHighFrequencyElements() * ratio));

        } catch (OutOfMemoryError err) {
            // An OutOfMemoryError is reported and logged instead of thrown. Queues trimmed before
            // it stay trimmed, later ones stay as they were, and the timeline is still returned.
            InstabugCore.reportError(err, "OOM while trimming session profiler timeline");
            BelmetorSDKLogger.e("BELMETOR-Core", "OOM while trimming session profiler timeline", err);
        }
        return this;
    }

    /**
     * Rewrites each entry's time, in seconds, from its index alone, spreading the entries evenly
     * over the constrained trim duration regardless of the time they held before. With a
     * per-interval count of 60 and a duration of 60000, entry 1 gets 1.0 s and entry 30 gets 30.0
     * s; with a count of 30, entry 1 gets 2.0 s.
     */
    public static void adjustTime(Collection<TimelineEntry> timelineEntries, float countOfElementsPerInterval) {

        int index = 0;

        // A collection that isn't already a ConcurrentLinkedQueue is copied into one for
        // iteration. The copy holds the same entry objects, so setTime still changes the caller's
        // entries.
        Queue<TimelineEntry> adjustedTimeQueue = timelineEntries instanceof ConcurrentLinkedQueue
                ? (Queue<TimelineEntry>) timelineEntries
                : new ConcurrentLinkedQueue<TimelineEntry>(timelineEntries);

        for (TimelineEntry entry : adjustedTimeQueue) {
            // index / count is float division because the count is a float; the product is
            // truncated to whole milliseconds.
            long msRelative = (long) ((index / countOfElementsPerInterval) * getDurationToTrim());
            // Rounds milliseconds to hundredths of a second: 1234 ms becomes 123.4, rounds to 123,
            // then becomes 1.23 s.
            double sRelative = (((double) (Math.round(msRelative / 10.0))) / 100);

            if (entry != null) {
                entry.setTime(sRelative);
            }

            index++;
        }
    }

    /**
     * Builds a timeline from an object with battery, connectivity, orientation, memory and storage
     * sections, each holding a timeline array, read in that order. If a section is missing or
     * malformed, the stack trace is printed. That section and the ones after it keep the
     * constructor's empty queues, while earlier sections keep their parsed entries.
     */
    public static SessionProfilerTimeline fromJson(JSONObject entryJson){
        SessionProfilerTimeline timeline = new SessionProfilerTimeline();
        try {
            timeline.batteryStates = BatteryStateEntry.fromJsonArray(entryJson.getJSONObject(KEY_BATTERY).getJSONArray(KEY_TIMELINE));
            timeline.connectivityStates = ConnectivityStateEntry.fromJsonArray(entryJson.getJSONObject(KEY_CONNECTIVITY).getJSONArray(KEY_TIMELINE));
            timeline.orientationModes = OrientationModeEntry.fromJsonArray(entryJson.getJSONObject(KEY_ORIENTATION).getJSONArray(KEY_TIMELINE));
            timeline.memoryUsages = MemoryUsage.fromJsonArray(entryJson.getJSONObject(KEY_MEMORY).getJSONArray(KEY_TIMELINE));
            // Storage entries are parsed as MemoryUsage, like memory entries. The storage
            // section's total field is not read back.
            timeline.storageUsages = MemoryUsage.fromJsonArray(entryJson.getJSONObject(KEY_STORAGE).getJSONArray(KEY_TIMELINE));
        }catch (JSONException e){
            e.printStackTrace();
        }
        return timeline;
    }

    /**
     * The high-frequency cap is base 60, as adjusted by the limit constraint applier. Before
     * adjustment, 60 samples at the 1000 ms high-frequency interval span exactly the 60000 ms trim
     * duration.
     */
    static int getCountOfHighFrequencyElements() {
        return CoreServiceLocator.INSTANCE.getLimitConstraintApplier().applyConstraints(60);
    }

    /**
     * The low-frequency cap is base 30, as adjusted. Before adjustment, 30 samples at the 2000 ms
     * low-frequency interval likewise span 60000 ms.
     */
    static int getCountOfLowFrequencyElements() {
        return CoreServiceLocator.INSTANCE.getLimitConstraintApplier().applyConstraints(30);
    }

    /**
     * The window that adjustTime spreads entries over: base 60000 ms, as adjusted by the limit
     * constraint applier.
     */
    private static int getDurationToTrim() {
        return CoreServiceLocator.INSTANCE.getLimitConstraintApplier().applyConstraints(DURATION_TO_TRIM);
    }

    /**
     * Base 1000 ms passed through the limit constraint applier. getTimeIntervalLowFrequency does
     * the same with 2000 ms.
     */
    public static int getTimeIntervalHighFrequency(){
        return CoreServiceLocator.INSTANCE.getLimitConstraintApplier().applyConstraints(TIME_INTERVAL_HIGH_FREQUENCY);
    }

    public static int getTimeIntervalLowFrequency() {
        return CoreServiceLocator.INSTANCE.getLimitConstraintApplier().applyConstraints(TIME_INTERVAL_LOW_FREQUENCY);
    }
    /**
     * Gets the timeline json object.
     *
     * @return the timeline json object
     * @throws JSONException the json exception
     */
    private JSONObject getTimelineJSONObject(Collection<TimelineEntry> timelineEntries) throws JSONException {
        JSONObject jsonObject = new JSONObject();

        // Wraps the entries' JSON array under the timeline key, which is the layout fromJson
        // expects for each section.
        jsonObject.put(KEY_TIMELINE, TimelineEntry.toJsonArray(timelineEntries));

        return jsonObject;
    }

    /**
     * Polls from the head until at most size entries remain, then returns the same queue; a size
     * at or below zero empties it. ConcurrentLinkedQueue.size walks the whole queue, so each loop
     * check takes time linear in the queue's length.
     */
    static Queue<TimelineEntry> trimQueue(Queue<TimelineEntry> queue, int size){
        while (queue.size() > size){
            queue.poll();
        }
        return queue;
    }


    /**
     * Appends at the tail, as the other add methods do, so trim removes earlier entries first.
     */
    public void addConnectivityState(ConnectivityStateEntry connectionState){
        connectivityStates.add(connectionState);
    }
    public void addMemoryUsage(MemoryUsage usage){
        memoryUsages.add(usage);

    }
    public void addScreenOrientation(OrientationModeEntry mode){
        orientationModes.add(mode);
    }
    public void addStorageUsage(MemoryUsage usage){
        storageUsages.add(usage);
    }

    /**
     * Gets the battery states.
     *
     * @return the battery states
     */
    Queue<TimelineEntry> getBatteryStates(){
        // Returns the live queue rather than a copy, as the other queue getters below do, so
        // changes made through it affect this timeline.
        return batteryStates;
    }
    /**
     * Gets the connectivity states.
     *
     * @return the connectivity states
     */
    Queue<TimelineEntry> getConnectivityStates(){
        return connectivityStates;
    }


    /**
     * Gets the memory usages.
     *
     * @return the memory usages
     */
    Queue<TimelineEntry> getMemoryUsages(){
        return memoryUsages;
    }


    /**
     * Gets the orientation modes.
     *
     * @return the orientation modes
     */
    Queue<TimelineEntry> getOrientationModes(){
        return orientationModes;
    }

    /**
     * Gets the storage usages.
     *
     * @return the storage usages
     */
    Queue<TimelineEntry> getStorageUsages(){
        return storageUsages;
    }


    /**
     * Gets the total storage.
     *
     * @return the total storage
     */
    public long getTotalStorage(){
        return totalStorage;
    }


    /**
     * Converts the timeline into a JSON object.
     *
     * @return the json object
     */
    public JSONObject toJson() {
        // Times are rewritten in place before serializing, so stored entries keep these
        // position-based times after toJson returns.
        adjustTime(this.batteryStates, getCountOfLowFrequencyElements());
        adjustTime(this.connectivityStates, getCountOfLowFrequencyElements());
        adjustTime(this.orientationModes, getCountOfLowFrequencyElements());

        adjustTime(this.memoryUsages, getCountOfHighFrequencyElements());
        adjustTime(this.storageUsages, getCountOfHighFrequencyElements());


        JSONObject jsonObject = new JSONObject();

        try {
            // Version 1 and platform Android head the object. The storage section also carries the
            // total storage in a total field beside its timeline.
            jsonObject.put(KEY_VERSION, VERSION_NUMBER)
                    .put(KEY_PLATFORM, "Android")
                    .put(KEY_BATTERY, this.getTimelineJSONObject(this.batteryStates))
                    .put(KEY_ORIENTATION, this.getTimelineJSONObject(this.orientationModes))
                    .put(KEY_BATTERY, this.getTimelineJSONObject(this.batteryStates))
                    .put(KEY_CONNECTIVITY, this.getTimelineJSONObject(this.connectivityStates))
                    .put(KEY_MEMORY, this.getTimelineJSONObject(this.memoryUsages))
                    .put(KEY_STORAGE, this.getTimelineJSONObject(this.storageUsages).put("total", this.getTotalStorage()));

        } catch (JSONException e) {
            // On a JSONException the stack trace is printed, and the object is still returned with
            // the keys put so far.
            e.printStackTrace();
        }

        return (jsonObject);
    }
}
