/*
 * Abstract factory whose subclasses decide which concrete ContentTabFragment is built for content
 * type T.
 */
package sg.vallavio.laylio;

import sg.vallavio.config.Identifiable;

public abstract class ContentTabFragmentFactory<T extends Identifiable> {
	public abstract ContentTabFragment<T> createFragment();
}
