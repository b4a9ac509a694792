/*
 * Drives the gallery's slide animations as a message loop that re-posts itself on the handler's
 * thread. Each message moves the drag offset by the fling distance, invalidates the view and sends
 * the same message again until a stop condition is met. Messages 0 and 1 slide toward the next and
 * the previous image, and messages 2 and 3 ease the offset back to zero. When a slide covers a
 * full view width, the index moves by one, onChange fires, and the listener is asked to release
 * the image three places behind and load the one three places ahead.
 */
package org.fenmevex.moml.core.framework;

import android.os.Handler;
import android.os.Message;

import org.fenmevex.moml.framework.pub.ui.MOMLUIBaseGallery;

public final class GalleryHandler extends Handler {

	private MOMLUIBaseGallery gallery;

	public GalleryHandler(MOMLUIBaseGallery _gallery) {
		this.gallery = _gallery;
	}

	public final void handleMessage(Message msg) {
		switch (msg.what) {
		// Slide to the next image: the offset grows more negative, and reaching minus the view
		// width means one whole image has passed.
		case 0:
			// auto right 
			if (MOMLUIBaseGallery.indexOf(gallery)
					== MOMLUIBaseGallery.getDrawables(gallery).length - 1) { //  더이상 오른쪽으로 이동할게 없으면 
				// At the last image nothing is left to the right, so the loop switches to message
				// 3, which raises the negative offset back to zero.
				MOMLUIBaseGallery.resetFlingDistance(gallery);
				MOMLUIBaseGallery.getHandler(gallery).sendEmptyMessage(3);
				break;
			}if (MOMLUIBaseGallery.getDragOffset(gallery) <= -gallery.getWidth()) {

				MOMLUIBaseGallery.setDragOffset(gallery, 0);
				// Example: at index 5 the drawable at 2 is released and the one at 8 is requested
				// before the index becomes 6; the bounds and null checks turn these into no-ops
				// near the ends.
				int iIndex = MOMLUIBaseGallery.indexOf(gallery) - 3;
				if (iIndex <= MOMLUIBaseGallery.getDrawables(gallery).length - 1
						&& iIndex >= 0
						&& MOMLUIBaseGallery.getDrawables(gallery)[iIndex] != null) {
					MOMLUIBaseGallery.getDrawables(gallery)[iIndex] = null;
					MOMLUIBaseGallery.getListener(gallery).hideItem(
							MOMLUIBaseGallery.getImagePaths(gallery)[iIndex], "gallery_"
									+ iIndex, "HIDE");
				}
				iIndex = MOMLUIBaseGallery.indexOf(gallery) + 3;
				if (iIndex <= MOMLUIBaseGallery.getDrawables(gallery).length - 1
						&& iIndex >= 0
						&& MOMLUIBaseGallery.getDrawables(gallery)[iIndex] == null) {
					MOMLUIBaseGallery.getListener(gallery).showItem(
							MOMLUIBaseGallery.getMomlContext(gallery),
							MOMLUIBaseGallery.getImagePaths(gallery)[iIndex], "gallery_"
									+ iIndex, gallery.getWidth(),
							gallery.getHeight(), "SHOW");
				}

				MOMLUIBaseGallery.setIndexOf(gallery, MOMLUIBaseGallery.indexOf(gallery) + 1);
				if (MOMLUIBaseGallery.indexOf(gallery) > MOMLUIBaseGallery.getDrawables(gallery).length - 1) {
					MOMLUIBaseGallery.setIndexOf(gallery,
							MOMLUIBaseGallery.getDrawables(gallery).length - 1);
				}
				gallery.invalidate();
				MOMLUIBaseGallery.scrollTo(gallery,
						MOMLUIBaseGallery.indexOf(gallery));
				MOMLUIBaseGallery.enableFlicking(gallery);

				// Clears any queued step of this loop, so the slide stops here.
				MOMLUIBaseGallery.getHandler(gallery).removeMessages(0);
				MOMLUIBaseGallery.getGallery(gallery).fireEvent("onChange");
			} else {
				// Example: offset -300 with fling distance 50 and width 320 gives -350, clamped to
				// -320, so the next message completes the slide.
				MOMLUIBaseGallery.setDragOffset(
						gallery,
						MOMLUIBaseGallery.getDragOffset(gallery)
								- MOMLUIBaseGallery.getFlingDistance(gallery));
				if (MOMLUIBaseGallery.getDragOffset(gallery) <= -gallery.getWidth()) {
					MOMLUIBaseGallery.setDragOffset(gallery, -gallery.getWidth());
				}
				gallery.invalidate();
				MOMLUIBaseGallery.getHandler(gallery).sendEmptyMessage(0);
			}

			break;

		// Mirror of message 0 toward the previous image: the offset grows up to the view width,
		// and the release and load sides are swapped.
		case 1:
			// auto left
			if (MOMLUIBaseGallery.indexOf(gallery) == 0) { // 더이상 왼쪽으로 이동할게 없으면
				// At the first image the loop switches to message 2, which lowers the positive
				// offset back to zero.
				MOMLUIBaseGallery.resetFlingDistance(gallery);
				MOMLUIBaseGallery.getHandler(gallery).sendEmptyMessage(2);
				break;
			} else if (MOMLUIBaseGallery.getDragOffset(gallery) >= gallery.getWidth()) {
				MOMLUIBaseGallery.setDragOffset(gallery, 0);
				int iIndex = MOMLUIBaseGallery.indexOf(gallery) + 3;
				if (iIndex <= MOMLUIBaseGallery.getDrawables(gallery).length - 1
						&& iIndex >= 0
						&& MOMLUIBaseGallery.getDrawables(gallery)[iIndex] != null) {
					MOMLUIBaseGallery.getDrawables(gallery)[iIndex] = null;
					MOMLUIBaseGallery.getListener(gallery).hideItem(
							MOMLUIBaseGallery.getImagePaths(gallery)[iIndex], "gallery_"
									+ iIndex, "HIDE");
				}
				iIndex = MOMLUIBaseGallery.indexOf(gallery) - 3;
				if (iIndex <= MOMLUIBaseGallery.getDrawables(gallery).length - 1
						&& iIndex >= 0
						&& MOMLUIBaseGallery.getDrawables(gallery)[iIndex] == null) {
					MOMLUIBaseGallery.getListener(gallery).showItem(
							MOMLUIBaseGallery.getMomlContext(gallery),
							MOMLUIBaseGallery.getImagePaths(gallery)[iIndex], "gallery_"
									+ iIndex, gallery.getWidth(),
							gallery.getHeight(), "SHOW");
				}

				MOMLUIBaseGallery.setIndexOf(gallery, MOMLUIBaseGallery.indexOf(gallery) - 1);

				if (MOMLUIBaseGallery.indexOf(gallery) < 0) {
					MOMLUIBaseGallery.setIndexOf(gallery, 0);
				}
				gallery.invalidate();
				if (MOMLUIBaseGallery.getScroll(gallery) != null) {
					MOMLUIBaseGallery.scrollTo(gallery,
							MOMLUIBaseGallery.indexOf(gallery));
				}
				MOMLUIBaseGallery.enableFlicking(gallery);

				MOMLUIBaseGallery.getHandler(gallery).removeMessages(1);
				MOMLUIBaseGallery.getGallery(gallery).fireEvent("onChange");
			} else {
				MOMLUIBaseGallery.setDragOffset(
						gallery,
						MOMLUIBaseGallery.getDragOffset(gallery)
								+ MOMLUIBaseGallery.getFlingDistance(gallery));
				if (MOMLUIBaseGallery.getDragOffset(gallery) >= gallery.getWidth()) {
					MOMLUIBaseGallery.setDragOffset(gallery, gallery.getWidth());
				}
				gallery.invalidate();
				MOMLUIBaseGallery.getHandler(gallery).sendEmptyMessage(1);
			}

			break;

		// Eases a positive offset to zero in fling-distance steps. For example, 120 with a
		// distance of 50 goes to 70, then 20, then is clamped to 0, and the following message
		// stops the loop.
		case 2:
			// restoring left
			if (MOMLUIBaseGallery.getDragOffset(gallery) <= 0) { // 0 도달
				MOMLUIBaseGallery.setDragOffset(gallery, 0);
				gallery.invalidate();
				MOMLUIBaseGallery.getHandler(gallery).removeMessages(2);
				break;
			} else {
				MOMLUIBaseGallery.setDragOffset(
						gallery,
						MOMLUIBaseGallery.getDragOffset(gallery)
								- MOMLUIBaseGallery.getFlingDistance(gallery));
			}
			if (MOMLUIBaseGallery.getDragOffset(gallery) <= 0) {
				MOMLUIBaseGallery.setDragOffset(gallery, 0);
			}
			gallery.invalidate();
			MOMLUIBaseGallery.enableFlicking(gallery);
			MOMLUIBaseGallery.getHandler(gallery).sendEmptyMessage(2);
			break;

		// Same as message 2 for a negative offset, which is raised by the fling distance until it
		// reaches zero.
		case 3:
			// restoring right
			if (MOMLUIBaseGallery.getDragOffset(gallery) >= 0) { // 0 도달 
				MOMLUIBaseGallery.setDragOffset(gallery, 0);
				gallery.invalidate();
				MOMLUIBaseGallery.getHandler(gallery).removeMessages(3);
				break;
			} else {
				MOMLUIBaseGallery.setDragOffset(
						gallery,
						MOMLUIBaseGallery.getDragOffset(gallery)
								+ MOMLUIBaseGallery.getFlingDistance(gallery));
			}
			if (MOMLUIBaseGallery.getDragOffset(gallery) >= 0) {
				MOMLUIBaseGallery.setDragOffset(gallery, 0);
			}
			gallery.invalidate();
			MOMLUIBaseGallery.enableFlicking(gallery);
			MOMLUIBaseGallery.getHandler(gallery).sendEmptyMessage(3);
			break;
		}
	}
}
