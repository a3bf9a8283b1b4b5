/*
 * Holds optional contact details (address, email, telephone and website) as a serializable value
 * object. Any field may be null, and isEmpty reports when all four are. equals and hashCode
 * compare field by field, so two contacts with the same details, including matching nulls, are
 * equal and hash alike.
 */
package sg.vallavio.config;

import java.io.Serializable;
import java.net.URL;

public class Contact implements Serializable {
    private String address;
    private String email;
    private String tel;
    private URL website;

    /**
     * Leaves every field null, so isEmpty returns true for an instance made this way.
     */
    public Contact() {
    }

    public Contact(String address, String email, String tel, URL website) {
        this.address = address;
        this.email = email;
        this.tel = tel;
        this.website = website;
    }

    public boolean isEmpty() {
        return address == null &&
                email == null &&
                tel == null &&
                website == null;
    }

    public String getEmail() {
        return email;
    }

    public String getTel() {
        return tel;
    }

    public String getAddress() {
        return address;
    }

    public URL getWebsite() {
        return website;
    }

    /**
     * Gives the website as text, or null when none is set, so callers need not check the URL
     * first.
     */
    public String getWebsiteString() {
        return website == null ? null : website.toString();
    }

    @Override
    public boolean equals(final Object o) {
        if (this == o) {
            return true;
        }
        if (o == null || getClass() != o.getClass()) {
            return false;
        }

        final Contact contact = (Contact) o;

        // Each check treats two nulls as equal, and a null against a non-null as unequal.
        if (address != null ? !address.equals(contact.address) : contact.address != null) {
            return false;
        }
        if (email != null ? !email.equals(contact.email) : contact.email != null) {
            return false;
        }
        if (tel != null ? !tel.equals(contact.tel) : contact.tel != null) {
            return false;
        }
        return website != null ? website.equals(contact.website) : contact.website == null;
    }

    @Override
    public int hashCode() {
        // Combines the fields with the usual multiplier of 31, and a null field adds 0. A contact
        // with all fields null therefore hashes to 0.
        int result = address != null ? address.hashCode() : 0;
        result = 31 * result + (email != null ? email.hashCode() : 0);
        result = 31 * result + (tel != null ? tel.hashCode() : 0);
        result = 31 * result + (website != null ? website.hashCode() : 0);
        return result;
    }
}
