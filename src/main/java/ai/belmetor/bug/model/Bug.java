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

    private final String id;
    private String type;
    private String message;
    private State state;
    private List<Attachment> attachments = new CopyOnWriteArrayList<>();
    private List<String> actionTypes;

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
}
