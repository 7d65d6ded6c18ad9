// Stands in for an encrypted-image loading library (image.crypto.loader.SecureBitmapLoader).
// It decrypts nothing: decodeBitmap decodes a plain image with BitmapFactory.
package image.crypto.loader;

import android.graphics.Bitmap;
import android.graphics.BitmapFactory;

import java.io.IOException;
import java.io.InputStream;

public class SecureBitmapLoader {

    private static SecureBitmapLoader instance;

    private SecureBitmapLoader() {
    }

    public static synchronized SecureBitmapLoader getInstance() {
        if (instance == null) {
            instance = new SecureBitmapLoader();
        }
        return instance;
    }

    /** Takes the app id and key; there is nothing to set up for plain images. */
    public void init(String appId, String secretKey) {
    }

    /** Decodes the stream as a plain image (null if it is not one) and closes it. */
    public Bitmap decodeBitmap(InputStream in) throws IOException {
        try {
            return BitmapFactory.decodeStream(in);
        } finally {
            in.close();
        }
    }
}
