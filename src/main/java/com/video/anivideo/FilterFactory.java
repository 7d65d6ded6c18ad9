/*
 * Maps each FilterType constant to a newly built GPUImage filter, and lets callers tune some of
 * those filters with a single 0 to 100 intensity. createFilter switches on the type. Depending on
 * the branch it configures a library filter with fixed starting values, chains several filters in
 * a GPUImageFilterGroup, passes blend types to createBlendFilter to attach a second input bitmap,
 * or constructs one of the app's own filter classes with the Context. A FilterAdjuster is then
 * built around a returned filter: its constructor picks one typed adjuster by instanceof, and each
 * applyIntensity call maps the integer onto that filter's own parameter range. Context is read
 * only by the blend, lookup and I_ branches.
 */
package com.video.anivideo;

import android.content.Context;
import android.graphics.BitmapFactory;
import android.graphics.PointF;

import java.util.LinkedList;
import java.util.List;

import com.video.anivideo.filter.AmaroFilter;
import com.video.anivideo.filter.BrannanFilter;
import com.video.anivideo.filter.EarlybirdFilter;
import com.video.anivideo.filter.Filter1977;
import com.video.anivideo.filter.HefeFilter;
import com.video.anivideo.filter.HudsonFilter;
import com.video.anivideo.filter.InkwellFilter;
import com.video.anivideo.filter.LomoFilter;
import com.video.anivideo.filter.LordKelvinFilter;
import com.video.anivideo.filter.NashvilleFilter;
import com.video.anivideo.filter.RiseFilter;
import com.video.anivideo.filter.SierraFilter;
import com.video.anivideo.filter.SutroFilter;
import com.video.anivideo.filter.ToasterFilter;
import com.video.anivideo.filter.ValenciaFilter;
import com.video.anivideo.filter.WaldenFilter;
import com.video.anivideo.filter.XproIIFilter;

import jp.co.cyberagent.android.gpuimage.GPUImage3x3ConvolutionFilter;
import jp.co.cyberagent.android.gpuimage.GPUImageAddBlendFilter;
import jp.co.cyberagent.android.gpuimage.GPUImageAlphaBlendFilter;
import jp.co.cyberagent.android.gpuimage.GPUImageBrightnessFilter;
import jp.co.cyberagent.android.gpuimage.GPUImageChromaKeyBlendFilter;
import jp.co.cyberagent.android.gpuimage.GPUImageColorBlendFilter;
import jp.co.cyberagent.android.gpuimage.GPUImageColorBurnBlendFilter;
import jp.co.cyberagent.android.gpuimage.GPUImageColorDodgeBlendFilter;
import jp.co.cyberagent.android.gpuimage.GPUImageColorInvertFilter;
import jp.co.cyberagent.android.gpuimage.GPUImageContrastFilter;
import jp.co.cyberagent.android.gpuimage.GPUImageDarkenBlendFilter;
import jp.co.cyberagent.android.gpuimage.GPUImageDifferenceBlendFilter;
import jp.co.cyberagent.android.gpuimage.GPUImageDissolveBlendFilter;
import jp.co.cyberagent.android.gpuimage.GPUImageDivideBlendFilter;
import jp.co.cyberagent.android.gpuimage.GPUImageEmbossFilter;
import jp.co.cyberagent.android.gpuimage.GPUImageExclusionBlendFilter;
import jp.co.cyberagent.android.gpuimage.GPUImageExposureFilter;
import jp.co.cyberagent.android.gpuimage.GPUImageFilter;
import jp.co.cyberagent.android.gpuimage.GPUImageFilterGroup;
import jp.co.cyberagent.android.gpuimage.GPUImageGammaFilter;
import jp.co.cyberagent.android.gpuimage.GPUImageGrayscaleFilter;
import jp.co.cyberagent.android.gpuimage.GPUImageHardLightBlendFilter;
import jp.co.cyberagent.android.gpuimage.GPUImageHighlightShadowFilter;
import jp.co.cyberagent.android.gpuimage.GPUImageHueBlendFilter;
import jp.co.cyberagent.android.gpuimage.GPUImageHueFilter;
import jp.co.cyberagent.android.gpuimage.GPUImageKuwaharaFilter;
import jp.co.cyberagent.android.gpuimage.GPUImageLightenBlendFilter;
import jp.co.cyberagent.android.gpuimage.GPUImageLinearBurnBlendFilter;
import jp.co.cyberagent.android.gpuimage.GPUImageLookupFilter;
import jp.co.cyberagent.android.gpuimage.GPUImageLuminosityBlendFilter;
import jp.co.cyberagent.android.gpuimage.GPUImageMonochromeFilter;
import jp.co.cyberagent.android.gpuimage.GPUImageMultiplyBlendFilter;
import jp.co.cyberagent.android.gpuimage.GPUImageNormalBlendFilter;
import jp.co.cyberagent.android.gpuimage.GPUImageOpacityFilter;
import jp.co.cyberagent.android.gpuimage.GPUImageOverlayBlendFilter;
import jp.co.cyberagent.android.gpuimage.GPUImagePixelationFilter;
import jp.co.cyberagent.android.gpuimage.GPUImagePosterizeFilter;
import jp.co.cyberagent.android.gpuimage.GPUImageRGBFilter;
import jp.co.cyberagent.android.gpuimage.GPUImageSaturationBlendFilter;
import jp.co.cyberagent.android.gpuimage.GPUImageSaturationFilter;
import jp.co.cyberagent.android.gpuimage.GPUImageScreenBlendFilter;
import jp.co.cyberagent.android.gpuimage.GPUImageSepiaFilter;
import jp.co.cyberagent.android.gpuimage.GPUImageSharpenFilter;
import jp.co.cyberagent.android.gpuimage.GPUImageSobelEdgeDetection;
import jp.co.cyberagent.android.gpuimage.GPUImageSoftLightBlendFilter;
import jp.co.cyberagent.android.gpuimage.GPUImageSourceOverBlendFilter;
import jp.co.cyberagent.android.gpuimage.GPUImageSubtractBlendFilter;
import jp.co.cyberagent.android.gpuimage.GPUImageSwirlFilter;
import jp.co.cyberagent.android.gpuimage.GPUImageToonFilter;
import jp.co.cyberagent.android.gpuimage.GPUImageTwoInputFilter;
import jp.co.cyberagent.android.gpuimage.GPUImageVignetteFilter;
import jp.co.cyberagent.android.gpuimage.GPUImageWhiteBalanceFilter;
import jp.co.cyberagent.android.gpuimage.GPUImage3x3TextureSamplingFilter;
import jp.co.cyberagent.android.gpuimage.GPUImageDirectionalSobelEdgeDetectionFilter;
import jp.co.cyberagent.android.gpuimage.x0;

