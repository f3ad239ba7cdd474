/*
 * Gallery subclass with no added behaviour; it only has the XML inflation constructor, so it can
 * be named in layouts.
 */
package com.valvalio.zt4android.common;

import android.content.Context;
import android.util.AttributeSet;
import android.widget.Gallery;

/**
 * 首页的图片滚动
 */
@SuppressWarnings("deprecation")
public class HomeGallery extends Gallery {

	public HomeGallery(Context context, AttributeSet attrs) {
		super(context, attrs);
	}
}
