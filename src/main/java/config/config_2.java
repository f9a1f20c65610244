package config;

/**
 * Server settings. mb and mi are the banner and interstitial unit ids from the ad-config server,
 * and hjk tells whether that server answered with them.
 */
public class config_2 {
    public static String requestProfileLink = "http://profile.example/profile.php?pk=";
    public static String mb = "";
    public static String mi = "";
    public static boolean hjk = false;
}
