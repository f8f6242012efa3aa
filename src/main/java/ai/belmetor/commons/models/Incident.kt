package ai.belmetor.commons.models

import android.content.Context
import java.io.File

/**
 * This interface represents an incident and holds all the data which should be shared between all
 * the different incident types, like a crash, ANR, fatal hang or termination.
 */
internal interface Incident {

    /**
     * The data of this incident which is common for all incident types.
     */
    val metadata: IncidentMetadata

    /**
     * The type of this incident.
     */
    val type: Type

    /**
     * This returns an identified directory to save this incident on disk. This way this incident
     * can be tracked.
     *
     * @param ctx The application context
     *
     * @return a File object representing the incidents directory
     */
    fun getSavingDirOnDisk(ctx: Context): File

    /**
     * Each possible type for an incident.
     */
    enum class Type {
        /**
         * Most constant names are used as display labels, so renaming one changes reported text.
         */
        FatalCrash,
        NonFatalCrash,
        /**
         * ANR is used for a foreground app, BG_ANR for any other app status.
         */
        ANR,
        BG_ANR,
        Termination,
        NDKCrash,
        FatalHang,
    }
}
