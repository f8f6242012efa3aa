/*
 * Lists the events about frustrating experiences: detection by type and internal id, config
 * updates, saved bug reports, and syncs carrying an optional external id.
 */
package ai.belmetor.library.frustratingexperience

internal sealed class FrustratingExperienceEvent {
    class Detected(val type: String, val internalId: Long) : FrustratingExperienceEvent()
    class ConfigUpdated : FrustratingExperienceEvent()
    class BugReportSaved(val internalId: Long) : FrustratingExperienceEvent()
    class Synced(val internalId: Long, val externalId: String?) : FrustratingExperienceEvent()
}
