/*
 * Background task that copies an input stream into one descriptor of a pipe pair, then closes it
 * so the reading side sees end of stream.
 */
package org.fenmevex.moml.core.framework;

import android.net.Uri;
import android.os.AsyncTask;
import android.os.Bundle;
import android.os.ParcelFileDescriptor;

import java.io.IOException;
import java.io.InputStream;

public final class PipeWriteTask extends AsyncTask
{
	private final StreamCopier writer;
	private final ParcelFileDescriptor[] pipes;
	private final Uri uri;
	private final String name;
	private final Bundle bundle;
	private final InputStream stream;
	
	public PipeWriteTask(final StreamCopier writer, final ParcelFileDescriptor[] pipes, Uri uri, String name, Bundle bundle, InputStream stream)
	{
		this.writer = writer;
		this.pipes = pipes;
		this.uri = uri;
		this.name = name;
		this.bundle = bundle;
		this.stream = stream;
	}
	
	@Override
	protected Object doInBackground(Object... arg0) {
		
		// Only pipes[1] is written here and closed below; pipes[0] is left for the consumer. A
		// failing close is ignored, and the task still returns null.
		StreamCopier.copyStreamToDescriptor(pipes[1], stream);

		// Done with the file.
		try {
			pipes[1].close();
		} catch (IOException e) {
			
		}
		
		return null;
	}
	
}
