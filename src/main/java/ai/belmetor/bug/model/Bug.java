package ai.belmetor.bug.model;

import ai.belmetor.library.model.Attachment;
import ai.belmetor.library.model.State;

import java.util.List;
import java.util.concurrent.CopyOnWriteArrayList;

/**
 * A bug report: its id in bugs_table, its type ("bug", "feedback" or "ask a question"), its
 * attachments (null once dropped), the state captured with it and the consent actions to apply
 * before it is sent.
 */
public class Bug {

    /**
     * How far a saved report got on its way to the backend.
     */
    public enum BugState {
        READY_TO_BE_SENT,
        LOGS_READY_TO_BE_UPLOADED,
        ATTACHMENTS_READY_TO_BE_UPLOADED
    }

    private final String id;
    private String type;
    private String message;
    private State state;
    private List<Attachment> attachments = new CopyOnWriteArrayList<>();
    private List<String> actionTypes;
    private BugState bugState = BugState.READY_TO_BE_SENT;
    private String temporaryServerToken;
    private String connectionError;

    public Bug(String id, String type) {
        this.id = id;
        this.type = type;
    }

    public String getId() {
        return id;
    }

    public String getBugType() {
        return type;
    }

    public void setBugType(String type) {
        this.type = type;
    }

    public String getMessage() {
        return message;
    }

    public void setMessage(String message) {
        this.message = message;
    }

    public State getState() {
        return state;
    }

    public void setState(State state) {
        this.state = state;
    }

    public List<Attachment> getAttachments() {
        return attachments;
    }

    public void setAttachments(List<Attachment> attachments) {
        this.attachments = attachments;
    }

    /**
     * The consent actions (ActionType values) to apply before the report is sent.
     */
    public List<String> getActionTypes() {
        return actionTypes;
    }

    public void setActionTypes(List<String> actionTypes) {
        this.actionTypes = actionTypes;
    }

    public BugState getBugState() {
        return bugState;
    }

    public void setBugState(BugState bugState) {
        this.bugState = bugState;
    }

    /**
     * The backend's id for the report once POST /bugs took it; its logs and attachments go under it.
     */
    public String getTemporaryServerToken() {
        return temporaryServerToken;
    }

    public void setTemporaryServerToken(String temporaryServerToken) {
        this.temporaryServerToken = temporaryServerToken;
    }

    /**
     * Why the last attempt to send the report failed; null when none did.
     */
    public String getConnectionError() {
        return connectionError;
    }

    public void setConnectionError(String connectionError) {
        this.connectionError = connectionError;
    }
}
