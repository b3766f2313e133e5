package unnamed;

public class PathConstants {
    /**
     * The app's own files folder; ApplicationLoader sets it when the app starts.
     */
    public static String APP_FOLDER_PATH;
}
