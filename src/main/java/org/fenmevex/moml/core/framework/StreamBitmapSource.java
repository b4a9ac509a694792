/*
 * ResultSupplier that decodes its stream into a Bitmap when compute is called.
 * ImageWorker.loadBitmap passes it to MOMLMisc.runAndWait. A failed decode yields null.
 */
package org.fenmevex.moml.core.framework;

import android.graphics.Bitmap;
import android.graphics.BitmapFactory;

import java.io.BufferedInputStream;
import java.io.InputStream;

final class StreamBitmapSource implements ResultSupplier {
	private final InputStream stream;
	
	StreamBitmapSource(InputStream stream) {
		this.stream = stream;
	}
	
	private Bitmap decodeBitmap() {
		return (BitmapFactory.decodeStream(new BufferedInputStream(new FullySkippingInputStream(stream))));
	}

	@Override
	public Object compute() {
		return decodeBitmap();
	}
}