/**
 * Holds only static members and the nested FilterAdjuster and keeps no state between calls, so
 * every non-null filter it returns is a new object owned by the caller.
 */
public class FilterFactory {

    /**
     * Selection keys for createFilter; NONE, OIL4, CARTOON7, CARTOON8, CARTOON9 and TONE_CURVE
     * have no case there, so asking for any of them throws IllegalStateException.
     */
    public enum FilterType {
        NONE,
        OIL,
        OIL1,
        OIL2,
        OIL3,
        OIL4,
        STRECHT,
        SWRIT,
        CARTOON1, CARTOON2, CARTOON3, CARTOON4, CARTOON5, CARTOON6, CARTOON7, CARTOON8, CARTOON9,
        CONTRAST,
        GRAYSCALE,
        SHARPEN,
        SEPIA,
        SOBEL_EDGE_DETECTION,
        THREE_X_THREE_CONVOLUTION,
        FILTER_GROUP,
        EMBOSS,
        POSTERIZE,
        GAMMA,
        BRIGHTNESS,
        INVERT,
        HUE,
        PIXELATION,
        SATURATION,
        EXPOSURE,
        HIGHLIGHT_SHADOW,
        MONOCHROME,
        OPACITY,
        RGB,
        WHITE_BALANCE,
        VIGNETTE,
        TONE_CURVE,
        BLEND_COLOR_BURN,
        BLEND_COLOR_DODGE,
        BLEND_DARKEN,
        BLEND_DIFFERENCE,
        BLEND_DISSOLVE,
        BLEND_EXCLUSION,
        BLEND_SOURCE_OVER,
        BLEND_HARD_LIGHT,
        BLEND_LIGHTEN,
        BLEND_ADD,
        BLEND_DIVIDE,
        BLEND_MULTIPLY,
        BLEND_OVERLAY,
        BLEND_SCREEN,
        BLEND_ALPHA,
        BLEND_COLOR,
        BLEND_HUE,
        BLEND_SATURATION,
        BLEND_LUMINOSITY,
        BLEND_LINEAR_BURN,
        BLEND_SOFT_LIGHT,
        BLEND_SUBTRACT,
        BLEND_CHROMA_KEY,
        BLEND_NORMAL,
        LOOKUP_AMATORKA,
        I_1977,
        I_AMARO,
        I_BRANNAN,
        I_EARLYBIRD,
        I_HEFE,
        I_HUDSON,
        I_INKWELL,
        I_LOMO,
        I_LORDKELVIN,
        I_NASHVILLE,
        I_RISE,
        I_SIERRA,
        I_SUTRO,
        I_TOASTER,
        I_VALENCIA,
        I_WALDEN,
        I_XPROII,
    }

