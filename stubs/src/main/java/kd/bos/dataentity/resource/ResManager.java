package kd.bos.dataentity.resource;

/**
 * Stand-in for the host platform: gives back the text that the plug-in names, in its own language.
 */
public class ResManager {

    public static String loadKDString(String text, String key, String project, Object... params) {
        return text;
    }
}
