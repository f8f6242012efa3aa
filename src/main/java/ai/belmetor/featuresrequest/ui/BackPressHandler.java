package ai.belmetor.featuresrequest.ui;

//To handle back press before current fragment closes
public interface BackPressHandler {
    /**
     * @return true if the current fragment consumed the back press,
     * false to let the activity handle it.
     */
    public boolean handleBackPress();
}
