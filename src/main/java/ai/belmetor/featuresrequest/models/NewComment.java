/*
 * Holds one comment to post on a feature; the feature id goes into the endpoint path, and the
 * body, name and email become request parameters, all fixed once in the constructor.
 */
package ai.belmetor.featuresrequest.models;

/**
 * A comment the user adds to a feature's timeline.
 */
public class NewComment {

    private final long featureId;
    private final String body;
    private final String name;
    private final String email;

    public NewComment(long featureId, String body, String name, String email) {
        this.featureId = featureId;
        this.body = body;
        this.name = name;
        this.email = email;
    }

    public long getFeatureId() {
        return featureId;
    }

    public String getBody() {
        return body;
    }

    public String getName() {
        return name;
    }

    public String getEmail() {
        return email;
    }
}