    /**
     * The switch does not list every FilterType constant, and any constant without a case drops
     * out of the switch to the throw at the end. Every case returns directly, so none falls
     * through to the next. A null type makes the enum switch itself throw NullPointerException.
     */
    @SuppressWarnings("incomplete-switch")
    public static GPUImageFilter createFilter(final Context context, final FilterType type) {
        switch (type) {
            // The four OIL cases differ only in Kuwahara radius (4, 10, 20, 30); a larger radius
            // samples a wider neighbourhood for each output pixel, giving a coarser painted look
            // and more GPU work per frame.
            case OIL:
                GPUImageKuwaharaFilter oil = new GPUImageKuwaharaFilter();
                oil.setRadius(4);
                return oil;
            case OIL1:
                GPUImageKuwaharaFilter oil1 = new GPUImageKuwaharaFilter();
                oil1.setRadius(10);
                return oil1;
            case OIL2:
                GPUImageKuwaharaFilter oil2 = new GPUImageKuwaharaFilter();
                oil2.setRadius(20);
                return oil2;
            case OIL3:
                GPUImageKuwaharaFilter oil3 = new GPUImageKuwaharaFilter();
                oil3.setRadius(30);
                return oil3;
            // Fixed starting strengths: contrast and gamma 2.0, hue 90 degrees, brightness 1.5 and
            // sharpness 2.0; FilterAdjuster.applyIntensity later overwrites them for the filter
            // types it recognises.
            case CONTRAST:
                return new GPUImageContrastFilter(2.0f);
            case GAMMA:
                return new GPUImageGammaFilter(2.0f);
            case INVERT:
                return new GPUImageColorInvertFilter();
            case PIXELATION:
                return new GPUImagePixelationFilter();
            case HUE:
                return new GPUImageHueFilter(90.0f);
            case BRIGHTNESS:
                return new GPUImageBrightnessFilter(1.5f);
            case GRAYSCALE:
                return new GPUImageGrayscaleFilter();
            case SEPIA:
                return new GPUImageSepiaFilter();
            case SHARPEN:
                GPUImageSharpenFilter sharpness = new GPUImageSharpenFilter();
                sharpness.setSharpness(2.0f);
                return sharpness;
            case SOBEL_EDGE_DETECTION:
                return new GPUImageSobelEdgeDetection();
            case THREE_X_THREE_CONVOLUTION:
                GPUImage3x3ConvolutionFilter convolution = new GPUImage3x3ConvolutionFilter();
                // Row-major 3x3 kernel, the horizontal Sobel operator. Each row's weights sum to
                // zero, so a flat area where all nine samples equal v gives -v+v-2v+2v-v+v = 0,
                // and only left-to-right brightness changes produce output.
                convolution.setConvolutionKernel(new float[]{
                        -1.0f, 0.0f, 1.0f,
                        -2.0f, 0.0f, 2.0f,
                        -1.0f, 0.0f, 1.0f});
                return convolution;
            case EMBOSS:
                return new GPUImageEmbossFilter();
            case POSTERIZE:
                return new GPUImagePosterizeFilter();
            // The group applies its filters in list order: contrast with its default setting
            // first, then directional Sobel edge detection on that result, then grayscale;
            // reordering the adds changes the output.
            case FILTER_GROUP:
                List<GPUImageFilter> filters = new LinkedList<GPUImageFilter>();
                filters.add(new GPUImageContrastFilter());
                filters.add(new GPUImageDirectionalSobelEdgeDetectionFilter());
                filters.add(new GPUImageGrayscaleFilter());
                return new GPUImageFilterGroup(filters);
            // Saturation 1.0, exposure 0.0, opacity 1.0 and RGB multipliers of 1.0 are the neutral
            // settings of these filters, so they leave the image unchanged until an adjuster moves
            // them.
            case SATURATION:
                return new GPUImageSaturationFilter(1.0f);
            case EXPOSURE:
                return new GPUImageExposureFilter(0.0f);
            case HIGHLIGHT_SHADOW:
                return new GPUImageHighlightShadowFilter(0.0f, 1.0f);
            case MONOCHROME:
                // Full intensity 1.0 with a tint given as red, green, blue and alpha components.
                return new GPUImageMonochromeFilter(1.0f, new float[]{0.6f, 0.45f, 0.3f, 1.0f});
            case OPACITY:
                return new GPUImageOpacityFilter(1.0f);
            case RGB:
                return new GPUImageRGBFilter(1.0f, 1.0f, 1.0f);
            case WHITE_BALANCE:
                // Temperature 5000 and tint 0; WhiteBalanceAdjuster maps intensity 50 to exactly
                // this temperature (6000 * 50 / 100 + 2000 = 5000).
                return new GPUImageWhiteBalanceFilter(5000.0f, 0.0f);
            case VIGNETTE:
                // The centre is in normalised texture coordinates, so 0.5, 0.5 is the middle of
                // the frame; the vignette colour is black (0, 0, 0), darkening begins at distance
                // 0.3 from the centre and is complete at 0.75.
                PointF centerPoint = new PointF();
                centerPoint.x = 0.5f;
                centerPoint.y = 0.5f;
                return new GPUImageVignetteFilter(centerPoint, new float[]{0.0f, 0.0f, 0.0f}, 0.3f, 0.75f);
            // CARTOON1 to CARTOON4 build identical toon filters with threshold 0.2, so they give
            // the same output until adjusted separately.
            case CARTOON1:
                GPUImageToonFilter d = new GPUImageToonFilter();
                d.setThreshold(0.2f);
                return d;
            case CARTOON2:
                GPUImageToonFilter d2 = new GPUImageToonFilter();
                d2.setThreshold(0.2f);
                return d2;
            case CARTOON3:
                GPUImageToonFilter d3 = new GPUImageToonFilter();
                d3.setThreshold(0.2f);
                return d3;
            case CARTOON4:
                GPUImageToonFilter d4 = new GPUImageToonFilter();
                d4.setThreshold(0.2f);
                return d4;
            // Grayscale runs before the toon pass, so edges and colour quantisation are computed
            // on the grey image; CARTOON6 does the same with sepia.
            case CARTOON5:
                List<GPUImageFilter> filters2 = new LinkedList<GPUImageFilter>();
                filters2.add(new GPUImageGrayscaleFilter());
                filters2.add(new GPUImageToonFilter());
                return new GPUImageFilterGroup(filters2);
            case CARTOON6:
                List<GPUImageFilter> filters3 = new LinkedList<GPUImageFilter>();
                filters3.add(new GPUImageSepiaFilter());
                filters3.add(new GPUImageToonFilter());
                return new GPUImageFilterGroup(filters3);
            // Every blend type goes through createBlendFilter, which returns null when
            // construction fails, so these cases can hand null to the caller.
            case BLEND_COLOR_BURN:
                return createBlendFilter(context, GPUImageColorBurnBlendFilter.class);
            case BLEND_COLOR_DODGE:
                return createBlendFilter(context, GPUImageColorDodgeBlendFilter.class);
            case BLEND_DARKEN:
                return createBlendFilter(context, GPUImageDarkenBlendFilter.class);
            case BLEND_DIFFERENCE:
                return createBlendFilter(context, GPUImageDifferenceBlendFilter.class);
            case BLEND_DISSOLVE:
                return createBlendFilter(context, GPUImageDissolveBlendFilter.class);
            case BLEND_EXCLUSION:
                return createBlendFilter(context, GPUImageExclusionBlendFilter.class);
            case BLEND_SOURCE_OVER:
                return createBlendFilter(context, GPUImageSourceOverBlendFilter.class);
            case BLEND_HARD_LIGHT:
                return createBlendFilter(context, GPUImageHardLightBlendFilter.class);
            case BLEND_LIGHTEN:
                return createBlendFilter(context, GPUImageLightenBlendFilter.class);
            case BLEND_ADD:
                return createBlendFilter(context, GPUImageAddBlendFilter.class);
            case BLEND_DIVIDE:
                return createBlendFilter(context, GPUImageDivideBlendFilter.class);
            case BLEND_MULTIPLY:
                return createBlendFilter(context, GPUImageMultiplyBlendFilter.class);
            case BLEND_OVERLAY:
                return createBlendFilter(context, GPUImageOverlayBlendFilter.class);
            case BLEND_SCREEN:
                return createBlendFilter(context, GPUImageScreenBlendFilter.class);
            case BLEND_ALPHA:
                return createBlendFilter(context, GPUImageAlphaBlendFilter.class);
            case BLEND_COLOR:
                return createBlendFilter(context, GPUImageColorBlendFilter.class);
            case BLEND_HUE:
                return createBlendFilter(context, GPUImageHueBlendFilter.class);
            case BLEND_SATURATION:
                return createBlendFilter(context, GPUImageSaturationBlendFilter.class);
            case BLEND_LUMINOSITY:
                return createBlendFilter(context, GPUImageLuminosityBlendFilter.class);
            case BLEND_LINEAR_BURN:
                return createBlendFilter(context, GPUImageLinearBurnBlendFilter.class);
            case BLEND_SOFT_LIGHT:
                return createBlendFilter(context, GPUImageSoftLightBlendFilter.class);
            case BLEND_SUBTRACT:
                return createBlendFilter(context, GPUImageSubtractBlendFilter.class);
            case BLEND_CHROMA_KEY:
                return createBlendFilter(context, GPUImageChromaKeyBlendFilter.class);
            case BLEND_NORMAL:
                return createBlendFilter(context, GPUImageNormalBlendFilter.class);
            // The lookup bitmap is decoded from resources on every call and becomes the filter's
            // second input, through which each pixel colour is remapped.
            case LOOKUP_AMATORKA:
                GPUImageTwoInputFilter amatorka = new GPUImageLookupFilter();
                amatorka.setBitmap(BitmapFactory.decodeResource(context.getResources(), R.drawable.lookup_amatorka));
                return amatorka;
            // The I_ filters come from this app's filter package and receive the Context, which
            // the non-blend library cases never read.
            case I_1977:
                return new Filter1977(context);
            case I_AMARO:
                return new AmaroFilter(context);
            case I_BRANNAN:
                return new BrannanFilter(context);
            case I_EARLYBIRD:
                return new EarlybirdFilter(context);
            case I_HEFE:
                return new HefeFilter(context);
            case I_HUDSON:
                return new HudsonFilter(context);
            case I_INKWELL:
                return new InkwellFilter(context);
            case I_LOMO:
                return new LomoFilter(context);
            case I_LORDKELVIN:
                return new LordKelvinFilter(context);
            case I_NASHVILLE:
                return new NashvilleFilter(context);
            case I_RISE:
                return new RiseFilter(context);
            case I_SIERRA:
                return new SierraFilter(context);
            case I_SUTRO:
                return new SutroFilter(context);
            case I_TOASTER:
                return new ToasterFilter(context);
            case I_VALENCIA:
                return new ValenciaFilter(context);
            case I_WALDEN:
                return new WaldenFilter(context);
            case I_XPROII:
                return new XproIIFilter(context);
            case STRECHT:
                return new x0();
            case SWRIT:
                // Swirl radius 1.0 and angle 0.5 around the frame centre (0.5, 0.5) in normalised
                // coordinates.
                return new GPUImageSwirlFilter(1.0f, 0.5f, new PointF(0.5f, 0.5f));
        }
        // Reached only by constants without a case, so such a type yields an exception rather than
        // a null filter.
        throw new IllegalStateException("No com.example.photoapp.filter of that type!");
    }

