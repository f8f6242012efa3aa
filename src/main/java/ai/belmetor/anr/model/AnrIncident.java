/*
 * Models an application-not-responding incident: its stack trace, threads JSON, message, captured
 * State and attachments. A nested factory builds these incidents by three paths. createAnr
 * captures an ANR as it happens. createFromStream parses a stored trace and uses ANR metadata to
 * choose between foreground and background. createFromStreamWithMessage parses a stream into a v2
 * managed incident. In every path, when the State is present, the factory sets the app status on
 * it, writes it as JSON into the incident's directory and stores the resulting Uri; it then adds
 * any host-supplied extra files as attachments.
 */
package ai.belmetor.anr.model;

import ai.belmetor.anr.di.AnrLocator;
import ai.belmetor.bganr.DataBlockStorage;
import ai.belmetor.commons.AttachmentsHolder;
import ai.belmetor.commons.BasicAttachmentsHolder;
import ai.belmetor.commons.caching.DiskHelper;
import ai.belmetor.commons.models.Incident;
import ai.belmetor.commons.models.IncidentMetadata;
import ai.belmetor.commons.threading.CrashJsonSource;
import ai.belmetor.commons.utils.StateExtKt;
import ai.belmetor.library.Feature;
import ai.belmetor.library.Belmetor;
import ai.belmetor.library.core.InstabugCore;
import ai.belmetor.library.internal.storage.AttachmentsUtility;
import ai.belmetor.library.internal.storage.DiskUtils;
import ai.belmetor.library.internal.storage.cache.db.userAttribute.UserAttributesDbHelper;
import ai.belmetor.library.internal.storage.operation.WriteStateToFileDiskOperation;
import ai.belmetor.library.logging.BelmetorLog;
import ai.belmetor.library.model.Attachment;
import ai.belmetor.library.model.State;
import ai.belmetor.library.settings.SettingsManager;
import ai.belmetor.library.util.BelmetorSDKLogger;
import ai.belmetor.library.util.ReportHelper;
import ai.belmetor.library.util.memory.MemoryUtils;
import ai.belmetor.library.visualusersteps.ReproConfigurationsProvider;

import android.content.Context;
import android.net.Uri;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;

import java.io.File;
import java.io.InputStream;
import java.util.List;
import java.util.Map;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

import kotlin.Pair;

public class AnrIncident implements Incident, AttachmentsHolder {
    /**
     * Set once by a constructor; the factory uses the current time in milliseconds as a decimal
     * string. It also names the incident's directory on disk and the repro screenshots zip.
     */
    @NonNull
    private final String incidentId;
    /**
     * Defaults to ANR; createFromStream switches it to BG_ANR when the metadata reports a
     * background ANR.
     */
    private Type type = Type.ANR;
    /**
     * Stays 0 unless set; createFromStreamWithMessage sets it to 1.
     */
    private int sequence;
    /**
     * Defaults to "v1"; createFromStreamWithMessage changes it to "v2".
     */
    private String version = "v1";
    /**
     * In the factory, only createFromStreamWithMessage sets this to true.
     */
    private boolean managedAnr = false;
    private IncidentMetadata metadata;
    /**
     * Every AttachmentsHolder method of this class delegates to this holder. It is created in the
     * two-argument constructor, which every other constructor chains into.
     */
    @NonNull
    private final AttachmentsHolder attachmentsHolder;
    private State state;
    private String stackTrace;
    private String threads;
    private String message;
    /**
     * Has no setter; createFromStream fills it with the session id from the ANR metadata, reaching
     * the field directly from the nested factory.
     */
    private String processName;
    private String comment;
    private String temporaryServerToken;

    public void setMessage(final String message) {
        this.message = message;
    }

    public String getIncidentId() {
        return incidentId;
    }

    public void setThreads(final String threads) {
        this.threads = threads;
    }

    public String getComment() {
        return comment;
    }

