/*
 * Fetches the report categories for the device's current locale from the server and keeps them,
 * with the fetch time and locale, in bug report settings. start fetches only when the locale has
 * changed or the time check reports enough time since the last fetch. When it does, it queues a
 * task on the "CORE" queue, which hands the request to the shared debouncer. A successful response
 * records the time and locale and then stores either the body or null. invalidateCategories clears
 * the fetch time and the debouncer state so the next start is not held back by them.
 */
package ai.belmetor.bug.view.actionList.service;

import ai.belmetor.bug.di.ServiceLocator;
import ai.belmetor.bug.settings.BugReportSettings;
import ai.belmetor.library.InstabugNetworkJob;
import ai.belmetor.library.Belmetor;
import ai.belmetor.library.networkv2.NetworkManager;
import ai.belmetor.library.networkv2.RequestResponse;
import ai.belmetor.library.networkv2.request.Request;
import ai.belmetor.library.networkv2.request.RequestParameter;
import ai.belmetor.library.util.LocaleUtils;
import ai.belmetor.library.util.BelmetorSDKLogger;
import ai.belmetor.library.util.TaskDebouncer;
import ai.belmetor.library.util.TimeUtils;

import android.content.Context;

import org.json.JSONArray;
import org.json.JSONException;

public class ReportCategoriesJob extends InstabugNetworkJob {

    /**
     * Both collaborators come from ServiceLocator once, in the private constructor, and are shared
     * by every call on the single instance.
     */
    private final NetworkManager networkManager;
    private final TaskDebouncer debouncer;

    private static ReportCategoriesJob instance;

    private ReportCategoriesJob() {
        networkManager = ServiceLocator.getNetworkManager();
        debouncer = ServiceLocator.getTaskDebouncer();
    }

    /**
     * Synchronized so that concurrent first calls cannot create two instances, each with its own
     * debouncer.
     */
    public synchronized static ReportCategoriesJob getInstance() {
        if (instance == null) {
            instance = new ReportCategoriesJob();
        }
        return instance;
    }

    private static void writeCategories(String categories) {
        BugReportSettings.getInstance()
                .setReportCategories(categories);
    }

    /**
     * invalidateCategories writes zero here; the success callback writes the current wall-clock
     * time in milliseconds.
     */
    static void setLastFetchTime(long time) {
        BugReportSettings.getInstance()
                .setLastReportCategoriesFetchTime(time);
    }

    public static long getLastFetchTime() {
        return BugReportSettings.getInstance().getLastReportCategoriesFetchTime();
    }

    /**
     * Both steps are needed: the zero time affects shouldFetchCategories, while resetLastRun
     * affects the debouncer, which is a separate gate on requestCategories.
     */
    public void invalidateCategories() {
        setLastFetchTime(0L);
        debouncer.resetLastRun();
    }

    @Override
    public void start() {
        // Resolved once and captured by the lambda, so the queued request uses the same locale
        // that passed the check.
        String currentLocale = getCurrentLocale();

        if (shouldFetchCategories(currentLocale)) {
            enqueueJob("CORE", () -> ReportCategoriesJob.this.debounceRequest(currentLocale));
        }
    }

    /**
     * Returns null when no application context exists; then only the time rule can start a fetch,
     * and requestCategories skips the network call.
     */
    private static String getCurrentLocale() {
        String locale = null;
        Context context = ai.belmetor.library.Belmetor.getApplicationContext();
        if (context != null) {
            locale = LocaleUtils.getCurrentLocaleResolved(context);
        }

        return locale;
    }

    /**
     * Example: last locale "en" and current "fr" gives true whatever the time; a null current
     * locale leaves only the time check; a null stored locale with a non-null current one gives
     * true.
     */
    private static boolean shouldFetchCategories(String currentLocale) {
        String lastLocale = ServiceLocator.getLocaleStore().getLastLocale();

        // refetch when the locale changed or a day (in milliseconds) has passed since the last fetch
        return (currentLocale != null && !currentLocale.equals(lastLocale))
                || TimeUtils.hasXHoursPassed(getLastFetchTime(), 86400000L);
    }

    private void debounceRequest(String currentLocale) {
        debouncer.debounce(() -> requestCategories(currentLocale));
    }

    /**
     * Exceptions from building or sending the request are logged and not rethrown, so the
     * debounced task never fails.
     */
    private void requestCategories(String locale) {
        Context appContext = ai.belmetor.library.Belmetor.getApplicationContext();
        if (appContext != null && locale != null) {
            try {
                sendCategoriesRequest(locale);
            } catch (Exception e) {
                BelmetorSDKLogger.e("BELMETOR-BR", "Error occurred while getting report categories", e);
            }

        } else {
            BelmetorSDKLogger.d("BELMETOR-BR", "Context was null while getting report categories");
        }
    }

    /**
     * Sends a GET to /application_categories with the locale as the "locale" parameter.
     */
    private void sendCategoriesRequest(String locale) {
        BelmetorSDKLogger.d("BELMETOR-BR", "Getting report categories for this application");

        Request request = new Request.Builder()
                .endpoint("/application_categories")
                .method("GET")
                .addParameter(new RequestParameter<>("locale", locale))
                .hasUuid(false)
                .build();

        networkManager.doRequest(
                "CORE",
                1,
                request,
                new Request.Callbacks<RequestResponse, Throwable>() {
                    @Override
                    public void onSucceeded(RequestResponse response) {
                        BelmetorSDKLogger.d("BELMETOR-BR", "getReportCategories request Succeeded, Response code: " + response.getResponseCode()
                        );
                        BelmetorSDKLogger.v("BELMETOR-BR", "getReportCategories request Succeeded, Response body: " + response.getResponseBody()
                        );

                        // Time and locale are saved before the body is parsed, so a body that is
                        // not valid JSON still counts as a fetch and no refetch happens until the
                        // time passes or the locale changes.
                        setLastFetchTime(System.currentTimeMillis());

                        ServiceLocator
                                .getLocaleStore()
                                .setLastLocale(locale);

                        String responseBody = (String) response.getResponseBody();
                        if (responseBody != null) {
                            //check if the array is really empty or not
                            try {
                                // For example, "[]" stores null and clears earlier categories; a
                                // non-empty array is stored as the raw response string; invalid
                                // JSON leaves the stored categories as they were.
                                if (new JSONArray(responseBody).length() == 0) {
                                    storeCategories(null);
                                } else {
                                    storeCategories(responseBody);
                                }
                            } catch (JSONException e) {
                                e.printStackTrace();
                            }
                        }
                    }

                    @Override
                    public void onFailed(Throwable error) {
                        // Nothing is saved on failure, so the fetch time and locale stay the same
                        // and a later start can try again.
                        BelmetorSDKLogger.e("BELMETOR-BR", "getReportCategories request got error", error);
                    }
                });
    }

    static void storeCategories(String categoriesString) {
        writeCategories(categoriesString);
    }
}
