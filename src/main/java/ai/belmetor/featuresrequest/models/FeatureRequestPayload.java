package ai.belmetor.featuresrequest.models;

/**
 * A new feature request as the user submits it, with who sent it and the device's push token.
 */
public class FeatureRequestPayload {

    /**
     * A feature's state on the board, as the server names it.
     */
    public enum FeatureStatus {
        Open, Completed, InProgress, MaybeLater, Planned
    }

    private final String name;
    private final String email;
    private final String token;
    private String title;
    private String description;

    public FeatureRequestPayload(String name, String email, String token) {
        this.name = name;
        this.email = email;
        this.token = token;
    }

    public String getName() {
        return name;
    }

    public String getEmail() {
        return email;
    }

    public String getToken() {
        return token;
    }

    public String getTitle() {
        return title;
    }

    public void setTitle(String title) {
        this.title = title;
    }

    public String getDescription() {
        return description;
    }

    public void setDescription(String description) {
        this.description = description;
    }

    @Override
    public String toString() {
        return "FeatureRequestPayload{title='" + title + "', description='" + description + "'}";
    }
}
