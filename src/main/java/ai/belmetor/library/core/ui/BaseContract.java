package ai.belmetor.library.core.ui;

/**
 * The two sides of a screen: the view shows what its presenter hands it.
 */
public interface BaseContract {

    interface View<P> {
    }

    interface Presenter<V> {
    }
}
