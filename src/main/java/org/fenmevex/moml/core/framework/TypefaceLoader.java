/*
 * Resolves a font name to a Typeface. Names outside the system families are looked up in a cache
 * shared by all instances. If the name contains a slash, the font is loaded from an asset or a
 * resource file, and otherwise the normal default typeface is used. Whatever is found, the
 * fallback included, is cached under the name alone, so a failed load is not retried and the style
 * argument has no effect on these fonts.
 */
package org.fenmevex.moml.core.framework;

import android.graphics.Typeface;
import android.os.StrictMode;

import java.io.IOException;
import java.io.InputStream;
import java.util.HashMap;

import org.fenmevex.moml.framework.pub.core.MOMLContext;
import org.fenmevex.moml.framework.util.MOMLMisc;

public final class TypefaceLoader {
	private MOMLContext context = null;
	private static HashMap typefaceCache = new HashMap();
	
	public TypefaceLoader(MOMLContext context)
	{
		this.context = context;
	}
	
	public final Typeface getTypeface(String name, int style) // style : @see Typeface.NORMAL
	{
		// "default" and the named system families keep the requested style; other names
		// fall through to the cache lookup.
		if(name.equals("default"))
		{
			return Typeface.defaultFromStyle(style);
		}
		else
		{
			if(name.equals("serif"))
			{
				return Typeface.create(Typeface.SERIF, style);
			}
			else if(name.equals("sans-serif"))
			{
				return Typeface.create(Typeface.SANS_SERIF, style);
			}
			else if(name.equals("monospace"))
			{
				return Typeface.create(Typeface.MONOSPACE, style);
			}
		}
		
		Typeface cachedTypeface = (Typeface)typefaceCache.get(name);
		if(cachedTypeface != null)
		{
			return cachedTypeface;
		}
		
		Typeface tf = null;
		
		// path-based resource
		if(tf == null && name.indexOf("/") >= 0)
		{
			if(MOMLMisc.matchesScheme(PathScheme.EMBED, name))
			{
				// Drops the first seven characters of the name and loads the rest from the app's
				// assets; a failure leaves tf null.
				String assetFontFile = name.substring(7); // asset font file
				try
				{
					tf = Typeface.createFromAsset(context.getMomlView().getContext().getAssets(), assetFontFile);
				}
				catch(Exception e){}
			}
			else
			{
				// Error reporting is silenced and StrictMode relaxed to permitAll for the resource
				// lookup; both previous settings are restored afterwards.
				boolean restoreErrorsSuppressed = context.getErrorManager().setErrorSuppressed(true); // suppress errors
				
				StrictMode.ThreadPolicy restoreThreadPolicy = StrictMode.getThreadPolicy();
				StrictMode.ThreadPolicy policy = new StrictMode.ThreadPolicy.Builder().permitAll().build();
				StrictMode.setThreadPolicy(policy);
				
				InputStream in = context.getResFileManager().getResource(name);
				if(in != null)
				{
					try {
						// The stream is closed at once; only the source name a NamedStream exposes
						// is used, to load the font from that file.
						in.close();
					} catch (IOException e) {
					}
					
					if(in instanceof NamedStream)
					{
						NamedStream nstream = (NamedStream)in;
						try
						{
							tf = android.graphics.Typeface.createFromFile(nstream.getSourceName());
						}
						catch (Exception e) {
							e.printStackTrace();
						}
					}
				}
				
				StrictMode.setThreadPolicy(restoreThreadPolicy);
				
				context.getErrorManager().setErrorSuppressed(restoreErrorsSuppressed); // end error suppression mode
			}
		}
		if(tf == null)
		{
			tf = Typeface.defaultFromStyle(Typeface.NORMAL);
		}
		typefaceCache.put(name, tf);
		return tf;
	}
}
