/*
 * Runs the other-apps screens against the local content server. It checks that each grid cell
 * shows the server's image and that a tap opens the store page for that package. Before each test,
 * the server is started if needed, the static ad and banner lists are cleared, and a new
 * ImageLoader replaces the app-wide one. checkApps waits for the first two images to load, then
 * taps every cell in turn. The last three tests cover MemoryCache under concurrent puts, and
 * JsonParser on a missing list and on UTF-8 text.
 */
package com.video.anivideo.ladyload;

import static com.video.anivideo.MyVideoActivityTest.waitUntil;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Activity;
import android.content.Intent;
import android.content.pm.ResolveInfo;
import android.graphics.Bitmap;
import android.graphics.drawable.BitmapDrawable;
import android.graphics.drawable.Drawable;
import android.view.View;
import android.widget.GridView;
import android.widget.ImageView;
import android.widget.TextView;

import com.video.anivideo.MenuActivity;
import com.video.anivideo.R;
import com.video.anivideo.StoragePaths;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.GraphicsMode;

/**
 * The other-apps screens fed by the content server stand-in: the menu's back key opens
 * AllProductsActivity, the launcher entry opens AllBanerActivity. The server lists three apps, one
 * of them this app, which is left out.
 */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class OtherAppsTest {

    private static final String STORE = "https://play.google.com/store/apps/details?id=";

    @Before
    public void startServer() {
        contentserver.ContentServer.ensureStarted();
        // Clears the static lists that an earlier test in the same JVM may have filled.
        ProductListTask.ads = null;
        BannerListTask.banners = null;
        // A fresh process: the app-wide loader of an earlier test caches into that test's deleted folder.
        com.video.anivideo.ImageLoader.getInstance(RuntimeEnvironment.getApplication());
        // getInstance runs first, and only then is its static field overwritten with a loader from
        // this package, built on the current application.
        com.video.anivideo.ImageLoader.imageLoader = new ImageLoader(RuntimeEnvironment.getApplication());
    }

    private static int centreColour(ImageView view) {
        // Returns 0 while no bitmap is set. near rejects 0 against any opaque colour, because the
        // alpha channels differ by 255.
        Drawable d = view.getDrawable();
        if (!(d instanceof BitmapDrawable)) {
            return 0;
        }
        Bitmap b = ((BitmapDrawable) d).getBitmap();
        return b.getPixel(b.getWidth() / 2, b.getHeight() / 2);
    }

    /** The decoder may shift a colour slightly (colour profile); another image is far off. */
    private static boolean near(int a, int b) {
        // Checks all four 8-bit channels, alpha included, and each may differ by at most 8.
        for (int shift = 0; shift < 32; shift += 8) {
            if (Math.abs(((a >> shift) & 0xff) - ((b >> shift) & 0xff)) > 8) {
                return false;
            }
        }
        return true;
    }

    /** Each cell shows the app's image from the server; a tap asks to open that app's store page. */
    private static void checkApps(Activity screen, GridView grid, String[] links, int[] colours, String[] names)
            throws InterruptedException {
        // The two links mean the grid must have exactly two cells, and both must show their server
        // image before any tap.
        waitUntil(() -> grid.getChildCount() == links.length
                && near(centreColour(grid.getChildAt(0).findViewById(R.id.icon)), colours[0])
                && near(centreColour(grid.getChildAt(1).findViewById(R.id.icon)), colours[1]));
        assertEquals(View.INVISIBLE, screen.findViewById(R.id.frame_loading).getVisibility());
        for (int i = 0; i < links.length; i++) {
            View cell = grid.getChildAt(i);
            if (names != null) {
                assertEquals(names[i], ((TextView) cell.findViewById(R.id.text_name)).getText().toString());
            }
            // The id passed equals the position.
            grid.performItemClick(cell, i, i);
            Intent store = shadowOf(screen).getNextStartedActivity();
            assertEquals(Intent.ACTION_VIEW, store.getAction());
            // The data is the store prefix followed by the package from the server list.
            assertEquals(STORE + links[i], store.getDataString());
        }
    }

    @Test
    public void menuBackKeyShowsTheServersAppsAndOpensTheirStorePages() throws Exception {
        shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(Manifest.permission.WRITE_EXTERNAL_STORAGE,
                Manifest.permission.CAMERA, Manifest.permission.RECORD_AUDIO, Manifest.permission.FLASHLIGHT);
        MenuActivity menu = Robolectric.buildActivity(MenuActivity.class).setup().get();
        // Back on the menu starts AllProductsActivity, and the next line builds it from that
        // recorded start.
        menu.onBackPressed();
        AllProductsActivity screen = Robolectric.buildActivity(AllProductsActivity.class,
                shadowOf(menu).getNextStartedActivity()).setup().get();
        checkApps(screen, screen.findViewById(R.id.grid),
                new String[]{"com.example.photolab", "com.example.musicbox"},
                new int[]{0xffe53935, 0xff1e88e5}, new String[]{"Photo Lab", "Music Box"});
    }

    @Test
    public void launcherEntryShowsTheServersBannersAndOpensTheirStorePages() throws Exception {
        String pkg = RuntimeEnvironment.getApplication().getPackageName();
        Intent launch = new Intent(Intent.ACTION_MAIN).addCategory(Intent.CATEGORY_LAUNCHER).setPackage(pkg);
        ResolveInfo entry = null;
        for (ResolveInfo info : RuntimeEnvironment.getApplication().getPackageManager().queryIntentActivities(launch, 0)) {
            if (info.activityInfo.name.equals(AllBanerActivity.class.getName())) {
                entry = info;
            }
        }
        assertNotNull(entry);
        launch.setClassName(pkg, entry.activityInfo.name);
        AllBanerActivity screen = Robolectric.buildActivity(AllBanerActivity.class, launch).setup().get();
        checkApps(screen, screen.findViewById(R.id.grid),
                new String[]{"com.example.photolab", "com.example.musicbox"},
                new int[]{0xff8e24aa, 0xfffb8c00}, null);
    }

    @Test
    public void loaderThreadsFillingTheMemoryCacheKeepItToItsLimit() throws Exception {
        MemoryCache cache = new MemoryCache();
        Bitmap bitmap = Bitmap.createBitmap(10, 10, Bitmap.Config.ARGB_8888);
        // The limit is ten of these bitmaps.
        cache.setMaxSize(10 * cache.sizeOf(bitmap));
        Thread[] loaders = new Thread[4];
        // Four threads put 5000 distinct keys each, 20000 in all, every time with the same bitmap.
        for (int t = 0; t < loaders.length; t++) {
            int from = t * 5000;
            loaders[t] = new Thread(() -> {
                for (int i = from; i < from + 5000; i++) cache.put("url" + i, bitmap);
            });
            loaders[t].start();
        }
        for (Thread loader : loaders) loader.join();
        int kept = 0;
        for (int i = 0; i < 20000; i++) if (cache.get("url" + i) != null) kept++;
        // Exactly ten keys survive, so the racing puts never leave the cache above its limit.
        assertEquals(10, kept);
    }

    @Test
    public void aFailedListRequestGivesNoListRatherThanTheLastOne() {
        JsonParser parser = new JsonParser();
        // The server's table_ads array holds three entries, including this app.
        assertEquals(3, parser.makeHttpRequest(StoragePaths.getAllAdsUrl(), "GET", new java.util.ArrayList<>())
                .optJSONArray("table_ads").length());
        // A path with no list gives null, not the object parsed by the previous request.
        assertNull(parser.makeHttpRequest(StoragePaths.getAllAdsUrl().replace("get_all_ads", "get_all_none"), "GET",
                new java.util.ArrayList<>()));
    }

    @Test
    public void aListWithAccentedNamesReadsAsTheServerWroteIt() throws Exception {
        // Port 0 on loopback takes any free port, which is read back when the URL is built.
        com.sun.net.httpserver.HttpServer server = com.sun.net.httpserver.HttpServer.create(
                new java.net.InetSocketAddress(java.net.InetAddress.getLoopbackAddress(), 0), 0);
        server.createContext("/", ex -> {
            // The body is UTF-8 and sent with no Content-Type header, so the parser must decode it
            // as UTF-8 without a charset hint.
            byte[] body = "{\"name\":\"Caf\u00e9 M\u00fcller\"}".getBytes(java.nio.charset.StandardCharsets.UTF_8);
            ex.sendResponseHeaders(200, body.length);
            ex.getResponseBody().write(body);
            ex.close();
        });
        server.start();
        try {
            String url = "http://127.0.0.1:" + server.getAddress().getPort() + "/list.php";
            assertEquals("Caf\u00e9 M\u00fcller", new JsonParser().makeHttpRequest(url, "GET", new java.util.ArrayList<>())
                    .getString("name"));
        } finally {
            server.stop(0);
        }
    }
}
