package tellazo.birthdaysongmaker;

/**
 * Store links, share strings, the song server's addresses and the songs folder. The fields are not
 * final, so any class can reassign them.
 */
public class AppConstants {

    public static String playStoreUrl = "https://play.google.com/store/apps/details?id=tellazo.birthdaysongmaker&hl=en";
    public static String appName = "Birthday Song With Name Maker";
    public static String shareTitle = "Birthday Song With Name Maker";
    public static String developerUrl = "https://play.google.com/store/apps/developer?id=Sample+Apps+Dev";
    public static String songServerUrl = "http://www.1happybirthday.com/play_song.php?name/";
    public static String songFilesUrl = "https://s3-us-west-2.amazonaws.com/1hbcf/";
    public static String songPath;
}
