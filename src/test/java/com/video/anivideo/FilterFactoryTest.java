/*
 * Checks that FilterFactory builds the expected GPUImage filter class for each FilterType tried,
 * and that FilterAdjuster maps a 0..100 slider onto that filter's own parameter. Most cases go
 * through the create helper, which builds the filter and then applies one slider value, so the
 * assertions read the adjusted fields. A final test checks that types the factory has no case for
 * fail fast with IllegalStateException instead of returning a filter.
 */
package com.video.anivideo;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;
import static org.junit.Assert.fail;

import android.content.Context;

import com.video.anivideo.FilterFactory.FilterAdjuster;
import com.video.anivideo.FilterFactory.FilterType;
import com.video.anivideo.filter.Filter1977;

import jp.co.cyberagent.android.gpuimage.GPUImageContrastFilter;
import jp.co.cyberagent.android.gpuimage.GPUImageDissolveBlendFilter;
import jp.co.cyberagent.android.gpuimage.GPUImageFilter;
import jp.co.cyberagent.android.gpuimage.GPUImageFilterGroup;
import jp.co.cyberagent.android.gpuimage.GPUImageGrayscaleFilter;
import jp.co.cyberagent.android.gpuimage.GPUImageHighlightShadowFilter;
import jp.co.cyberagent.android.gpuimage.GPUImageLookupFilter;
import jp.co.cyberagent.android.gpuimage.GPUImageMultiplyBlendFilter;
import jp.co.cyberagent.android.gpuimage.GPUImagePosterizeFilter;
import jp.co.cyberagent.android.gpuimage.GPUImageToonFilter;
import jp.co.cyberagent.android.gpuimage.GPUImageDirectionalSobelEdgeDetectionFilter;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

/** FilterFactory as a public call: the filter built for a type, and the slider mapped onto it. */
@RunWith(RobolectricTestRunner.class)
public class FilterFactoryTest {

    /**
     * The Robolectric application, passed to createFilter for every type, including the blends and
     * the lookup that come back holding a bitmap.
     */
    private final Context context = RuntimeEnvironment.getApplication();

    /**
     * Pairs the two public calls the app makes, so each assertion sees the value the slider set
     * rather than the factory's starting value.
     */
    private GPUImageFilter create(FilterType type, int slider) {
        GPUImageFilter filter = FilterFactory.createFilter(context, type);
        new FilterAdjuster(filter).applyIntensity(slider);
        return filter;
    }

    /** Each adjuster maps 0..100 linearly onto its own range of the filter's parameter. */
    @Test
    public void sliderSetsTheFilterParameter() {
        // Built without the helper so the factory's own starting contrast of 2.0 can be checked
        // before any slider runs.
        GPUImageContrastFilter contrast = (GPUImageContrastFilter) FilterFactory.createFilter(context, FilterType.CONTRAST);
        assertEquals(2.0f, contrast.contrast, 1e-6f);
        // The slider value then replaces that default: 25 of 100 lands on 0.5.
        new FilterAdjuster(contrast).applyIntensity(25);
        assertEquals(0.5f, contrast.contrast, 1e-6f);

        // Whole-number range: (50 - 1) * 50 / 100 + 1 truncates to 25.
        assertEquals(25, ((GPUImagePosterizeFilter) create(FilterType.POSTERIZE, 50)).colorLevels);

        // One slider drives both fields: 40 gives 0.4 on shadows and on highlights, that is 40 /
        // 100.
        GPUImageHighlightShadowFilter highlight = (GPUImageHighlightShadowFilter) create(FilterType.HIGHLIGHT_SHADOW, 40);
        assertEquals(0.4f, highlight.shadows, 1e-6f);
        assertEquals(0.4f, highlight.highlights, 1e-6f);

        // The toon filter keeps its 0.2 threshold; the slider sets its line size on 0..5.
        GPUImageToonFilter toon = (GPUImageToonFilter) create(FilterType.CARTOON1, 40);
        assertEquals(0.2f, toon.threshold, 1e-6f);
        // Line size on 0..5 at slider 40 is 40 * 5 / 100 = 2.0.
        assertEquals(2.0f, toon.lineSize, 1e-6f);

        // Only the class is checked here; the slider value of 70 is simply applied without error.
        assertTrue(create(FilterType.I_1977, 70) instanceof Filter1977);
    }

    /** Blends and the lookup get their second image; groups keep their order and take no slider. */
    @Test
    public void blendLookupAndGroup() {
        GPUImageDissolveBlendFilter dissolve = (GPUImageDissolveBlendFilter) create(FilterType.BLEND_DISSOLVE, 30);
        assertNotNull(dissolve.bitmap);
        // The mix follows the slider directly: 30 gives 0.3.
        assertEquals(0.3f, dissolve.mix, 1e-6f);

        GPUImageMultiplyBlendFilter multiply = (GPUImageMultiplyBlendFilter) create(FilterType.BLEND_MULTIPLY, 90);
        assertNotNull(multiply.bitmap);

        GPUImageLookupFilter lookup = (GPUImageLookupFilter) create(FilterType.LOOKUP_AMATORKA, 50);
        assertNotNull(lookup.bitmap);

        GPUImageFilterGroup group = (GPUImageFilterGroup) create(FilterType.FILTER_GROUP, 80);
        // Three filters in this order: contrast, then directional Sobel edges, then grayscale.
        assertEquals(3, group.filters.size());
        assertSame(GPUImageContrastFilter.class, group.filters.get(0).getClass());
        assertSame(GPUImageDirectionalSobelEdgeDetectionFilter.class, group.filters.get(1).getClass());
        assertSame(GPUImageGrayscaleFilter.class, group.filters.get(2).getClass());
        // The inner contrast stays at 1.0 although 80 was applied, so the adjuster leaves members
        // of a group untouched.
        assertEquals(1.0f, ((GPUImageContrastFilter) group.filters.get(0)).contrast, 1e-6f);

        GPUImageFilterGroup cartoon = (GPUImageFilterGroup) create(FilterType.CARTOON5, 50);
        // Only the first two members are checked: grayscale runs before the toon filter.
        assertArrayEquals(new Object[]{GPUImageGrayscaleFilter.class, GPUImageToonFilter.class},
                new Object[]{cartoon.filters.get(0).getClass(), cartoon.filters.get(1).getClass()});
    }

    @Test
    public void typeWithoutCaseThrows() {
        // A sample of types with no case in the factory, NONE among them.
        for (FilterType type : new FilterType[]{FilterType.NONE, FilterType.OIL4, FilterType.CARTOON7, FilterType.TONE_CURVE}) {
            try {
                FilterFactory.createFilter(context, type);
                // Reached only if createFilter returned a filter for a type that should have
                // thrown.
                fail(type + " has no case");
            } catch (IllegalStateException expected) {
            }
        }
    }
}