    public void setComment(final String comment) {
        this.comment = comment;
    }

    /**
     * Base constructor that all other constructors chain to; it leaves state, stack trace, threads
     * and message null until setters or the chaining constructor fill them.
     */
    public AnrIncident(String incidentId, @NonNull IncidentMetadata metadata) {
        this.incidentId = incidentId;
        this.metadata = metadata;
        attachmentsHolder = new BasicAttachmentsHolder();
    }

    public String getVersion() {
        return version;
    }

    public void setStackTrace(final String stackTrace) {
        this.stackTrace = stackTrace;
    }

    public String getMessage() {
        return message;
    }

    /**
     * Adds the file as a plain file attachment without compression and returns this incident, so
     * calls can be chained.
     */
    public AnrIncident attachFile(@NonNull Uri uri) {
        addAttachment(uri, Attachment.Type.ATTACHMENT_FILE, false);
        return this;
    }

    public void setState(final State state) {
        this.state = state;
    }

    public int getSequence() {
        return sequence;
    }

    public void setSequence(final int sequence) {
        this.sequence = sequence;
    }

    public void setType(@NonNull final Type type) {
        this.type = type;
    }

    public void setVersion(final String version) {
        this.version = version;
    }

    public void setManagedAnr(final boolean managedAnr) {
        this.managedAnr = managedAnr;
    }

    /**
     * This constructor is only used for creating regular ANRs.
     *
     * @param context   android application context.
     * @param stackTrace   stacktrace string in case it's a regular ANR.
     * @param threads   the threads data as a JSON string.
     * @param message   the ANR message.
     * @param metadata  the incident/user data that is used during the
     *                  incident.
     */
    public AnrIncident(
            @NonNull Context context,
            @NonNull String stackTrace,
            @NonNull String threads,
            @NonNull String message,
            @NonNull IncidentMetadata metadata) {
        // The id is the current wall-clock time in milliseconds, and State.getState(context)
        // captures the state at this moment.
        this(
                String.valueOf(System.currentTimeMillis()),
                stackTrace,
                threads,
                message,
                State.getState(context),
                metadata);
    }

    /**
     * Used by the stream-based factory methods, which supply their own State instead of capturing
     * one; the state has no null annotation here, and callers check it for null before using it.
     */
    private AnrIncident(
            @NonNull String incidentId,
            @NonNull String stackTrace,
            @NonNull String threads,
            @NonNull String message,
            State state,
            @NonNull IncidentMetadata metadata) {
        this(incidentId, metadata);
        this.state = state;
        this.stackTrace = stackTrace;
        this.threads = threads;
        this.message = message;
    }

    @Override
    public void addAttachment(
            @NonNull Uri attachmentPath,
            @NonNull Attachment.Type type,
            boolean shouldCompress) {
        attachmentsHolder.addAttachment(attachmentPath, type, shouldCompress);
    }

    /**
     * The id the backend gave the uploaded ANR; null until then.
     */
    public String getTemporaryServerToken() {
        return temporaryServerToken;
    }

    public void setTemporaryServerToken(String temporaryServerToken) {
        this.temporaryServerToken = temporaryServerToken;
    }

    public String getThreads() {
        return threads;
    }

    public String getProcessName() {
        return processName;
    }

    @NonNull
    @Override
    public List<Attachment> getAttachments() {
        return attachmentsHolder.getAttachments();
    }

    @Override
    @NonNull
    public IncidentMetadata getMetadata() {
        return metadata;
    }

    @NonNull
    @Override
    public File getSavingDirOnDisk(@NonNull Context context) {
        // The directory is always keyed by the ANR type name and the id, whatever the current type
        // field holds, so BG_ANR incidents share the ANR layout.
        return DiskHelper.getIncidentSavingDirectory(context, Type.ANR.name(), incidentId);
    }

    @Override
    @NonNull
    public Type getType() {
        return type;
    }

