package ai.belmetor.bug.model;

import ai.belmetor.bug.userConsent.ActionType;
import ai.belmetor.library.model.Attachment;
import ai.belmetor.library.model.State;

import java.util.List;
import java.util.concurrent.CopyOnWriteArrayList;

/**
 * A bug report: its id in bugs_table, its type ("bug", "feedback" or "ask a question"), its
 * attachments, the state captured with it and the consent actions to apply before it is sent.
 */
public class Bug {

    private final String id;
    private String type;
    private String message;
    private State state;
    private final List<Attachment> attachments = new CopyOnWriteArrayList<>();
    private List<ActionType> actionTypes;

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

    public List<ActionType> getActionTypes() {
        return actionTypes;
    }

    public void setActionTypes(List<ActionType> actionTypes) {
        this.actionTypes = actionTypes;
    }
}
