package ai.belmetor.library.core.eventbus;

import io.reactivex.rxjava3.disposables.Disposable;
import io.reactivex.rxjava3.functions.Consumer;
import io.reactivex.rxjava3.subjects.PublishSubject;

/**
 * An Rx bus: subscribers get the events posted after they subscribed.
 */
public class EventBus<T> {

    private final PublishSubject<T> subject = PublishSubject.create();

    public void post(T event) {
        subject.onNext(event);
    }

    public Disposable subscribe(Consumer<? super T> consumer) {
        return subject.subscribe(consumer);
    }
}
