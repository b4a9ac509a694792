package org.fenmevex.moml.framework.pub.ui;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;

import org.fenmevex.moml.framework.MomlTestHost;
import org.robolectric.RuntimeEnvironment;

/**
 * Documents whose controls show images from files: the images are written before the document
 * loads, and the application's base is the storage root, so the paths the controls resolve against
 * their document's folder (a file path, for a document in storage) are found.
 */
final class ImageDocuments {
	/** 0xRRGGBB */
	static final int RED = 0xdd2222, GREEN = 0x22aa44, BLUE = 0x2244cc;

	/**
	 * Only static helpers; no instances.
	 */
	private ImageDocuments() {
	}

	static void png(String name, int rgb, int w, int h) throws IOException {
		// All images go into one folder under the application's files directory. A name written
		// again replaces the earlier image.
		File f = new File(new File(RuntimeEnvironment.getApplication().getFilesDir(), "moml-test"), name);
		f.getParentFile().mkdirs();
		FileOutputStream out = new FileOutputStream(f);
		out.write(UserActions.png(w, h, rgb));
		out.close();
	}

	static MomlTestHost load(String layout) throws IOException {
		// The storage root as BASE makes storage-relative image paths resolve to the files written
		// by png().
		return new MomlTestHost(MomlTestHost.map("applicationInfo.xml", MomlTestHost.app("<BASE url=\"storage:/\"/>"),
				"start.xml", "<MOML version=\"1.0\"><UILAYOUT>" + layout + "</UILAYOUT></MOML>"));
	}
}
