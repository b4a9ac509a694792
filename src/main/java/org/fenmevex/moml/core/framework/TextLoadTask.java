/*
 * Loads text for ScriptEvaluator.loadContent. Inline markup comes back as given; otherwise the
 * location is resolved against the base path, opened through the owner and read line by line, with
 * "" returned on any failure or missing resource.
 */
package org.fenmevex.moml.core.framework;

import java.io.BufferedReader;
import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;

import org.fenmevex.moml.framework.util.MOMLMisc;

final class TextLoadTask implements ResultSupplier {

	TextLoadTask(final ScriptEvaluator owner, final String data, final String basePath) {
		this.owner = owner;
		url = data;
		this.basePath = basePath;
	}

	private String loadText() {
		InputStream is = null;
		try {
			// Data starting with '<' is treated as literal content, not as a location.
			if (url.startsWith("<")) {
				return url;
			}

			String url2 = url;
			// Everything up to and including the first "url:" is dropped, wherever it occurs.
			int i = url.indexOf("url:");
			if (i != -1) {
				url2 = url.substring(i + "url:".length());
			}
			
			final String url3 = MOMLMisc.resolveUrl(basePath, url2);

			is = owner.openResource(url3);

			if (is != null) {
				final BufferedReader reader =
					new BufferedReader(new InputStreamReader(is));
				final StringBuilder builder = new StringBuilder();
				String line;
				while ((line = reader.readLine()) != null) {
					// readLine strips "\r\n" or "\n", so every line, including the last, ends with
					// a single '\n'.
					builder.append(line).append('\n');
				}
				return builder.toString();
			}
		} catch (Exception e) {
			e.printStackTrace();
		} finally {
			if (is != null)
				try {
					is.close();
				} catch (IOException e) {
					e.printStackTrace();
				}
		}
		return "";
	}

	@Override
	public final Object compute() {
		return loadText();
	}

	private ScriptEvaluator owner;
	private final String url;
	private final String basePath;
}