    /**
     * Builds a two-input filter by reflection: filterClass needs an accessible no-argument
     * constructor. The instance gets the icon_blend drawable as its second input, so every blend
     * mode mixes the frame with the same picture.
     */
    private static GPUImageFilter createBlendFilter(final Context context, final Class<? extends GPUImageTwoInputFilter> filterClass) {
        try {
            // Class.newInstance rethrows any exception from the constructor, checked ones
            // included, and throws InstantiationException or IllegalAccessException for abstract
            // classes or inaccessible constructors; all of these land in the catch below.
            GPUImageTwoInputFilter filter = filterClass.newInstance();
            // A new Bitmap is decoded from resources on every call.
            filter.setBitmap(
                    BitmapFactory.decodeResource(context.getResources(), R.drawable.icon_blend));
            return filter;
        } catch (Exception e) {
            e.printStackTrace();
        }
        return null;
    }

    /**
     * Wraps a filter so one integer intensity, scaled as 0 to 100, can drive whichever parameter
     * suits that filter type; filters of other types are accepted and ignored.
     */
    public static class FilterAdjuster {
        /**
         * Chosen once in the constructor and never replaced; null means this class has no
         * adjustable parameter for the filter.
         */
        private final AdjusterBase<? extends GPUImageFilter> adjuster;

