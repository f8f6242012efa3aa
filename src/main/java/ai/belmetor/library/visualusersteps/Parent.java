/*
 * Keeps one screen's record of user steps: an ordered deque of steps that addStep appends to and
 * removeFirst or removeLast trims from either end, plus the screen's name, type and optional
 * screenshot. addStep also raises a flag once any activity, fragment or compose resume step
 * arrives, which callers can later read or reset. The capture and secured flags are volatile, so a
 * write from one thread is seen by others.
 */
package ai.belmetor.library.visualusersteps;

import java.util.Deque;
import java.util.concurrent.LinkedBlockingDeque;

public class Parent {

    private String id;
    private String screenName;
    private Deque<VisualUserStep> steps;
    private Screenshot screenshot;
    private String type;
    private volatile boolean isCapturingScreenShot = false;
    private boolean hasOnResumeStep;
    private volatile boolean isScreenSecured = false;
    private boolean isManuallyInvoked = false;

    Parent(String id, String screenName, String type) {
        this.id = id;
        this.screenName = screenName;
        // A LinkedBlockingDeque is thread-safe and, built with no capacity, holds up to
        // Integer.MAX_VALUE steps.
        steps = new LinkedBlockingDeque<VisualUserStep>();
        this.type = type;
    }

    void addStep(VisualUserStep step) {
        steps.add(step);

        // Remember whether this screen has seen a resume step
        if (step.getStepType() != null &&
                (step.getStepType().equals("ACTIVITY_RESUMED") || step.getStepType().equals("FRAGMENT_RESUMED") || step.getStepType().equals("COMPOSE_RESUMED")))
            hasOnResumeStep = true;
    }

    public String getId() {
        return id;
    }

    VisualUserStep getLastStep() {
        // Returns the newest step, or null when no step has been recorded.
        if (steps != null && steps.size() > 0)
            return steps.peekLast();
        else
            return null;
    }

    public String getScreenName() {
        return screenName;
    }

    public Screenshot getScreenshot() {
        return screenshot;
    }

    /**
     * Hands out the live deque, so changes made by callers alter this screen's steps.
     */
    Deque<VisualUserStep> getSteps() {
        return steps;
    }

    int getStepsCount() {
        return steps.size();
    }

    public String getType() {
        return type;
    }

    boolean hasOnResumeStep() {
        return hasOnResumeStep;
    }

    public boolean isCapturingScreenShot() {
        return isCapturingScreenShot;
    }

    public boolean isManuallyInvoked() {
        return isManuallyInvoked;
    }

    public boolean isScreenSecured() {
        return isScreenSecured;
    }

    void removeFirst() {
        // Drops the oldest step and leaves an empty deque unchanged; the resume flag stays set
        // even if the removed step was the resume step.
        if (!steps.isEmpty())
            steps.pollFirst();

    }

    void removeLast() {
        if (!steps.isEmpty())
            steps.pollLast();
    }

    public void setCapturingScreenShot(boolean capturingScreenShot) {
        isCapturingScreenShot = capturingScreenShot;
    }

    public void setHasOnResumeStep(boolean hasOnResumeStep) {
        this.hasOnResumeStep = hasOnResumeStep;
    }

    /**
     * Only ever sets the flag to true, and no method clears it.
     */
    public void setManuallyInvoked() {
        isManuallyInvoked = true;
    }

    public void setScreenName(String screenName) {
        this.screenName = screenName;
    }

    public void setScreenSecured(boolean screenSecured) {
        isScreenSecured = screenSecured;
    }

    public void setScreenshot(Screenshot screenshot) {
        this.screenshot = screenshot;
    }

    public void setType(String type) {
        this.type = type;
    }

    public static class Screenshot {
        private String fileName;
        private String filePath;

        public String getFilePath() {
            return filePath;
        }

        public void setFileName(String fileName) {
            this.fileName = fileName;
        }

        public void setFilePath(String filePath) {
            this.filePath = filePath;
        }

        public String getFileName() {
            return fileName;
        }

        /**
         * Only the path is set here, so the file name stays null until setFileName is called.
         */
        public Screenshot(String filePath) {
            this.filePath = filePath;
        }
    }
}
