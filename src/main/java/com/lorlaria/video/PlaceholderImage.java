/*
 * ImageView subclass whose only constructor passes a null Context to the superclass.
 */
package com.lorlaria.video;

import android.widget.ImageView;

public final class PlaceholderImage extends ImageView {
	protected PlaceholderImage() {
		super(null);
	}
}
