package org.fenmevex.moml.core.framework;

import android.os.Handler;
import android.os.Message;

import org.fenmevex.moml.framework.pub.ui.MOMLUIBaseGallery;

/**
 * Handler that steps the gallery scroll one frame per message: what 0 scrolls right, 1 scrolls
 * left, 2 and 3 ease the offset back to zero.
 */
public final class GalleryHandler extends Handler {

	private MOMLUIBaseGallery gallery;

	public GalleryHandler(MOMLUIBaseGallery _gallery) {
		this.gallery = _gallery;
	}

	public final void handleMessage(Message msg) {
		switch (msg.what) {
		case 0:
			// auto right 
			if (MOMLUIBaseGallery.getCurrentIndex(gallery)
					== MOMLUIBaseGallery.getLoadedItems(gallery).length - 1) { //  더이상 오른쪽으로 이동할게 없으면 
				MOMLUIBaseGallery.onEdgeReached(gallery);
				MOMLUIBaseGallery.getScrollHandler(gallery).sendEmptyMessage(3);
				break;
			}if (MOMLUIBaseGallery.getScrollOffset(gallery) <= -gallery.getWidth()) {

				MOMLUIBaseGallery.setScrollOffset(gallery, 0);
				// Only items within three of the current index stay loaded: the one three behind
				// is hidden and the one three ahead is shown.
				int iIndex = MOMLUIBaseGallery.getCurrentIndex(gallery) - 3;
				if (iIndex <= MOMLUIBaseGallery.getLoadedItems(gallery).length - 1
						&& iIndex >= 0
						&& MOMLUIBaseGallery.getLoadedItems(gallery)[iIndex] != null) {
					MOMLUIBaseGallery.getLoadedItems(gallery)[iIndex] = null;
					MOMLUIBaseGallery.getItemLoader(gallery).hideItem(
							MOMLUIBaseGallery.getItemSources(gallery)[iIndex], "gallery_"
									+ iIndex, "HIDE");
				}
				iIndex = MOMLUIBaseGallery.getCurrentIndex(gallery) + 3;
				if (iIndex <= MOMLUIBaseGallery.getLoadedItems(gallery).length - 1
						&& iIndex >= 0
						&& MOMLUIBaseGallery.getLoadedItems(gallery)[iIndex] == null) {
					MOMLUIBaseGallery.getItemLoader(gallery).showItem(
							MOMLUIBaseGallery.getLoaderContext(gallery),
							MOMLUIBaseGallery.getItemSources(gallery)[iIndex], "gallery_"
									+ iIndex, gallery.getWidth(),
							gallery.getHeight(), "SHOW");
				}

				// The index is clamped to the last slot, so it never runs past the loaded array.
				MOMLUIBaseGallery.setCurrentIndex(gallery, MOMLUIBaseGallery.getCurrentIndex(gallery) + 1);
				if (MOMLUIBaseGallery.getCurrentIndex(gallery) > MOMLUIBaseGallery.getLoadedItems(gallery).length - 1) {
					MOMLUIBaseGallery.setCurrentIndex(gallery,
							MOMLUIBaseGallery.getLoadedItems(gallery).length - 1);
				}
				gallery.invalidate();
				MOMLUIBaseGallery.updateIndicator(gallery,
						MOMLUIBaseGallery.getCurrentIndex(gallery));
				MOMLUIBaseGallery.refreshItems(gallery);

				// Pending what 0 messages are dropped so the finished move stops instead of
				// scrolling on.
				MOMLUIBaseGallery.getScrollHandler(gallery).removeMessages(0);
				MOMLUIBaseGallery.getEventTarget(gallery).fireEvent("onChange");
			} else {
				// Each frame moves by the scroll step and clamps at minus the width, so the
				// completion test above fires on the next message.
				MOMLUIBaseGallery.setScrollOffset(
						gallery,
						MOMLUIBaseGallery.getScrollOffset(gallery)
								- MOMLUIBaseGallery.getScrollStep(gallery));
				if (MOMLUIBaseGallery.getScrollOffset(gallery) <= -gallery.getWidth()) {
					MOMLUIBaseGallery.setScrollOffset(gallery, -gallery.getWidth());
				}
				gallery.invalidate();
				MOMLUIBaseGallery.getScrollHandler(gallery).sendEmptyMessage(0);
			}

			break;

		case 1:
			// auto left
			if (MOMLUIBaseGallery.getCurrentIndex(gallery) == 0) { // 더이상 왼쪽으로 이동할게 없으면
				MOMLUIBaseGallery.onEdgeReached(gallery);
				MOMLUIBaseGallery.getScrollHandler(gallery).sendEmptyMessage(2);
				break;
			} else if (MOMLUIBaseGallery.getScrollOffset(gallery) >= gallery.getWidth()) {
				MOMLUIBaseGallery.setScrollOffset(gallery, 0);
				// Mirror of the right-hand case: the item three ahead is hidden and the one three
				// behind is shown.
				int iIndex = MOMLUIBaseGallery.getCurrentIndex(gallery) + 3;
				if (iIndex <= MOMLUIBaseGallery.getLoadedItems(gallery).length - 1
						&& iIndex >= 0
						&& MOMLUIBaseGallery.getLoadedItems(gallery)[iIndex] != null) {
					MOMLUIBaseGallery.getLoadedItems(gallery)[iIndex] = null;
					MOMLUIBaseGallery.getItemLoader(gallery).hideItem(
							MOMLUIBaseGallery.getItemSources(gallery)[iIndex], "gallery_"
									+ iIndex, "HIDE");
				}
				iIndex = MOMLUIBaseGallery.getCurrentIndex(gallery) - 3;
				if (iIndex <= MOMLUIBaseGallery.getLoadedItems(gallery).length - 1
						&& iIndex >= 0
						&& MOMLUIBaseGallery.getLoadedItems(gallery)[iIndex] == null) {
					MOMLUIBaseGallery.getItemLoader(gallery).showItem(
							MOMLUIBaseGallery.getLoaderContext(gallery),
							MOMLUIBaseGallery.getItemSources(gallery)[iIndex], "gallery_"
									+ iIndex, gallery.getWidth(),
							gallery.getHeight(), "SHOW");
				}

				MOMLUIBaseGallery.setCurrentIndex(gallery, MOMLUIBaseGallery.getCurrentIndex(gallery) - 1);

				// The index is clamped at 0.
				if (MOMLUIBaseGallery.getCurrentIndex(gallery) < 0) {
					MOMLUIBaseGallery.setCurrentIndex(gallery, 0);
				}
				gallery.invalidate();
				if (MOMLUIBaseGallery.getIndicator(gallery) != null) {
					MOMLUIBaseGallery.updateIndicator(gallery,
							MOMLUIBaseGallery.getCurrentIndex(gallery));
				}
				MOMLUIBaseGallery.refreshItems(gallery);

				MOMLUIBaseGallery.getScrollHandler(gallery).removeMessages(1);
				MOMLUIBaseGallery.getEventTarget(gallery).fireEvent("onChange");
			} else {
				MOMLUIBaseGallery.setScrollOffset(
						gallery,
						MOMLUIBaseGallery.getScrollOffset(gallery)
								+ MOMLUIBaseGallery.getScrollStep(gallery));
				if (MOMLUIBaseGallery.getScrollOffset(gallery) >= gallery.getWidth()) {
					MOMLUIBaseGallery.setScrollOffset(gallery, gallery.getWidth());
				}
				gallery.invalidate();
				MOMLUIBaseGallery.getScrollHandler(gallery).sendEmptyMessage(1);
			}

			break;

		case 2:
			// restoring left
			if (MOMLUIBaseGallery.getScrollOffset(gallery) <= 0) { // 0 도달
				MOMLUIBaseGallery.setScrollOffset(gallery, 0);
				gallery.invalidate();
				MOMLUIBaseGallery.getScrollHandler(gallery).removeMessages(2);
				break;
			} else {
				MOMLUIBaseGallery.setScrollOffset(
						gallery,
						MOMLUIBaseGallery.getScrollOffset(gallery)
								- MOMLUIBaseGallery.getScrollStep(gallery));
			}
			if (MOMLUIBaseGallery.getScrollOffset(gallery) <= 0) {
				MOMLUIBaseGallery.setScrollOffset(gallery, 0);
			}
			gallery.invalidate();
			MOMLUIBaseGallery.refreshItems(gallery);
			MOMLUIBaseGallery.getScrollHandler(gallery).sendEmptyMessage(2);
			break;

		case 3:
			// restoring right
			if (MOMLUIBaseGallery.getScrollOffset(gallery) >= 0) { // 0 도달 
				MOMLUIBaseGallery.setScrollOffset(gallery, 0);
				gallery.invalidate();
				MOMLUIBaseGallery.getScrollHandler(gallery).removeMessages(3);
				break;
			} else {
				MOMLUIBaseGallery.setScrollOffset(
						gallery,
						MOMLUIBaseGallery.getScrollOffset(gallery)
								+ MOMLUIBaseGallery.getScrollStep(gallery));
			}
			if (MOMLUIBaseGallery.getScrollOffset(gallery) >= 0) {
				MOMLUIBaseGallery.setScrollOffset(gallery, 0);
			}
			gallery.invalidate();
			MOMLUIBaseGallery.refreshItems(gallery);
			MOMLUIBaseGallery.getScrollHandler(gallery).sendEmptyMessage(3);
			break;
		}
	}
}
