// Stands in for the image-cropping library Android-Image-Cropper (CropImage): activity(uri) gives
// a builder whose start(activity) opens CropImageActivity with request code 203, and
// getActivityResult(data) reads the result it returns.
package com.theartofdev.edmodo.cropper;

import android.app.Activity;
import android.content.Intent;
import android.net.Uri;

public final class CropImage {

    public static final int CROP_IMAGE_ACTIVITY_REQUEST_CODE = 203;

    static final String EXTRA_SOURCE = "CROP_IMAGE_EXTRA_SOURCE";
    static final String EXTRA_GUIDELINES = "CROP_IMAGE_EXTRA_GUIDELINES";
    static final String EXTRA_RESULT = "CROP_IMAGE_EXTRA_RESULT";

    private CropImage() {
    }

    public static ActivityBuilder activity(Uri uri) {
        return new ActivityBuilder(uri);
    }

    /** The result CropImageActivity returned in data, or null if there is none. */
    public static CropImageView.CropResult getActivityResult(Intent data) {
        if (data == null) {
            return null;
        }
        Uri uri = data.getParcelableExtra(EXTRA_RESULT);
        return uri == null ? null : new CropImageView.CropResult(uri);
    }

    public static final class ActivityBuilder {

        private final Uri source;
        private CropImageView.Guidelines guidelines = CropImageView.Guidelines.ON_TOUCH;

        ActivityBuilder(Uri source) {
            this.source = source;
        }

        public ActivityBuilder setGuidelines(CropImageView.Guidelines guidelines) {
            this.guidelines = guidelines;
            return this;
        }

        public void start(Activity activity) {
            Intent intent = new Intent(activity, CropImageActivity.class);
            intent.putExtra(EXTRA_SOURCE, source);
            intent.putExtra(EXTRA_GUIDELINES, guidelines.name());
            activity.startActivityForResult(intent, CROP_IMAGE_ACTIVITY_REQUEST_CODE);
        }
    }
}
