/*
 * Layers a RotatingMapView compass over a live CameraView preview, the compass sharing the samples
 * and markers lists. Sensor callbacks feed the control: acceleration is low-pass filtered into
 * gravity, heading rotates the compass, and a location update fetches and parses an XML document
 * from the gpsUpdateSource URL. setDefaultLayout places the compass as a fixed 110-pixel square
 * offset from scaled margins.
 */
package org.fenmevex.moml.framework.pub.ui;

import android.graphics.Color;
import android.location.Location;
import android.view.Gravity;
import android.widget.FrameLayout;

import java.io.InputStream;
import java.net.URL;
import java.net.URLConnection;
import java.util.ArrayList;

import javax.xml.parsers.SAXParser;
import javax.xml.parsers.SAXParserFactory;

import org.fenmevex.moml.core.framework.RotatingMapView;
import org.fenmevex.moml.core.framework.ComponentElement;
import org.fenmevex.moml.framework.pub.core.MOMLContext;
import org.xml.sax.InputSource;
import org.xml.sax.SAXException;
import org.xml.sax.XMLReader;

public class MOMLUIAR extends MOMLUIFrameLayout
{
	private CameraView cameraView;
	private RotatingMapView compassView;
	
	/**
	 * Handed by reference to the compass view at construction.
	 */
	private ArrayList samples = new ArrayList();
	private ArrayList markers = new ArrayList();
	private double[] gravity = new double [3]; // like an accelorometer
	private double heading = 0; 
	
	private String gpsUrl;
	private ArrayList pendingUpdates;
	
	public MOMLUIAR(MOMLContext r_owner, MOMLUIFrameLayout r_parent, ComponentElement el) 
	{
		super(r_owner, r_parent, el);
				
		cameraView = new CameraView(getWindowContext());
		// Added before the compass, so the compass draws above the preview.
		addView(cameraView);
		
		compassView = new RotatingMapView(getWindowContext(), samples, markers);
		compassView.setBackgroundColor(Color.TRANSPARENT);
		addView(compassView);
		// No AttributedFrameLayout takes this control's id and layout from its element, so it takes
		// them here.
		id = el.getAttrValue("id");
		setDefaultLayout(el.getAttrValue("layout"));
		
		gpsUrl = el.getAttrValue("gpsUpdateSource"); 
		pendingUpdates = new ArrayList();
	}
	
	public void AccelerationChanged(float x, float y, float z) 
	{
		
		double norm_Of_g = Math.sqrt(x * x + y * y + z * z);

		// low-pass filter of the normalized acceleration
		final double alpha = 0.8;
		// Each axis is turned into units of g with its sign flipped and blended 20% new to 80%
		// old; a steady z of 9.81 settles gravity[2] near -1.0.
		gravity[0] = (float) (x / -9.81) * 0.2 + gravity[0] * alpha;
		gravity[1] = (float) (y / -9.81) * 0.2 + gravity[1] * alpha;
		gravity[2] = (float) (z / -9.81) * 0.2 + gravity[2] * alpha;

		if (heading != 0) 
		{
			pendingUpdates.size();
		}
	}
	
	public void HeadingChanged(float azimuth, float pitch, float roll) 
	{
		heading = azimuth; 
		// Rotating by the negative azimuth turns the compass against the device, e.g. a heading of
		// 30 turns it by -30.
		compassView.setAngle(-azimuth);
		compassView.invalidate();
	}
	
	public void LocationUpdated(Location location) 
	{
		new StringBuilder("Latitude : ").append(location.getLatitude());
		new StringBuilder("Longitude : ").append(location.getLongitude());

		try 
		{
			// Prepare Parser
			SAXParserFactory spf = SAXParserFactory.newInstance();
			SAXParser sp = spf.newSAXParser();
			XMLReader xr = sp.getXMLReader();
			// Keep external entities from being resolved
			try
			{
				// A feature the parser does not support throws SAXException, which is ignored so
				// parsing still goes ahead.
				xr.setFeature("http://xml.org/sax/features/external-general-entities", false);
				xr.setFeature("http://xml.org/sax/features/external-parameter-entities", false);
			}
			catch (SAXException ignored)
			{
			}
			// Request Document
			new StringBuilder("request url: ").append(gpsUrl);
			// Any failure from here on, such as a malformed or missing URL, a network error or a
			// parse error, is caught below and only builds a message.
			URL sourceUrl = new URL(gpsUrl);
			// Parse Document
			URLConnection urlCon = sourceUrl.openConnection();							
			urlCon.connect();
			InputStream inputStream = urlCon.getInputStream();
			try
			{
				xr.parse(new InputSource(inputStream));
			}
			finally
			{
				// Runs even when parsing throws, so the stream is always closed.
				inputStream.close();
			}
			
		} 
		catch (Exception e) 
		{						
			new StringBuilder("LocationUpdated... error: ").append(e.toString());
		}
		
	}
	
	@Override
	public void
	setDefaultLayout(String p_layout)
	{
		super.setDefaultLayout(p_layout);
		
		// Margins in left, top, right, bottom order; even indices scale by the parent width ratio
		// and odd ones by the height ratio.
		int absMargin[] = {200, 280, 110, 110};

		for (int i = 0; i < 4; ++i) 
        {
        	if (absMargin[i] > 0)
        		absMargin[i] = (int) (absMargin[i] * ((i % 2 == 0) ? getParentWidthRatio() : getParentHeightRatio()));
        }
		
		FrameLayout.LayoutParams mapParteParams;
        mapParteParams = new FrameLayout.LayoutParams(110, 110);
        mapParteParams.gravity = Gravity.LEFT | Gravity.TOP;        
        // Example: with both ratios 0.5, left becomes 100 + 50 = 150 and top 140 + 55 = 195.
        mapParteParams.topMargin = absMargin[1] + 55;
        mapParteParams.leftMargin = absMargin[0] + 50;
        
        compassView.setLayoutParams(mapParteParams);		
        compassView.invalidate();
	}

}
