/*
 * Stand-in for the host platform (kd.bos): localized texts; here the given text with {0}, {1}..
 * replaced by the arguments.
 */
package kd.bos.dataentity.resource;

public class ResManager {
    private ResManager() {
    }

    public static String loadKDString(String text, String resourceId, String project, Object... args) {
        // The resourceId and project arguments are ignored here, unlike the platform's ResManager,
        // which uses them to look up the text for the user's language.
        String result = text;
        for (int i = 0; i < args.length; i++) {
            result = result.replace("{" + i + "}", String.valueOf(args[i]));
        }
        return result;
    }
}
