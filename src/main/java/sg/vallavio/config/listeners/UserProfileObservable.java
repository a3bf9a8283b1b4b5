package sg.vallavio.config.listeners;

import android.content.Context;

import sg.vallavio.common.data.UserProfile;
import sg.vallavio.common.data.UserProfileJsonMarshaller;
import sg.vallavio.contentproviders.RadioactiveContentProvider;

/**
 * The stored user profiles, keyed by product id. The context and product id of the constructor are
 * not needed: callers pick their product's entry from the map.
 */
public class UserProfileObservable extends ProviderObservable<UserProfile> {
    public UserProfileObservable(String authority, Context context, String productId) {
        super(RadioactiveContentProvider.getUserProfileUri(authority), new UserProfileJsonMarshaller());
    }
}
