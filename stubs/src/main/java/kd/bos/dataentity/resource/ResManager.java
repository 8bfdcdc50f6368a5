/*
 * Stand-in for the platform's resource manager: every text is returned in the language it is given.
 */
package kd.bos.dataentity.resource;

public final class ResManager {
    private ResManager() {
    }

    public static String loadKDString(String text, String key, String project, Object... args) {
        return text;
    }
}
