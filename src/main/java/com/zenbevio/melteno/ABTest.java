package com.zenbevio.melteno;

import com.melteno.common.UserPrefs;

import java.util.regex.Matcher;
import java.util.regex.Pattern;

/**
 * The user's A/B group: a code and the build (version code) it was given for, taken from the
 * attribution's adgroup or creative names ("..._ab2_v65") and kept in UserPrefs, where the game
 * reads them back at each app open.
 */
public class ABTest {
    private static final Pattern AB_CODE = Pattern.compile("(?i)(?:^|[^a-z])ab(\\d+)");
    private static final Pattern BUILD_CODE = Pattern.compile("(?i)(?:^|[^a-z])v(\\d+)");
    private static int sABCode = 0;
    private static int sABVersion = 0;

    public static void onAppOpen() {
        sABCode = UserPrefs.getIntegerForKey("ab_code", 0);
        sABVersion = UserPrefs.getIntegerForKey("ab_version", 0);
    }

    public static int getABCode() {
        return sABCode;
    }

    public static int getABVersion() {
        return sABVersion;
    }

    public static void setABCode(int code, int version) {
        sABCode = code;
        sABVersion = version;
        UserPrefs.setIntegerForKey("ab_code", code);
        UserPrefs.setIntegerForKey("ab_version", version);
    }

    /** The number after "ab" in the first name that has one, else 0. */
    public static int parseABCode(String[] names) {
        return parse(AB_CODE, names);
    }

    /** The number after "v" in the first name that has one, else 0. */
    public static int parseBuildCode(String[] names) {
        return parse(BUILD_CODE, names);
    }

    private static int parse(Pattern pattern, String[] names) {
        for (String name : names) {
            if (name == null) continue;
            Matcher matcher = pattern.matcher(name);
            if (matcher.find()) {
                try {
                    return Integer.parseInt(matcher.group(1));
                } catch (NumberFormatException ignored) {
                }
            }
        }
        return 0;
    }
}
