/*
 * Validates the add-comment form and posts the comment through the timeline repository. addComment
 * reads the form through the base presenter's view reference and returns if that reference gives
 * null. It checks both fields, disables submit, shows progress and then sends a NewComment. Each
 * repository callback posts its view work to the main thread and reads the view again there, doing
 * nothing if it is gone by then.
 */
package ai.belmetor.featuresrequest.ui.addcomment;

import ai.belmetor.featuresrequest.R;
import ai.belmetor.featuresrequest.models.NewComment;
import ai.belmetor.featuresrequest.network.timelinerepository.TimelineCallback;
import ai.belmetor.featuresrequest.network.timelinerepository.TimelineRepository;
import ai.belmetor.library.Belmetor;
import ai.belmetor.library.core.InstabugCore;
import ai.belmetor.library.core.ui.BaseContract;
import ai.belmetor.library.core.ui.BasePresenter;
import ai.belmetor.library.user.UserDataProvider;
import ai.belmetor.library.util.LocaleUtils;
import ai.belmetor.library.util.threading.PoolProvider;

import android.content.Context;

/**
 * Sends the add-comment form's comment on a feature's timeline: the form's title is the commenter's
 * name, its description the comment; the email is the identified user's.
 */
public class AddCommentPresenter extends BasePresenter<AddCommentView> implements BaseContract.Presenter<AddCommentView> {

    private final long featureId;

    public AddCommentPresenter(AddCommentView view, long featureId) {
        super(view);
        this.featureId = featureId;
    }

    /**
     * An empty name or comment is refused with an error on its field; otherwise the comment is
     * sent, and once stored the form is cleared and closed.
     */
    public void addComment() {
        AddCommentView form = view.get();
        if (form == null) {
            return;
        }
        // Trimming turns a name of only spaces, such as "   ", into "", which is then refused like
        // an empty one.
        String name = form.getTitle() == null ? "" : form.getTitle().trim();
        String body = form.getDescription() == null ? "" : form.getDescription().trim();
        // Both checks run before the return, so an empty name and an empty comment each show their
        // error at the same time.
        if (name.isEmpty()) {
            form.showTitleError(localized(R.string.feature_request_comment_name_required));
        }
        if (body.isEmpty()) {
            form.showDescriptionError(localized(R.string.feature_request_comment_required));
        }
        if (name.isEmpty() || body.isEmpty()) {
            return;
        }
        // Disabling submit before the request stops a second tap from sending a duplicate comment
        // while this one is out; only the error path turns it back on, through resetForm.
        form.setSubmitEnabled(false);
        form.showProgress();
        // The email comes from the identified user, not from the form.
        NewComment comment = new NewComment(featureId, body, name, UserDataProvider.getUserEmail());
        TimelineRepository.getInstance().addComment(comment, new TimelineCallback() {
            @Override
            public void onSuccess(Object response) {
                // The view work touches widgets, so it is posted to the main thread.
                PoolProvider.postMainThreadTask(() -> {
                    AddCommentView current = view.get();
                    if (current != null) {
                        current.hideProgress();
                        // The fields are cleared before finishActivity pops the form.
                        current.clearFields();
                        current.finishActivity();
                    }
                });
            }

            @Override
            public void onError(Throwable e) {
                PoolProvider.postMainThreadTask(() -> {
                    AddCommentView current = view.get();
                    if (current != null) {
                        current.resetForm();
                        current.showDescriptionError(localized(R.string.feature_request_str_add_comment_error));
                    }
                });
            }
        });
    }

    /**
     * With no application context this returns an empty string, so the field error is shown with
     * no text.
     */
    private static String localized(int resourceId) {
        Context context = Belmetor.getApplicationContext();
        return context == null ? "" : LocaleUtils.getLocaleStringResource(InstabugCore.getLocale(context), resourceId, context);
    }
}
