/*
 * Presenter for the new-feature-request form: it prefills the stored email and name, checks the
 * title, builds a payload and sends it through the service, then closes the screen or shows an
 * error. Stored values are read on an IO thread, and every view update is posted to the main
 * thread after checking the view for null. The submission setting decides whether typed contact
 * details are saved and sent, or replaced by empty strings in the payload.
 */
package ai.belmetor.featuresrequest.ui.newfeature;

import ai.belmetor.featuresrequest.R;
import ai.belmetor.featuresrequest.models.FeatureRequestPayload;
import ai.belmetor.featuresrequest.network.service.FeaturesRequestService;
import ai.belmetor.featuresrequest.settings.FeaturesRequestSettings;
import ai.belmetor.library.Belmetor;
import ai.belmetor.library.core.InstabugCore;
import ai.belmetor.library.core.ui.BaseContract;
import ai.belmetor.library.core.ui.BasePresenter;
import ai.belmetor.library.networkv2.request.Request;
import ai.belmetor.library.user.UserDataProvider;
import ai.belmetor.library.util.BelmetorSDKLogger;
import ai.belmetor.library.util.threading.PoolProvider;

import java.lang.ref.Reference;

public class FeatureRequestPresenter extends BasePresenter implements BaseContract.Presenter {

    private FeatureRequestView view;
    /**
     * Written on the IO thread by loadEnteredInfo and read by getCachedEmail, so it is volatile to
     * make that write visible to other threads; it stays null until the load finishes.
     */
    private volatile String cachedEmail = null;

    private final FeaturesRequestSettings settings = FeaturesRequestSettings.getInstance();

    public FeatureRequestPresenter(FeatureRequestView view) {
        super(view);

        // The view reference held by the base presenter
        Reference reference = super.view;
        // Reference.get may return null, so this.view can stay null, which is why every later use
        // checks it first.
        if (reference != null) {
            this.view = (FeatureRequestView) reference.get();
        }

        // When submission is off, stored contact info is never loaded and the form only shows its
        // email and feature fields.
        if (settings.isAllowFeatureSubmission()) {
            loadEnteredInfoAsync();
        } else {
            showInitialState();
        }
    }

    private void loadEnteredInfoAsync() {
        PoolProvider.postIOTask(() -> loadEnteredInfo());
    }

    private String getUserEmailOrEmpty() {
        if (settings.isAllowFeatureSubmission()) {
            return UserDataProvider.getUserEmail();
        } else {
            return "";
        }
    }

    private String getUserNameOrEmpty() {
        if (settings.isAllowFeatureSubmission()) {
            return UserDataProvider.getUserName();
        } else {
            return "";
        }
    }

    private void showInitialState() {
        if (view != null) {
            view.showEmailField();
            view.showFeatureFields();
        }
    }

    private boolean isEmailRequirementMet() {
        // True when comments are allowed, or when a view exists with a non-empty email; false only
        // when comments are off and the email is missing or empty.
        return !(!settings.isAllowComments() && (view == null || view.getEmail().isEmpty()));
    }

    private void loadEnteredInfo() {
        final String email = InstabugCore.getEnteredEmail();
        cachedEmail = email;
        // Both values are captured as finals on the IO thread before hopping to the main thread,
        // so the UI step never reads storage itself.
        final String userName = getEnteredUsername();
        PoolProvider.postMainThreadTask(() -> showEnteredInfo(email, userName));
    }

    public String getCachedEmail() {
        // Falls back to reading storage directly when called before the async load has stored a
        // value.
        if (cachedEmail != null) {
            return cachedEmail;
        } else {
            return InstabugCore.getEnteredEmail();
        }
    }

    public String getEnteredUsername() {
        return InstabugCore.getEnteredUsername();
    }

    private void showEnteredInfo(String email, String userName) {
        if (view != null) {
            // A null value leaves that field as it is rather than clearing it.
            if (email != null) {
                view.setEmail(email);
            }

            if (userName != null) {
                view.setUsername(userName);
            }
        }
    }

    public void applySettingsValue() {
        if (view != null) {
            view.setCommentsEnabled(FeaturesRequestSettings.getInstance().isAllowComments());
        }
    }

    public void submitFeatureRequest() {
        if (view == null) {
            return;
        }
        // A null title blocks submission: the form shows the title's error instead.
        if (view.getTitle() == null) {
            view.showTitleError(R.string.feature_request_title_required);
            return;
        }

        // Sends at once when submission is off or the email requirement is not met; otherwise it
        // sends only if a feature is selected and silently does nothing if none is.
        if (!settings.isAllowFeatureSubmission() || !isEmailRequirementMet()) {
            sendFeatureRequest();
        } else if (view.getSelectedFeature() != null) {
            sendFeatureRequest();
        }
    }

    private void sendFeatureRequest() {
        if (view == null) {
            return;
        }

        if (settings.isAllowFeatureSubmission()) {
            // Saved only when submission is on, matching the empty contact fields the payload
            // carries when it is off.
            InstabugCore.setEnteredEmail(view.getEmail());
            InstabugCore.setEnteredUsername(view.getUsername());
        }
        view.showLoading();

        FeatureRequestPayload payload = new FeatureRequestPayload(getUserNameOrEmpty(),
                getUserEmailOrEmpty(),
                InstabugCore.getPushNotificationToken());
        payload.setTitle(view.getTitle() != null ? view.getTitle() : "");
        payload.setDescription(view.getDescription());

        // Without an application context nothing is sent and no callback runs.
        if (Belmetor.getApplicationContext() != null) {
            // Success closes the screen, while failure and going offline both end in the same
            // add-feature error, each routed to the main thread before touching the view.
            FeaturesRequestService.getInstance().send(payload, new Request.Callbacks<Boolean, Throwable>() {
                @Override
                public void onSucceeded(Boolean aBoolean) {
                    handleSuccess(aBoolean);
                }

                @Override
                public void onFailed(Throwable throwable) {
                    handleFailure(payload, throwable);

                }

                @Override
                public void onDisconnected() {
                    BelmetorSDKLogger.e("BELMETOR-FR", "Something went wrong while sending featureRequest: " + payload + " Device is offline");

                    showErrorOnMainThread();
                }
            });
        }
    }

    private void handleSuccess(Boolean aBoolean) {
        BelmetorSDKLogger.d("BELMETOR-FR", "featureRequest synced successfully");
        PoolProvider.postMainThreadTask(new Runnable() {
            @Override
            public void run() {
                // The view may be gone by the time the response arrives.
                if (view == null) {
                    return;
                }
                view.hideLoading();
                view.finishActivity();
            }
        });
    }

    private void handleFailure(FeatureRequestPayload payload, Throwable throwable) {
        BelmetorSDKLogger.e("BELMETOR-FR", "Something went wrong while sending featureRequest: " + payload, throwable);
        showErrorOnMainThread();
    }

    private void showErrorOnMainThread() {
        PoolProvider.postMainThreadTask(() -> showAddFeatureError());
    }

    private void showAddFeatureError() {
        if (view == null) {
            return;
        }
        view.hideLoading();
        // Loading is hidden first so the spinner started in sendFeatureRequest does not stay over
        // the error.
        view.showError(R.string.feature_request_str_add_feature_error);
    }
}
