package sg.vallavio.common.data;

import sg.vallavio.config.GsonJsonMarshaller;

/**
 * JSON form of a user profile.
 */
public class UserProfileJsonMarshaller extends GsonJsonMarshaller<UserProfile> {
    public UserProfileJsonMarshaller() {
        super(UserProfile.class);
    }
}
