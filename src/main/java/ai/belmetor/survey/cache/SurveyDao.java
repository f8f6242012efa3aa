/*
 * Static helpers over one SQLite table where each row holds a survey serialized by Survey.toJson,
 * plus columns copied from it for filtering. Every operation opens the database through
 * DatabaseManager, creating the table if needed, and closes it in a finally block. Writes upsert
 * by survey id. Reads select only the JSON column, ordered by id, and rebuild Survey objects from
 * it. The announced and shown columns therefore serve in filters but are never read back into a
 * Survey.
 */
package ai.belmetor.survey.cache;

import ai.belmetor.library.internal.storage.cache.db.DatabaseManager;
import ai.belmetor.library.internal.storage.cache.db.SQLiteDatabaseWrapper;
import ai.belmetor.library.util.BelmetorSDKLogger;
import ai.belmetor.survey.common.models.SyncStatus;
import ai.belmetor.survey.models.Survey;

import android.content.ContentValues;
import android.database.Cursor;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONException;

/**
 * The surveys table of the SDK's database: one row a survey, kept as JSON, with its sync state,
 * whether it is paused, and whether it was announced and shown. Runs on the surveys DB executor.
 */
final class SurveyDao {

    private static final String TABLE = "surveys_table";
    private static final String ID = "survey_id";
    private static final String JSON = "survey_json";
    private static final String STATE = "survey_state";
    private static final String PAUSED = "paused";
    private static final String ANNOUNCED = "announced";
    private static final String SHOWN = "shown";
    private static final String TAG = "BELMETOR-Surveys";

    private SurveyDao() {
    }

    private static SQLiteDatabaseWrapper open() {
        SQLiteDatabaseWrapper db = DatabaseManager.getInstance().openDatabase();
        // CREATE TABLE IF NOT EXISTS runs on every open, so the first call of any method creates
        // the table and later calls leave the existing one untouched.
        db.execSQL("CREATE TABLE IF NOT EXISTS " + TABLE + " (" + ID + " INTEGER PRIMARY KEY, "
                + JSON + " TEXT NOT NULL, " + STATE + " TEXT NOT NULL, " + PAUSED + " INTEGER NOT NULL DEFAULT 0, "
                + ANNOUNCED + " INTEGER NOT NULL DEFAULT 0, " + SHOWN + " INTEGER NOT NULL DEFAULT 0)");
        return db;
    }

    /**
     * The announced and shown columns are left out, so an update with these values keeps them, and
     * a new insert gets their defaults of 0.
     */
    private static ContentValues values(Survey survey) throws JSONException {
        ContentValues values = new ContentValues();
        values.put(ID, survey.getId());
        values.put(JSON, survey.toJson());
        values.put(STATE, survey.getSurveyState().name());
        values.put(PAUSED, survey.isPaused() ? 1 : 0);
        return values;
    }

    /**
     * A survey already stored keeps its row, announced and shown flags; its content is replaced.
     */
    static void insert(Survey survey) {
        SQLiteDatabaseWrapper db = open();
        try {
            ContentValues values = values(survey);
            // update returns the number of rows changed; 0 means no row has this id, so the row is
            // inserted instead, otherwise the existing row is rewritten in place.
            if (db.update(TABLE, values, ID + " = ?", new String[]{String.valueOf(survey.getId())}) == 0) {
                db.insert(TABLE, null, values);
            }
        } catch (JSONException e) {
            // A survey that cannot serialize is logged and not written; the caller gets no error.
            BelmetorSDKLogger.e(TAG, "Couldn't store survey " + survey.getId(), e);
        } finally {
            db.close();
        }
    }

    static void insertAll(List<Survey> surveys) {
        // Each survey goes through insert separately, so the database is opened and closed once
        // per survey.
        for (Survey survey : surveys) {
            insert(survey);
        }
    }

    static void update(Survey survey) {
        // Same upsert as insert, so updating a survey with no row creates one.
        insert(survey);
    }

    static void updateAll(List<Survey> surveys) {
        insertAll(surveys);
    }

    static void updateState(Survey survey, boolean announced, boolean shown) {
        SQLiteDatabaseWrapper db = open();
        try {
            ContentValues values = new ContentValues();
            values.put(ANNOUNCED, announced ? 1 : 0);
            values.put(SHOWN, shown ? 1 : 0);
            // Only the two flag columns change; an id with no row matches nothing, and nothing is
            // written.
            db.update(TABLE, values, ID + " = ?", new String[]{String.valueOf(survey.getId())});
        } finally {
            db.close();
        }
    }

    static List<Survey> getAll() {
        return query(null, null);
    }

    /**
     * Not paused and not shown yet.
     */
    static List<Survey> getPending() {
        // Paused and shown are integer columns holding 0 for false, as values and updateState
        // write them.
        return query(PAUSED + " = 0 AND " + SHOWN + " = 0", null);
    }

    static List<Survey> getActive() {
        return query(PAUSED + " = 0", null);
    }

    static List<Survey> getReadyToSend() {
        // Matches the stored state name against SyncStatus.READY_TO_SEND.name(), the same form
        // values writes with getSurveyState().name().
        return query(STATE + " = ?", new String[]{SyncStatus.READY_TO_SEND.name()});
    }

    static Survey getById(long id) {
        List<Survey> surveys = query(ID + " = ?", new String[]{String.valueOf(id)});
        // The id is the primary key, so the list holds at most one survey; null when none is
        // stored or its JSON failed to parse.
        return surveys.isEmpty() ? null : surveys.get(0);
    }

    static void deleteById(long id) {
        SQLiteDatabaseWrapper db = open();
        try {
            db.delete(TABLE, ID + " = ?", new String[]{String.valueOf(id)});
        } finally {
            db.close();
        }
    }

    static void delete(Survey survey) {
        deleteById(survey.getId());
    }

    /**
     * Drops a survey the server no longer serves, unless the user's answers wait to be sent.
     */
    static void remove(Survey survey) {
        SQLiteDatabaseWrapper db = open();
        try {
            // The state condition keeps a row whose state is READY_TO_SEND; deleteById removes a
            // row whatever its state.
            db.delete(TABLE, ID + " = ? AND " + STATE + " != ?",
                    new String[]{String.valueOf(survey.getId()), SyncStatus.READY_TO_SEND.name()});
        } finally {
            db.close();
        }
    }

    private static List<Survey> query(String selection, String[] args) {
        List<Survey> surveys = new ArrayList<>();
        SQLiteDatabaseWrapper db = open();
        // Only the JSON column is fetched, rows come in ascending id order, and the
        // try-with-resources closes the cursor before finally closes the database.
        try (Cursor cursor = db.query(TABLE, new String[]{JSON}, selection, args, null, null, ID)) {
            while (cursor.moveToNext()) {
                Survey survey = new Survey();
                try {
                    // A row whose JSON fails to parse is logged and left out, so callers can get
                    // fewer surveys than there are rows.
                    survey.fromJson(cursor.getString(0));
                    surveys.add(survey);
                } catch (JSONException e) {
                    BelmetorSDKLogger.e(TAG, "Couldn't read a stored survey", e);
                }
            }
        } finally {
            db.close();
        }
        return surveys;
    }
}
