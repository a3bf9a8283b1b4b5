/*
 * Decides whether an app version string meets a minimum by comparing dot-separated parts as
 * integers from left to right.
 */
package sg.vallavio.laylio.utils;

import sg.vallavio.utils.StringUtils;

public class VersionUtils {

    private static final String SEPARATOR = "\\.";

    public static boolean isVersionSupported(String appVersion, String minRequiredVersion) {
        // A null or empty minimum always passes. Otherwise appVersion must be non-null and every
        // compared part numeric, or parsing throws.
        if (!StringUtils.IsNullOrEmpty(minRequiredVersion)) {
            String[] appVersionRep = appVersion.split(SEPARATOR);
            String[] minVersionRep = minRequiredVersion.split(SEPARATOR);

            int minVersionCount = appVersionRep.length > minVersionRep.length ?
                    minVersionRep.length :
                    appVersionRep.length;

            // Only the shared prefix is compared, numerically, so "1.10" beats "1.9"; the first
            // part that differs decides.
            for (int i = 0; i < minVersionCount; i++) {
                int appVersionInt = Integer.parseInt(appVersionRep[i]);
                int minVersionInt = Integer.parseInt(minVersionRep[i]);
                if (appVersionInt > minVersionInt) {
                    return true;
                } else if (appVersionInt < minVersionInt) {
                    return false;
                }
            }

            // With an equal prefix, extra minimum parts pass only if all are zero, so "1.2" meets
            // "1.2.0" but not "1.2.1". Extra app parts always pass.
            if (minVersionRep.length > appVersionRep.length) {
                return trailingMinVersionRepresentsZero(minVersionRep, minVersionCount);
            } else {
                return true;
            }
        }

        return true;
    }

    private static boolean trailingMinVersionRepresentsZero(String[] minVersionRep, int startingIndex) {
        for (int i = startingIndex; i < minVersionRep.length; i++) {
            if (Integer.parseInt(minVersionRep[i]) > 0) {
                return false;
            }
        }
        return true;
    }
}
