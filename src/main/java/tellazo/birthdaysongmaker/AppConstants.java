package tellazo.birthdaysongmaker;

/**
 * Store links and share strings. The fields are not final, so any class can reassign them.
 */
public class AppConstants {

    public static String playStoreUrl = "https://play.google.com/store/apps/details?id=tellazo.birthdaysongmaker&hl=en";
    public static String appName = "Birthday Song With Name Maker";
    public static String shareTitle = "Birthday Song With Name Maker";
    public static String developerUrl = "https://play.google.com/store/apps/developer?id=Sample+Apps+Dev";
}
