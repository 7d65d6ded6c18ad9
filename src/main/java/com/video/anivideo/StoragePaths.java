/*
 * Builds every local path the app uses under basePath and every server address under
 * AppConstants.BASE_URL, all by plain string joins. createAppFolders makes the fixed set of
 * subfolders and puts .nomedia markers in some of them; four folder getters near the end also
 * create their folder on each call, while the rest only return strings. The download tasks depend
 * on getStickerDir and getStickerPath naming the same sticker folder.
 */
package com.video.anivideo;

import android.os.Environment;
import android.util.Log;

import com.video.anivideo.widget.FileUtils;

import java.io.File;

public class StoragePaths {

    /**
     * Resolved once at class load from external storage plus the app folder; every path below is
     * a plain string join on this value, so nothing here checks that storage is mounted.
     */
    public static String basePath = Environment.getExternalStorageDirectory().getPath() + "/" + AppConstants.APP_FOLDER;

    /**
     * Arguments are joined as given, with no check for separators or "..", e.g. "x" gives basePath
     * + "/ani_theme/x".
     */
    public static String getThemePath(String path) {
        return basePath + "/ani_theme/" + path;
    }

    /**
     * Folders are made before the .nomedia files because createNewFile throws when the parent
     * folder is missing.
     */
    public static void createAppFolders()
    {
        FileUtils.createDirectory(basePath+ "/data_music_background");
        FileUtils.createDirectory(basePath+ "/input_image");
        FileUtils.createDirectory(basePath+ "/output_temp");
        FileUtils.createDirectory(basePath+ "/music");
        FileUtils.createDirectory(basePath+ "/border_theme");
        FileUtils.createDirectory(basePath+ "/effect_video");
        FileUtils.createDirectory(basePath+ "/photocollage");
        FileUtils.createDirectory(basePath+ "/ani_theme");
        FileUtils.createDirectory(basePath+ "/temp_data");
        FileUtils.createDirectory(basePath+ "/temp_data");
        FileUtils.createDirectory(basePath+ "/image_temp");
        FileUtils.createDirectory(basePath+ "/data_music_background");
        FileUtils.createDirectory(basePath+ "/output");
        FileUtils.createDirectory(basePath+ "/style_icon");
        FileUtils.createDirectory(basePath+ "/sticker");

        // A .nomedia file tells the Android media scanner to skip its folder; output, output_temp,
        // music, photocollage and data_music_background get none, so their files stay visible to
        // gallery and music apps.
        createNoMediaFile(basePath+ "/image_temp", ".nomedia");
        createNoMediaFile(basePath+ "/temp_data", ".nomedia");
        createNoMediaFile(basePath+ "/input_image", ".nomedia");
        createNoMediaFile(basePath+ "/border_theme", ".nomedia");
        createNoMediaFile(basePath+ "/effect_video", ".nomedia");
        createNoMediaFile(basePath+ "/ani_theme", ".nomedia");

        createNoMediaFile(basePath+ "/style_icon", ".nomedia");
        createNoMediaFile(basePath+ "/sticker", ".nomedia");
    }

    public static void createNoMediaFile(String path, String file) {
        try {
            File f = new File(path + "/" + file);
            // createNewFile returns false and leaves an existing file as it is, so repeat calls
            // change nothing; errors are only logged.
            f.createNewFile();
        } catch (Exception e) {
            Log.d("xx", "can't create new file");
        }
    }

    public static String getPhotoCollageDir() {
        return basePath + "/photocollage";
    }

    public static String getImageTempPath(String path) {
        return basePath + "/image_temp/" + path;
    }

    /**
     * folder and fileName are inserted without URL encoding.
     */
    public static String getCreativeSongUrl(String folder, String fileName) {
        return AppConstants.BASE_URL + "/public_html/android_ads/CREATIVE_SONG/" + folder + "/" + fileName;
    }


    public static String getAniThemeDir() {
        return basePath + "/ani_theme";
    }

    public static String getOutputFilePath(String name) {
        // A fresh FileUtils.generateUniqueName() value goes right before name with no separator,
        // e.g. "out.mp4" gives basePath/output/ followed by that value and then out.mp4.
        return basePath + "/output/" + FileUtils.generateUniqueName() + name;
    }

    public static String getTempDataDir()
    {
        return basePath + "/temp_data";
    }

    public static String getOutputTempFilePath(String path)
    {
        // Same naming scheme as getOutputFilePath, but under output_temp.
        return basePath + "/output_temp/" + FileUtils.generateUniqueName() + path;
    }

    public static String getImageTempDir()
    {
        return basePath + "/image_temp";
    }

