// Stand-in for the Adswizz SDK's ad request (com.adswizz.phantom.AdRequestObjectInterface): the
// fields the app fills in.
package com.adswizz.phantom;

public class AdRequestObjectInterface {
    public int timeout;
    public String zoneId;
    public String server;
    /** Ad-hoc parameters, already URL-encoded. */
    public String tagsArray;
}
