/*
 * Holds a title and body for one disclaimer row; Serializable so it can travel in a fragment
 * Bundle. The clickable flag is false by default; the list then underlines the title and forwards
 * taps instead of showing the body.
 */
package ai.belmetor.bug.view.disclaimer;

import java.io.Serializable;

public class Disclaimer implements Serializable {
    private String title;
    private String body;
    private boolean clickable = false;

    public Disclaimer(String title, String body) {
        this.title = title;
        this.body = body;
    }

    public String getTitle() {
        return title;
    }

    public String getBody() {
        return body;
    }

    public Disclaimer setTitle(String title) {
        this.title = title;
        return this;
    }

    public Disclaimer setClickable(boolean clickable) {
        this.clickable = clickable;
        return this;
    }

    public boolean isClickable() {
        return clickable;
    }
}
