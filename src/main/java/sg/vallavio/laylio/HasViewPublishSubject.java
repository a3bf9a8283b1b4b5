/*
 * A contract for types that expose a PublishSubject of View events.
 */
package sg.vallavio.laylio;

import android.view.View;

import rx.subjects.PublishSubject;

public interface HasViewPublishSubject {
	PublishSubject<View> getViewPublishSubject();
}
