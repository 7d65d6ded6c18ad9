// Stands in for the image-loading library Glide 3 (obfuscated c.a.a): j.a(Context)/j.b(Context)
// give the request manager, whose a(Uri)/a(String) start a request c.a.a.f for that source.
package c.a.a;

import android.content.Context;
import android.net.Uri;

public class j {

    private final Context context;

    private j(Context context) {
        this.context = context;
    }

    /** The request manager for an Activity (or any Context). */
    public static j a(Context context) {
        return new j(context);
    }

    /** The request manager for a Context. */
    public static j b(Context context) {
        return new j(context);
    }

    /** A request for a Uri: file://, file:///android_asset/..., content:// or http(s)://. */
    public f a(Uri uri) {
        return new f(context, uri == null ? null : uri.toString());
    }

    /** A request for a file path or a URL. */
    public f a(String source) {
        return new f(context, source);
    }
}
