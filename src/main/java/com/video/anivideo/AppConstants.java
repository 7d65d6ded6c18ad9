package com.video.anivideo;

/**
 * App-wide settings: the folder under external storage, the content server and the ad unit ids.
 * BASE_URL points at the content server stand-in on this machine (stubs/contentserver).
 */
public class AppConstants {
    /**
     * Name of the app's folder under external storage.
     */
    public static String APP_FOLDER = "AniVideo";
    public static String BASE_URL = "http://127.0.0.1:8765";
    public static String AD_UNIT_ID_BANNER = "ad-unit-banner";
    public static String AD_UNIT_ID_INTERSTITIAL = "ad-unit-interstitial";
    public static String AD_UNIT_ID_NATIVE = "ad-unit-native";
    /**
     * Includes the leading dot, so it is appended to a name as is.
     */
    public static String IMAGE_EXTENSION = ".jpg";
}
