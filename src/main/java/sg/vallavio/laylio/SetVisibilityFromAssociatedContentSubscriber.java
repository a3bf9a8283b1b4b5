/*
 * Hides the given view when no list in an emitted map holds ids, and shows it otherwise. For
 * example, {a: [], b: ["x"]} shows it, while {a: []} or a map with no entries hides it.
 */
package sg.vallavio.laylio;

import android.view.View;

import java.util.Collection;
import java.util.List;
import java.util.Map;

public class SetVisibilityFromAssociatedContentSubscriber extends CrashlyticsLoggingSubscriber<Map<String, List<String>>>{
    private View view;

    public SetVisibilityFromAssociatedContentSubscriber(final View view) {
        this.view = view;
    }

    @Override
    public void onNext(Map<String, List<String>> associatedIds) {
        if (!hasContent(associatedIds.values())) {
            view.setVisibility(View.GONE);
        } else {
            view.setVisibility(View.VISIBLE);
        }
    }

    /**
     * Returns true at the first non-empty list.
     */
    private boolean hasContent(final Collection<List<String>> associatedIds) {
        for (final List<String> ids: associatedIds) {
            if (!ids.isEmpty()) {
                return true;
            }
        }

        return false;
    }
}