        public FilterAdjuster(final GPUImageFilter filter) {
            // The instanceof tests run top to bottom and the first match wins, so a filter class
            // extending one tested earlier gets that earlier adjuster; a new branch for a subclass
            // must sit above any branch for its supertype. A null filter fails every test and ends
            // with no adjuster.
            if (filter instanceof GPUImageSharpenFilter) {
                adjuster = new SharpenAdjuster();
            } else if (filter instanceof GPUImageSepiaFilter) {
                adjuster = new SepiaAdjuster();
            } else if (filter instanceof GPUImageContrastFilter) {
                adjuster = new ContrastAdjuster();
            } else if (filter instanceof GPUImageGammaFilter) {
                adjuster = new GammaAdjuster();
            } else if (filter instanceof GPUImageBrightnessFilter) {
                adjuster = new BrightnessAdjuster();
            } else if (filter instanceof GPUImageSobelEdgeDetection) {
                adjuster = new EdgeDetectionAdjuster();
            } else if (filter instanceof GPUImage3x3TextureSamplingFilter) {
                adjuster = new ToonAdjuster();
            } else if (filter instanceof GPUImageEmbossFilter) {
                adjuster = new EmbossAdjuster();
            } else if (filter instanceof GPUImageHueFilter) {
                adjuster = new HueAdjuster();
            } else if (filter instanceof GPUImagePosterizeFilter) {
                adjuster = new PosterizeAdjuster();
            } else if (filter instanceof GPUImagePixelationFilter) {
                adjuster = new PixelationAdjuster();
            } else if (filter instanceof GPUImageSaturationFilter) {
                adjuster = new SaturationAdjuster();
            } else if (filter instanceof GPUImageExposureFilter) {
                adjuster = new ExposureAdjuster();
            } else if (filter instanceof GPUImageHighlightShadowFilter) {
                adjuster = new HighlightShadowAdjuster();
            } else if (filter instanceof GPUImageMonochromeFilter) {
                adjuster = new MonochromeAdjuster();
            } else if (filter instanceof GPUImageOpacityFilter) {
                adjuster = new OpacityAdjuster();
            } else if (filter instanceof GPUImageRGBFilter) {
                adjuster = new RgbAdjuster();
            } else if (filter instanceof GPUImageWhiteBalanceFilter) {
                adjuster = new WhiteBalanceAdjuster();
            } else if (filter instanceof GPUImageVignetteFilter) {
                adjuster = new VignetteAdjuster();
            } else if (filter instanceof GPUImageDissolveBlendFilter) {
                adjuster = new DissolveAdjuster();
            } else {
                adjuster = null;
            }

            // The filter is attached only once an adjuster exists, and later intensity changes
            // reach it through getFilter.
            if (adjuster != null) {
                adjuster.setFilter(filter);
            }
        }

