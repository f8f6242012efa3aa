/*
 * Wraps SurveyDao so that every database access runs on the surveys executor from PoolProvider.
 * Writes (save, update, reset, delete, remove) are queued with execute and return at once, so the
 * row may not have changed yet when the method returns. Reads use executeAndGet and hand the
 * result back to the caller. The list readers turn a null result into a new empty ArrayList,
 * hasSurvey turns null into false, and getSurveyById passes null through unchanged.
 */
package ai.belmetor.survey.cache;

import ai.belmetor.library.apichecker.ReturnableRunnable;
import ai.belmetor.library.util.threading.PoolProvider;
import ai.belmetor.survey.models.Survey;

import java.util.ArrayList;
import java.util.List;

public abstract class SurveyCache {

    public static void saveSurvey(final Survey survey) {
        // The survey object itself is captured, not a copy, so the insert writes its state as of
        // when the task runs.
        PoolProvider.getSurveysDBExecutor().execute(new Runnable() {
            @Override
            public void run() {
                SurveyDao.insert(survey);
            }
        });
    }

    public static List<Survey> getAllSurveys() {
        List<Survey> allSurveys =
                PoolProvider.getSurveysDBExecutor().executeAndGet(new ReturnableRunnable<List<Survey>>() {
                    @Override
                    public List<Survey> run() {
                        return SurveyDao.getAll();
                    }
                });
        // A null from the DAO or from executeAndGet becomes a fresh empty list, so callers can
        // iterate without a null check. The same rule holds for the other list readers below.
        return allSurveys != null ? allSurveys : new ArrayList<Survey>();
    }

    public static List<Survey> getPendingSurveys() {
        List<Survey> pendingSurveys =
                PoolProvider.getSurveysDBExecutor().executeAndGet(new ReturnableRunnable<List<Survey>>() {
                    @Override
                    public List<Survey> run() {
                        return SurveyDao.getPending();
                    }
                });
        return pendingSurveys != null ? pendingSurveys : new ArrayList<Survey>();
    }

    public static List<Survey> getActiveSurveys() {
        List<Survey> activeSurveys =
                PoolProvider.getSurveysDBExecutor().executeAndGet(new ReturnableRunnable<List<Survey>>() {
                    @Override
                    public List<Survey> run() {
                        return SurveyDao.getActive();
                    }
                });

        return activeSurveys != null ? activeSurveys : new ArrayList<Survey>();
    }

    public static List<Survey> getReadyToSendSurveys() {
        List<Survey> readyToSend =
                PoolProvider.getSurveysDBExecutor().executeAndGet(new ReturnableRunnable<List<Survey>>() {
                    @Override
                    public List<Survey> run() {
                        return SurveyDao.getReadyToSend();
                    }
                });
        return readyToSend != null ? readyToSend : new ArrayList<Survey>();
    }

    public static void updateSurveys(final List<Survey> surveys) {
        PoolProvider.getSurveysDBExecutor().execute(new Runnable() {
            @Override
            public void run() {
                SurveyDao.updateAll(surveys);
            }
        });
    }

    public static void updateSurvey(final Survey survey) {
        PoolProvider.getSurveysDBExecutor().execute(new Runnable() {
            @Override
            public void run() {
                SurveyDao.update(survey);
            }
        });
    }

    public static void updateSurveyState(final Survey survey, final boolean announced, final boolean shown) {
        PoolProvider.getSurveysDBExecutor().execute(new Runnable() {
            @Override
            public void run() {
                SurveyDao.updateState(survey, announced, shown);
            }
        });

    }

    public static Survey getSurveyById(final long id) {
        // Unlike the list readers, this returns null when no survey has this id or the read yields
        // nothing.
        return PoolProvider.getSurveysDBExecutor().executeAndGet(new ReturnableRunnable<Survey>() {
            @Override
            public Survey run() {
                return SurveyDao.getById(id);
            }
        });
    }

    public static boolean hasSurvey(final long id) {
        Boolean result = PoolProvider.getSurveysDBExecutor().executeAndGet(new ReturnableRunnable<Boolean>() {
            @Override
            public Boolean run() {
                return SurveyDao.getById(id) != null;
            }
        });
        // Unboxing a null Boolean would throw, so a missing result counts as no survey.
        return result != null ? result : false;
    }

    // clears user interactions and answers, then saves the surveys again
    public static void resetSurveys(List<Survey> surveys) {
        // The resets change the caller's objects right away on the calling thread, before the
        // insert is queued, so the in-memory surveys are cleared even if the later write fails. A
        // null list throws NullPointerException here.
        for (Survey s : surveys) {
            s.resetUserInteractions();
            s.resetUserAnswers();
        }
        saveSurveys(surveys);
    }

    public static void saveSurveys(final List<Survey> surveys) {
        PoolProvider.getSurveysDBExecutor().execute(new Runnable() {
            @Override
            public void run() {
                SurveyDao.insertAll(surveys);
            }
        });
    }

    public static void deleteSurveyById(final long surveyId) {
        PoolProvider.getSurveysDBExecutor().execute(new Runnable() {
            @Override
            public void run() {
                SurveyDao.deleteById(surveyId);
            }
        });
    }

    public static void removeSurvey(final Survey survey) {
        // removeSurvey, deleteSurvey and deleteSurveyById each reach a different SurveyDao method,
        // and their exact effect is decided there.
        PoolProvider.getSurveysDBExecutor().execute(() -> removeSurveyFromDb(survey));
    }

    private static void removeSurveyFromDb(Survey survey) {
        SurveyDao.remove(survey);
    }

    public static void deleteSurvey(final Survey survey) {
        PoolProvider.getSurveysDBExecutor().execute(new Runnable() {
            @Override
            public void run() {
                SurveyDao.delete(survey);
            }

        });
    }
}