    /**
     * @return state instance that holds all the incident related data and the state during save time.
     */
    public State getState() {
        return state;
    }

    /**
     * Get the captured exception stack trace
     *
     * @return exception stack trace instance
     */
    public String getStackTrace() {
        return stackTrace;
    }

    public boolean isManagedAnr() {
        return managedAnr;
    }

    @Override
    public void setAttachments(@NonNull List<Attachment> attachments) {
        attachmentsHolder.setAttachments(attachments);
    }

    /**
     * Builds AnrIncident instances and fills their State, screenshots and attachments before
     * returning them.
     */
    public static class AnrIncidentFactory {

        @Nullable
        public AnrIncident createAnr(@NonNull String errorMsg, @NonNull String subtitle, @NonNull IncidentMetadata metadata) {
            Context context = Belmetor.getApplicationContext();
            // A null application context is the only case in which this method returns null.
            if (context == null) {
                BelmetorSDKLogger.e("BELMETOR-CR", "Couldn't create a new instance of ANR due to a null context.");
                return null;
            }
            // The stack trace and threads JSON come from a source tagged as ANR, with a fixed 5000
            // ms headline and the caller's error message.
            CrashJsonSource crashJsonSource = new CrashJsonSource(
                    CrashJsonSource.Source.Type.ANR,
                    new CrashJsonSource.ErrorSource.ErrorData(
                            "ANRError: Application Not Responding for at least 5000 ms.",
                            errorMsg
                    )
            );

            AnrIncident anrIncident = new AnrIncident(
                    context,
                    crashJsonSource.getStackTrace().toString(),
                    crashJsonSource.getThreads().toString(),
                    subtitle,
                    metadata);

            // When no State was captured, population, screenshots, report update and the disk save
            // are all skipped, but extra attachments are still added.
            if (anrIncident.getState() != null) {
                // populateData, the screenshots and updateReport all run before saveStateToDisk,
                // because the save serializes state.toJson() at that moment; anything added to the
                // state afterwards would be missing from the file.
                anrIncident.getState().setAppStatusToForeground();
                populateData(anrIncident);
                addReproScreenshots(anrIncident, context);
                updateReport(anrIncident.getState());
                saveStateToDisk(context, anrIncident.getState(), anrIncident.getSavingDirOnDisk(context));
            }

            addExtraAttachments(context, anrIncident);

            return anrIncident;
        }

        @Nullable
        public AnrIncident createFromStream(
                @NonNull Context context,
                @NonNull InputStream inputStream,
                @NonNull State state,
                @NonNull IncidentMetadata metadata,
                @NonNull AnrMetadata anrMetadata) throws JSONException {
            String crashMessage;
            // A background ANR always gets the fixed background sentence. Otherwise the metadata
            // description is used, falling back to the 5000 ms headline when it is null or blank,
            // e.g. "   " trims to empty and becomes the headline.
            if (anrMetadata.isBackground()) {
                crashMessage = "An ANR is detected while the app is in the background.";
            } else {
                crashMessage = anrMetadata.getDescription();
                if (crashMessage == null || crashMessage.trim().isEmpty()) {
                    crashMessage = "ANRError: Application Not Responding for at least 5000 ms.";
                }
            }
            Type type = anrMetadata.isBackground() ? Type.BG_ANR : Type.ANR;
            // parse returns the stack trace as a JSONObject and the threads as a JSONArray; a
            // JSONException propagates out of this method to the caller.
            Pair<JSONObject, JSONArray> stackTraceAndThreads = new DataBlockStorage().parse(inputStream,
                    "ANRError: Application Not Responding for at least 5000 ms.", crashMessage);
            AnrIncident anrIncident = new AnrIncident(
                    String.valueOf(System.currentTimeMillis()),
                    stackTraceAndThreads.getFirst().toString(),
                    stackTraceAndThreads.getSecond().toString(),
                    crashMessage,
                    state,
                    metadata);

            anrIncident.processName = anrMetadata.getSessionId();
            anrIncident.type = type;

            // Unlike createAnr, the supplied State is not populated or passed to updateReport
            // here; only its app status is set to match the type before it is saved.
            if (anrIncident.getState() != null) {
                if (type == Type.BG_ANR) {
                    anrIncident.getState().setAppStatusToBackground();
                } else {
                    anrIncident.getState().setAppStatusToForeground();
                }
                // Screenshots come from the directory named in the metadata; a null directory is
                // skipped inside attachReproScreenshotsZip.
                attachReproScreenshotsZip(anrIncident, context, anrMetadata.getReproScreenshotsDir());
                saveStateToDisk(context, anrIncident.getState(), anrIncident.getSavingDirOnDisk(context));
            }

            addExtraAttachments(context, anrIncident);

            return anrIncident;
        }