        /**
         * Forwards to the chosen adjuster, or does nothing when none was chosen. The value is not
         * clamped, so numbers outside 0 to 100 push parameters past the ranges below:
         * scaleFloat(150, 0, 1) gives 1.5.
         */
        public void applyIntensity(final int intensity) {
            if (adjuster != null) {
                adjuster.applyIntensity(intensity);
            }
        }

        /**
         * Base for the per-filter adjusters: holds the typed filter and supplies the linear
         * scaling from intensity to a parameter range. As a non-static inner class, each adjuster
         * is tied to the FilterAdjuster that created it.
         */
        private abstract class AdjusterBase<T extends GPUImageFilter> {
            private T filter;

            /**
             * Linear map from 0..100 onto min..max, where intensity 0 gives min and 100 gives max;
             * for SharpenAdjuster, 25 gives 8 * 25 / 100 - 4 = -2.0.
             */
            protected float scaleFloat(final int intensity, final float min, final float max) {
                return (max - min) * intensity / 100.0f + min;
            }

            /**
             * Integer version: the product is formed before dividing by 100, so only the final
             * result is truncated. For PosterizeAdjuster, intensity 50 gives 49 * 50 / 100 + 1 =
             * 24 + 1 = 25, and intensity 1 gives 49 / 100 + 1 = 1.
             */
            protected int scaleInt(final int intensity, final int min, final int max) {
                return (max - min) * intensity / 100 + min;
            }

