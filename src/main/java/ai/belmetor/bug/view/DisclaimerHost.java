package ai.belmetor.bug.view;

/**
 * The activity that shows the disclaimer list: the list takes over its toolbar title while shown
 * and gives the previous one back when it goes. The host also implements
 * DisclaimerFragment.Callbacks to open a tapped disclaimer.
 */
public interface DisclaimerHost {

    CharSequence getToolbarTitle();

    void setToolbarTitle(String title);
}
