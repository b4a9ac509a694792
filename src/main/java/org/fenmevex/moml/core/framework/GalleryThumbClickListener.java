package org.fenmevex.moml.core.framework;

import android.view.View;

import org.fenmevex.moml.framework.pub.ui.MOMLUIGallery;

/**
 * Click listener for the thumbnails of MOMLUIGallery. 
 * Moves the gallery to the index of the clicked thumbnail image;
 * the loaded gallery images are released and the current image is shown as a preview meanwhile.
 */
public final class GalleryThumbClickListener implements View.OnClickListener {
	
	private MOMLUIGallery gallery;
	
	/**
	 * Constructor.
	 * @param gallery 
	 */
	public GalleryThumbClickListener(MOMLUIGallery gallery) {
		super();
		this.gallery = gallery;
	}

	/* (non-Javadoc)
	 * @see android.view.View.OnClickListener#onClick(android.view.View)
	 */
	@Override
	public final void onClick(View v) {
		// Each thumbnail carries its index as its tag; a tag that is not an integer throws here.
		MOMLUIGallery.setCurrentIndex(gallery, Integer.parseInt(v.getTag().toString()));
		// Every loaded image is released before the jump so only images near the new index stay in
		// memory.
		for (int j = 0; j < MOMLUIGallery.getDrawables(gallery).length; ++j) {
			if (MOMLUIGallery.getDrawables(gallery)[j] != null) {
				MOMLUIGallery.getDrawables(gallery)[j] = null;
				MOMLUIGallery.getImgCache(gallery).releaseImage(MOMLUIGallery.getImagePaths(gallery)[j], "gallery_"+j, "HIDE");
			}
		}
		
		if (MOMLUIGallery.getPrevPreview(gallery) != null) {
			MOMLUIGallery.getPrevPreview(gallery).setBackgroundDrawable(null);
		}
		MOMLUIGallery.getImgCache(gallery).cancel("gallery_prev");
		// The image at the base gallery's current index is loaded as "gallery_prev", shown during
		// the slide.
		MOMLUIGallery.getImgCache(gallery).loadImage(gallery.getMomlContext(), MOMLUIGallery.getImagePaths(gallery)[MOMLUIGallery.getBaseGallery(gallery).getIndex()], "gallery_prev", gallery.getWidth(), gallery.getHeight(), "SHOW");
		MOMLUIGallery.loadGalleryImages(gallery, MOMLUIGallery.getCurrentIndex(gallery), gallery.getWidth(), gallery.getHeight());
		MOMLUIGallery.slideGalleryToIndex(gallery, MOMLUIGallery.getBaseGallery(gallery), MOMLUIGallery.getCurrentIndex(gallery));
	}

}
