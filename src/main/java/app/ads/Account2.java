package app.ads;

/**
 * The user's ad-targeting data, read from the profile of the signed-in user (none: all unknown).
 * Age and gender are -1 when unknown; gender 1 is male, 2 female. The networks that take the
 * email and names hash them themselves.
 */
public class Account2 {
    private final UserProfile profile;

    public Account2(UserProfile profile) {
        this.profile = profile;
    }

    public String getUserId() {
        return profile != null ? profile.getUserId() : null;
    }

    public String getAccountId() {
        return getUserId();
    }

    public int getAge() {
        Integer age = profile != null ? profile.getAge() : null;
        return age != null ? age : -1;
    }

    public int getGender() {
        Integer gender = profile != null ? profile.getGenderCode() : null;
        return gender != null ? gender : -1;
    }

    public String getZip() {
        return profile != null ? profile.getZipCode() : null;
    }

    public String getZipCode() {
        return getZip();
    }

    public String getPostalCode() {
        return getZip();
    }

    public String getEmailHash() {
        return profile != null ? profile.getVerifiedEmail() : null;
    }

    public String getFirstNameHash() {
        return profile != null ? profile.getFirstName() : null;
    }

    public String getLastNameHash() {
        return profile != null ? profile.getLastName() : null;
    }
}