        @Nullable
        public AnrIncident createFromStreamWithMessage(
                @NonNull Context context,
                @NonNull InputStream inputStream,
                @NonNull State state,
                @NonNull IncidentMetadata metadata,
                @Nullable String anrMessage) throws JSONException {

            // Both text arguments are the default headline, so the parsed trace never carries the
            // caller's message; only the incident's message uses it, falling back to the headline
            // when it is null.
            Pair<JSONObject, JSONArray> stackTraceAndThreads = new DataBlockStorage().parse(inputStream,
                    "ANRError: Application Not Responding for at least 5000 ms.",
                    "ANRError: Application Not Responding for at least 5000 ms.");
            AnrIncident anrIncident = new AnrIncident(
                    String.valueOf(System.currentTimeMillis()),
                    stackTraceAndThreads.getFirst().toString(),
                    stackTraceAndThreads.getSecond().toString(),
                    anrMessage == null ? "ANRError: Application Not Responding for at least 5000 ms." : anrMessage,
                    state,
                    metadata);


            if (anrIncident.getState() != null) {
                anrIncident.getState().setAppStatusToForeground();
                saveStateToDisk(context, anrIncident.getState(), anrIncident.getSavingDirOnDisk(context));
            }

            addExtraAttachments(context, anrIncident);

            // These values live on the incident, not on State, so setting them after
            // saveStateToDisk leaves the written state file unaffected.
            anrIncident.setVersion("v2");
            anrIncident.setManagedAnr(true);
            anrIncident.setSequence(1);

            return anrIncident;
        }

        // this method should only be called once an ANR is created
        private void populateData(AnrIncident incident) {
            // Precondition: incident.getState() is non-null, which createAnr checks before
            // calling. User events are gathered only with a context, no low-memory condition and
            // USER_EVENTS enabled; a parsing error is logged and the remaining steps still run.
            Context context = Belmetor.getApplicationContext();
            if (context != null && !MemoryUtils.isLowMemory(context)
                    && InstabugCore.getFeatureState("USER_EVENTS") == Feature.State.ENABLED) {
                try {
                    incident.getState().updateUserEvents();
                } catch (JSONException e) {
                    BelmetorSDKLogger.e("BELMETOR-CR", "Got error while parsing user events logs", e);
                }
            }
            // Tags, user data and logs are copied into the state only when no report-created
            // listener is registered; user data and logs additionally require their feature flags
            // to be ENABLED.
            if (SettingsManager.getInstance().getOnReportCreatedListener() == null) {
                incident.getState().setTags(InstabugCore.getTagsAsString());

                if (InstabugCore.getFeatureState("USER_DATA") == Feature.State.ENABLED) {
                    incident.getState().setUserData(InstabugCore.getUserData());
                }
                if (InstabugCore.getFeatureState("INSTABUG_LOGS") == Feature.State.ENABLED) {
                    incident.getState().setInstabugLog(BelmetorLog.getLogs());
                }
            }

            // attach user attributes if any
            incident.getState().setUserAttributes(UserAttributesDbHelper.getSDKUserAttributes());
            // User attributes are always copied, whereas visual user steps depend on the repro
            // configuration.
            updateVisualUserSteps(incident);

            StateExtKt.updateScreenShotAnalytics(incident.getState());
        }