            /**
             * The cast is unchecked because of erasure and does nothing at run time. It holds here
             * only because the constructor pairs each adjuster with a filter that passed the
             * matching instanceof test; a mismatched pair would surface later as a
             * ClassCastException where a subclass calls a method on getFilter().
             */
            @SuppressWarnings("unchecked")
            public AdjusterBase<T> setFilter(final GPUImageFilter filter) {
                this.filter = (T) filter;
                return this;
            }

            /**
             * Returns the filter typed as T; it is non-null once the constructor has called
             * setFilter with a non-null filter.
             */
            public T getFilter() {
                return this.filter;
            }

            /**
             * Receives the raw intensity and sets the filter's parameters from it; each subclass
             * below picks its own range.
             */
            public abstract void applyIntensity(int intensity);
        }

        /**
         * Sharpness -4 to 4; intensity 50 gives 0, and createFilter's starting value 2.0 matches
         * intensity 75.
         */
        private class SharpenAdjuster extends AdjusterBase<GPUImageSharpenFilter> {
            @Override
            public void applyIntensity(final int intensity) {
                getFilter().setSharpness(scaleFloat(intensity, -4.0f, 4.0f));
            }
        }

        /**
         * Pixel size 1 to 100; intensity 0 gives 1.0, and 50 gives 99 * 50 / 100 + 1 = 50.5.
         */
        private class PixelationAdjuster extends AdjusterBase<GPUImagePixelationFilter> {
            @Override
            public void applyIntensity(final int intensity) {
                getFilter().setPixel(scaleFloat(intensity, 1.0f, 100.0f));
            }
        }

        /**
         * Hue angle 0 to 360 degrees; createFilter's starting 90 matches intensity 25.
         */
        private class HueAdjuster extends AdjusterBase<GPUImageHueFilter> {
            @Override
            public void applyIntensity(final int intensity) {
                getFilter().setHue(scaleFloat(intensity, 0.0f, 360.0f));
            }
        }

        /**
         * Contrast 0 to 2; intensity 50 gives 1.0, and createFilter's 2.0 is intensity 100.
         */
        private class ContrastAdjuster extends AdjusterBase<GPUImageContrastFilter> {
            @Override
            public void applyIntensity(final int intensity) {
                getFilter().setContrast(scaleFloat(intensity, 0.0f, 2.0f));
            }
        }

        /**
         * Gamma 0 to 3; createFilter's 2.0 falls between steps, so 67 gives 3 * 67 / 100 = 2.01.
         */
        private class GammaAdjuster extends AdjusterBase<GPUImageGammaFilter> {
            @Override
            public void applyIntensity(final int intensity) {
                getFilter().setGamma(scaleFloat(intensity, 0.0f, 3.0f));
            }
        }

        /**
         * Brightness -1 to 1, with 0 at intensity 50; createFilter's starting 1.5 lies outside
         * this range, so no intensity in 0 to 100 reproduces it.
         */
        private class BrightnessAdjuster extends AdjusterBase<GPUImageBrightnessFilter> {
            @Override
            public void applyIntensity(final int intensity) {
                getFilter().setBrightness(scaleFloat(intensity, -1.0f, 1.0f));
            }
        }

        /**
         * Sepia intensity 0 to 2; 50 gives 1.0.
         */
        private class SepiaAdjuster extends AdjusterBase<GPUImageSepiaFilter> {
            @Override
            public void applyIntensity(final int intensity) {
                getFilter().setIntensity(scaleFloat(intensity, 0.0f, 2.0f));
            }
        }

        /**
         * Line size 0 to 5; intensity 20 gives 1.0.
         */
        private class EdgeDetectionAdjuster extends AdjusterBase<GPUImageSobelEdgeDetection> {
            @Override
            public void applyIntensity(final int intensity) {
                getFilter().setLineSize(scaleFloat(intensity, 0.0f, 5.0f));
            }
        }

        /**
         * Same 0 to 5 line size as edge detection, applied to whatever filter reached the 3x3
         * texture sampling branch.
         */
        private class ToonAdjuster extends AdjusterBase<GPUImage3x3TextureSamplingFilter> {
            @Override
            public void applyIntensity(final int intensity) {
                getFilter().setLineSize(scaleFloat(intensity, 0.0f, 5.0f));
            }
        }

