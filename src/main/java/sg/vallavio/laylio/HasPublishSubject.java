package sg.vallavio.laylio;

import rx.subjects.PublishSubject;

/**
 * Implementers expose a PublishSubject of T. Subscribers only see values emitted after they
 * subscribe.
 */
public interface HasPublishSubject<T> {
	PublishSubject<T> getPublishSubject();
}
