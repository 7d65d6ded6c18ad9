package com.video.anivideo.filter;

import android.content.Context;

import jp.co.cyberagent.android.gpuimage.GPUImageFilter;

/**
 * The "1977" photo filter. The renderer here draws nothing, so it carries no shader.
 */
public class Filter1977 extends GPUImageFilter {

	/**
	 * The context goes unused; super() takes the library's default shaders.
	 */
	public Filter1977(Context context) {
		super();
	}
}