        /**
         * Emboss intensity 0 to 4; 25 gives 1.0.
         */
        private class EmbossAdjuster extends AdjusterBase<GPUImageEmbossFilter> {
            @Override
            public void applyIntensity(final int intensity) {
                getFilter().setIntensity(scaleFloat(intensity, 0.0f, 4.0f));
            }
        }

        /**
         * Colour levels 1 to 50, whole numbers only, through scaleInt.
         */
        private class PosterizeAdjuster extends AdjusterBase<GPUImagePosterizeFilter> {
            @Override
            public void applyIntensity(final int intensity) {
                getFilter().setColorLevels(scaleInt(intensity, 1, 50));
            }
        }

        /**
         * Saturation 0 to 2; 50 gives createFilter's neutral 1.0.
         */
        private class SaturationAdjuster extends AdjusterBase<GPUImageSaturationFilter> {
            @Override
            public void applyIntensity(final int intensity) {
                getFilter().setSaturation(scaleFloat(intensity, 0.0f, 2.0f));
            }
        }

        /**
         * Exposure -10 to 10; 50 gives createFilter's starting 0.0, and each intensity step moves
         * exposure by 0.2.
         */
        private class ExposureAdjuster extends AdjusterBase<GPUImageExposureFilter> {
            @Override
            public void applyIntensity(final int intensity) {
                getFilter().setExposure(scaleFloat(intensity, -10.0f, 10.0f));
            }
        }

        /**
         * Shadows and highlights get the same value from 0 to 1, so one intensity moves them
         * together and this adjuster cannot set them apart.
         */
        private class HighlightShadowAdjuster extends AdjusterBase<GPUImageHighlightShadowFilter> {
            @Override
            public void applyIntensity(final int intensity) {
                getFilter().setShadows(scaleFloat(intensity, 0.0f, 1.0f));
                getFilter().setHighlights(scaleFloat(intensity, 0.0f, 1.0f));
            }
        }

        /**
         * Monochrome strength 0 to 1; createFilter's starting 1.0 is intensity 100.
         */
        private class MonochromeAdjuster extends AdjusterBase<GPUImageMonochromeFilter> {
            @Override
            public void applyIntensity(final int intensity) {
                getFilter().setIntensity(scaleFloat(intensity, 0.0f, 1.0f));
            }
        }

        /**
         * Opacity 0 to 1; 100 restores createFilter's starting 1.0.
         */
        private class OpacityAdjuster extends AdjusterBase<GPUImageOpacityFilter> {
            @Override
            public void applyIntensity(final int intensity) {
                getFilter().setOpacity(scaleFloat(intensity, 0.0f, 1.0f));
            }
        }

        /**
         * Only the red multiplier follows intensity, from 0 to 1; green and blue keep their
         * current values, 1.0 from createFilter.
         */
        private class RgbAdjuster extends AdjusterBase<GPUImageRGBFilter> {
            @Override
            public void applyIntensity(final int intensity) {
                getFilter().setRed(scaleFloat(intensity, 0.0f, 1.0f));
            }
        }

        /**
         * Temperature 2000 to 8000; each intensity step adds 60.
         */
        private class WhiteBalanceAdjuster extends AdjusterBase<GPUImageWhiteBalanceFilter> {
            @Override
            public void applyIntensity(final int intensity) {
                getFilter().setTemperature(scaleFloat(intensity, 2000.0f, 8000.0f));
            }
        }

        /**
         * Only the vignette start moves, from 0 to 1; the end keeps its value, 0.75 from
         * createFilter.
         */
        private class VignetteAdjuster extends AdjusterBase<GPUImageVignetteFilter> {
            @Override
            public void applyIntensity(final int intensity) {
                getFilter().setVignetteStart(scaleFloat(intensity, 0.0f, 1.0f));
            }
        }

        /**
         * Mix 0 to 1 between the frame and the blend bitmap; 50 gives 0.5. Dissolve is the only
         * blend type with an adjuster.
         */
        private class DissolveAdjuster extends AdjusterBase<GPUImageDissolveBlendFilter> {
            @Override
            public void applyIntensity(final int intensity) {
                getFilter().setMix(scaleFloat(intensity, 0.0f, 1.0f));
            }
        }

    }
}