    public static String getStickerPath(String path)
    {
        // Gives the same string as getStickerDir() + "/" + path, which StickerDownloadTask relies
        // on when placing data.txt.
        return basePath + "/sticker/" + path;
    }

    public static String getStickerDir() {
        return basePath + "/sticker";
    }

    public static String getBannerUrl(String name) {
        return AppConstants.BASE_URL + "/public_html/android_ads/image/baner/" + name;
    }

    public static String getIconUrl(String name) {
        return AppConstants.BASE_URL + "/public_html/android_ads/image/icon/" + name;
    }

    public static String getMusicBackgroundDir() {
        return basePath + "/data_music_background";
    }

    public static String getOutputDir()
    {
        return basePath + "/output";
    }

    public static String getCreativeSongIpUrl(String name) {
        // name is used twice, e.g. "song" gives .../CREATIVE_SONG/song/song.ip.
        return AppConstants.BASE_URL + "/public_html/android_ads/CREATIVE_SONG/" + name + "/" + name + ".ip";
    }

    public static String getOutputTempDir() {
        return basePath + "/output_temp";
    }

    public static String getEffectVideoUrl(String name) {
        return AppConstants.BASE_URL + "/public_html/android_ads/Effect_Video/" + name;
    }

    public static String getInputImagePattern() {
        // Holds a printf-style %d placeholder, so formatting it with 3 yields
        // basePath/input_image/3.jpg.
        return basePath + "/input_image/%d.jpg";
    }

    public static String getGroupStickerUrl(String name) {
        // Builds the same string as getStickerGroupUrl.
        return AppConstants.BASE_URL + "/public_html/android_ads/GROUP_STICKER/" + name;
    }

    public static String getAllBannerUrl() {
        // This and the other get_all_*.php getters take no argument and return one fixed address
        // for a given BASE_URL.
        return AppConstants.BASE_URL + "/public_html/android_ads/get_all_baner.php";
    }

    public static String getStickerGroupUrl(String name) {
        return AppConstants.BASE_URL + "/public_html/android_ads/GROUP_STICKER/" + name;
    }

    public static String getAllAdsUrl() {
        return AppConstants.BASE_URL + "/public_html/android_ads/get_all_ads.php";
    }

    public static String getStickerLibraryUrl(String name) {
        return AppConstants.BASE_URL + "/public_html/android_ads/STICKER_LIBRARY/" + name;
    }

    public static String getAllEffectVideoUrl() {
        return AppConstants.BASE_URL + "/public_html/android_ads/get_all_effect_video.php";
    }

    public static String getSoundUrl(String name) {
        return AppConstants.BASE_URL + "/public_html/android_ads/sound/" + name;
    }

    public static String getAllGroupStickerUrl() {
        return AppConstants.BASE_URL + "/public_html/android_ads/get_all_group_sticker.php";
    }

    public static String getBorderThemePath(String name) {
        return basePath + "/border_theme/" + name;
    }

    public static String getAllMainStickerUrl() {
        return AppConstants.BASE_URL + "/public_html/android_ads/get_all_main_sticker.php";
    }

    public static String getEffectVideoPath(String path) {
        // VideoCommandBuilder reads effect videos by file name through this path.
        return basePath + "/effect_video/" + path;
    }

    public static String getAllMusicUrl() {
        return AppConstants.BASE_URL + "/public_html/android_ads/get_all_music.php";
    }

    public static String getMusicPath(String path) {
        return basePath + "/music/" + path;
    }

    public static String getAllSubStickerUrl() {
        return AppConstants.BASE_URL + "/public_html/android_ads/get_all_sub_sticker.php";
    }

    public static String getAllThemeAniCreativeSongUrl() {
        return AppConstants.BASE_URL + "/public_html/android_ads/get_all_theme_ani_creativesong.php";
    }

    public static String getAllThemeVideoPipUrl() {
        return AppConstants.BASE_URL + "/public_html/android_ads/get_all_theme_video_pip.php";
    }

    public static String getInputImageDir() {
        String dir = basePath + "/input_image";
        // The folder is created on every call, so callers can write into it without calling
        // createAppFolders first.
        FileUtils.createDirectory(dir);
        return dir;
    }

    public static String getBorderThemeDir()
    {
        String dir = basePath + "/border_theme";
        FileUtils.createDirectory(dir);
        return dir;
    }

    public static String getEffectVideoDir() {
        // Like getInputImageDir, this creates effect_video on each call before returning it.
        String dir = basePath + "/effect_video";
        FileUtils.createDirectory(dir);
        return dir;
    }

    public static String getMusicDir() {
        String dir = basePath + "/music";
        FileUtils.createDirectory(dir);
        return dir;
    }
}
