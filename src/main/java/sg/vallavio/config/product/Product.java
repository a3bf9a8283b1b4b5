/*
 * Holds a product's branding, contact and configuration data as passed to the constructor, exposed
 * through getters, with arrays handed out as stored. Its only logic, isContentEnabled, answers
 * from the enabled content types listed in its ProductConfiguration.
 */
package sg.vallavio.config.product;

import java.net.URL;

import sg.vallavio.config.Colours;
import sg.vallavio.config.Contact;
import sg.vallavio.config.Image;

/**
 * The app's product: its branding, contact details and which content it offers.
 */
public class Product {
    private String id;
    private String name;
    private String description;
    private Image[] logos;
    private Image[] backgroundImages;
    private Colours colours;
    private Contact contact;
    private ProductConfiguration configuration;
    private URL privacyPolicy;
    private String[] tags;

    public Product(String id, String name, String description, Image[] logos, Image[] backgroundImages,
                   Colours colours, Contact contact, ProductConfiguration configuration,
                   URL privacyPolicy, String[] tags) {
        this.id = id;
        this.name = name;
        this.description = description;
        this.logos = logos;
        this.backgroundImages = backgroundImages;
        this.colours = colours;
        this.contact = contact;
        this.configuration = configuration;
        this.privacyPolicy = privacyPolicy;
        this.tags = tags;
    }

    public String getId() {
        return id;
    }

    public String getName() {
        return name;
    }

    public String getDescription() {
        return description;
    }

    public Image[] getLogos() {
        return logos;
    }

    public Image[] getBackgroundImages() {
        return backgroundImages;
    }

    public Colours getColours() {
        return colours;
    }

    public Contact getContact() {
        return contact;
    }

    public ProductConfiguration getConfiguration() {
        return configuration;
    }

    /**
     * True when the configuration lists the content type, ignoring case, as the syncer matches it.
     */
    public boolean isContentEnabled(String contentType) {
        // Requires a non-null configuration with a non-null enabled list. The loop stops at the
        // first case-insensitive match, so "News" matches an entry "news". An empty list gives
        // false, and a null content type matches nothing because equalsIgnoreCase(null) is false.
        for (String enabled : configuration.getEnabledContent()) {
            if (enabled.equalsIgnoreCase(contentType)) {
                return true;
            }
        }
        return false;
    }

    public String getPrivacyPolicyString() {
        // Gives the policy URL's string form, or null when none was set, so a missing policy never
        // becomes the text "null".
        return privacyPolicy == null ? null : privacyPolicy.toString();
    }

    public String[] getTags() {
        return tags;
    }
}
