package com.video.anivideo.filter;

import android.content.Context;

import jp.co.cyberagent.android.gpuimage.GPUImageFilter;

/**
 * The "Inkwell" photo filter. The renderer here draws nothing, so it carries no shader.
 */
public class InkwellFilter extends GPUImageFilter {

	/**
	 * The context goes unused; super() takes the library's default shaders.
	 */
	public InkwellFilter(Context context) {
		super();
	}
}