        private void updateVisualUserSteps(@NonNull AnrIncident anrIncident) {
            ReproConfigurationsProvider reproConfigurationsProvider = AnrLocator.getReproConfigurationsProvider();
            // Visual user steps are pulled into the state only when repro steps are enabled in the
            // configuration from AnrLocator.
            if( reproConfigurationsProvider.isReproStepsEnabled()) {
                anrIncident.getState().updateVisualUserSteps();
            }
        }

        private void saveStateToDisk(@NonNull Context context, @NonNull State state, @NonNull File savingDir) {
            // The state is written to a file named "anr_state" inside the incident directory. The
            // Uri returned by the disk operation is stored back on the state so the saved file can
            // be located later.
            File stateFile = DiskHelper.getIncidentStateFile(savingDir, "anr_state");
            Uri stateUri = DiskUtils.with(context)
                    .writeOperation(new WriteStateToFileDiskOperation(stateFile, state.toJson())).execute();
            state.setUri(stateUri);
        }

        private void updateReport(@NonNull State state) {
            // Builds a report from the current report-created listener and applies it to the
            // state.
            ReportHelper.update(state, ReportHelper.getReport(InstabugCore.getOnReportCreatedListener()));
        }

        private void addExtraAttachments(@NonNull Context context, AnrIncident anrIncident) {
            final Map<Uri, String> extraAttachmentFiles = InstabugCore.getExtraAttachmentFiles();
            // A null or empty map adds nothing; otherwise each entry maps a source Uri to a file
            // name.
            if (extraAttachmentFiles == null || extraAttachmentFiles.size() < 1) {
                return;
            }

            for (Map.Entry<Uri, String> entry : extraAttachmentFiles.entrySet()) {
                final String fileName = entry.getValue();
                // Each source is turned into a new attachment Uri under the given name; entries
                // for which this yields null are skipped, and the rest are attached as plain
                // files.
                Uri fileUri = AttachmentsUtility.getNewFileAttachmentUri(context, entry.getKey(), fileName);
                if (fileUri != null) {
                    anrIncident.attachFile(fileUri);
                }
            }
        }

        private void addReproScreenshots(AnrIncident anrIncident, Context context) {
            // Runs only when repro screenshots are enabled; the screenshots come from the cache's
            // current span directory, cast to File.
            if (!AnrLocator.getReproConfigurationsProvider().isReproScreenshotsEnabled()) return;

            File reproScreenshotsDir = (File) AnrLocator.getReproScreenshotsCacheDir().getCurrentSpanDirectory();
            attachReproScreenshotsZip(anrIncident, context, reproScreenshotsDir);
        }

        private void attachReproScreenshotsZip(AnrIncident anrIncident, Context context, File sessionDir) {
            // A null session directory means there are no screenshots, so nothing is attached.
            if (sessionDir == null)
                return;

            // The lookup returns the zip path and a flag; a null path means nothing is attached.
            Pair<String, Boolean> reproScreenShotsZipPath = DiskHelper.getReproScreenshotsZipPath(context,
                    anrIncident.getIncidentId(),
                    anrIncident.getSavingDirOnDisk(context),
                    sessionDir);

            if (reproScreenShotsZipPath.getFirst() != null)
                attachZip(anrIncident, reproScreenShotsZipPath.getFirst(), reproScreenShotsZipPath.getSecond());
        }

        private void attachZip(AnrIncident anrIncident, String zipFile, Boolean keyExist) {
            // The zip is attached as visual user steps, and the flag from the zip-path lookup
            // becomes the shouldCompress argument.
            anrIncident.addAttachment(Uri.parse(zipFile), Attachment.Type.VISUAL_USER_STEPS, keyExist);
        }
    }
}
