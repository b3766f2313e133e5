package unnamed;

/**
 * The profile configuration used until the server sends one: which profile fields are shown.
 */
public class DefaultAppProfile {

    @Override
    public String toString() {
        return "{\"showDisplayName\":true,\"showDesignation\":true,\"showEmailAddress\":true,"
                + "\"showMobileNumber\":false,\"showProfileImage\":true}";
    }
}
