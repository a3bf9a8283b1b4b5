/*
 * Holds a listener's profile, built either from the advertising id alone or with name, gender and
 * birth date; only the id, gender and date of birth have getters.
 */
package sg.vallavio.common.data;

import org.joda.time.LocalDate;

/**
 * The listener's profile: the advertising id, and what the Facebook login adds to it.
 */
public class UserProfile {

    public enum Gender {
        MALE, FEMALE, UNKNOWN
    }

    private String id;
    private String firstName;
    private String lastName;
    private Gender gender;
    private LocalDate dob;

    /**
     * With only the ad id set, gender and dob stay null, so AdswizzParams leaves them out of its
     * query strings.
     */
    public UserProfile(String adId) {
        this.id = adId;
    }

    public UserProfile(String id, String firstName, String lastName, Gender gender, LocalDate dob) {
        this.id = id;
        this.firstName = firstName;
        this.lastName = lastName;
        this.gender = gender;
        this.dob = dob;
    }

    public String getId() {
        return id;
    }

    public Gender getGender() {
        return gender;
    }

    public LocalDate getDob() {
        return dob;
    }
}
