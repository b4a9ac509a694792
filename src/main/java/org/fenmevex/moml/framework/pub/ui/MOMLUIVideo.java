/*
 * Plays a video from the "src" attribute on a SurfaceView inside this frame layout, with a play
 * button on top and timed captions in a transparent WebView. play() creates the surface on demand
 * and waits until surfaceCreated sets surfaceReady (using pendingPlay). It then sets the data
 * source and calls prepareAsync. onPrepared and onVideoSizeChanged each set a flag, and once both
 * are set, ensureLoadingLayout starts playback and grows the surface from 1x1 to full size.
 * Captions are parsed from "captionSrc" into the captions list by removeProgressBar and looked up
 * by time in fractionalOffset. stop() clears both flags and removes the surface, so the next
 * play() rebuilds it and prepares again.
 */
package org.fenmevex.moml.framework.pub.ui;

import android.content.res.AssetFileDescriptor;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.drawable.Drawable;
import android.media.AudioManager;
import android.media.MediaPlayer;
import android.os.Build;
import android.os.Handler;
import android.view.Gravity;
import android.view.SurfaceHolder;
import android.view.SurfaceView;
import android.view.View;
import android.webkit.WebView;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.LinearLayout;

import java.io.BufferedReader;
import java.io.ByteArrayInputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.lang.reflect.InvocationTargetException;
import java.lang.reflect.Method;
import java.util.ArrayList;
import java.util.Locale;

import org.fenmevex.moml.core.framework.AttributedFrameLayout;
import org.fenmevex.moml.core.framework.CaptionCue;
import org.fenmevex.moml.core.framework.CaptionUpdater;
import org.fenmevex.moml.core.framework.PlaybackStates;
import org.fenmevex.moml.core.framework.PlayerState;
import org.fenmevex.moml.core.framework.TrackedMediaPlayer;
import org.fenmevex.moml.core.framework.ComponentElement;
import org.fenmevex.moml.core.framework.VideoClickListener;
import org.fenmevex.moml.core.framework.VideoInfoListener;
import org.fenmevex.moml.core.framework.VideoPlayRunnable;
import org.fenmevex.moml.core.framework.VideoStopRunnable;
import org.fenmevex.moml.framework.pub.core.MOMLContext;
import org.fenmevex.moml.framework.pub.object.File;
import org.fenmevex.moml.framework.pub.objectapi.ObjectApiInfo;
import org.fenmevex.moml.framework.util.MOMLMisc;

public class MOMLUIVideo extends AttributedFrameLayout implements MediaPlayer.OnBufferingUpdateListener, MediaPlayer.OnCompletionListener, MediaPlayer.OnPreparedListener,
		MediaPlayer.OnVideoSizeChangedListener, MediaPlayer.OnErrorListener, SurfaceHolder.Callback
{
	/**
	 * Created in the constructor and released in remove(); its getState() value decides what
	 * isPlay, hideImages, stop and the position methods do.
	 */
	private TrackedMediaPlayer mediaPlayer;

	private SurfaceHolder surfaceHolder;
	private SurfaceView surfaceView;
	/**
	 * CaptionCue entries in the order they appear in the caption file; removeProgressBar clears
	 * and refills the list, and fractionalOffset scans all of it.
	 */
	private ArrayList captions = new ArrayList();
	/**
	 * Caption display; kept invisible until stopLoading finds captions, and reset to a blank page
	 * by stop().
	 */
	private WebView webView;

	// true when the surface has been created.
	private boolean surfaceReady;
	// true prepared function is called by mediaPlayer framework.
	private boolean prepared;
	// true when play was requested before the surface was created.
	private boolean pendingPlay;
	// true when onVideoSizeChanged function is called by mediaPlayer
	// framework.
	private boolean videoSizeKnown;

	private ImageView playButton;

	/**
	 * Holds the named start, pause and stop icons; updateImage fills in each icon when its
	 * drawable arrives.
	 */
	private PlaybackStates buttonImages;

	/**
	 * Built lazily by getObjectApiInfo and shared by all instances.
	 */
	public static ObjectApiInfo objApiInfo;

	/**
	 * Caption updater thread; stopLoading creates one only while this reference is null, and when
	 * there are no captions it only drops the reference.
	 */
	public Thread updateThread;

	/**
	 * Delegates to fractionalOffset; returns an empty string when no cue has started yet at
	 * currentTime.
	 */
	public static String getCaption(MOMLUIVideo currentVideo, int currentTime)
	{
		return currentVideo.fractionalOffset(currentTime);
	}

	/*
	 * attribute값이 변경됨에 따른 caption Data 분리
	 */
	public static void reloadCaptions(MOMLUIVideo target)
	{
		// Re-reads the captionSrc file and rebuilds the cue list through removeProgressBar.
		target.removeProgressBar();
	}

	public static void refreshSurface(MOMLUIVideo target)
	{
		// Runs startLoading, which enlarges the surface once playback has moved past 10 ms and
		// otherwise schedules another check.
		target.startLoading();
	}

	public static TrackedMediaPlayer getMediaPlayer(MOMLUIVideo target) {
		return target.mediaPlayer;
	}	

	public static WebView getWebView(MOMLUIVideo target)
	{
		return target.webView;
	}

	public static ObjectApiInfo getObjectApiInfo()
	{
		// Registers the script-visible methods and properties with their version strings once;
		// later calls return the same object.
		if (objApiInfo == null)
		{
			Class superClass = MOMLUIVideo.class.getSuperclass();
			objApiInfo = ObjectApiInfo.createObjectApiInfo("VIDEO", "1.0.5", "1.0.5", "", superClass);
			objApiInfo.registerMethod("play", null, 0, "1.0.5", "1.0.5", "");
			objApiInfo.registerMethod("pause", null, 0, "1.0.5", "1.0.5", "");
			objApiInfo.registerMethod("stop", null, 0, "1.0.5", "1.0.5", "");
			objApiInfo.registerMethod("rewind", null, 0, "1.0.5", "1.0.5", "");
			objApiInfo.registerProperty("captionSrc", null, "1.0.5", "1.0.5", "");
			objApiInfo.registerMethod("isPlay", null, 0, "1.0.5", "1.0.5", "");

			objApiInfo.registerProperty("playPosition", null, "1.1.2", "1.1.2", "");
			objApiInfo.registerMethod("playLength", null, 0, "1.1.2", "1.1.2", "");

			//added in 112
			objApiInfo.registerProperty("controls", null, "1.1.2", "1.1.2", "");
		}
		return objApiInfo;
	}

	public MOMLUIVideo(MOMLContext cx, MOMLUIFrameLayout parent, ComponentElement uiElement)
	{
		super(cx, parent, uiElement);
		mediaPlayer = new TrackedMediaPlayer();
	}

	/**
	 * Defaults: caption "true", repeat "false", controls "default"; any other attribute has no
	 * default and gets null.
	 */
	protected final String getDefaultAttrValue(String attr)
	{
		if (attr.equals("caption"))
			return "true";
		else if (attr.equals("repeat"))
			return "false";
		else if(attr.equals("controls"))
			return "default";
		else
			return null;
	}

	public final void onInitialUpdate()
	{
		super.onInitialUpdate();

		// Builds the overlay stack: captions at the bottom and a centred play button above them.
		// The video surface is added later, at index 0, underneath both.
		webView = new WebView(getContext());
		webView.setVisibility(View.INVISIBLE);
		//hide captions
		webView.setBackgroundColor(0);
		// A single non-breaking space gives the WebView blank content; stop() uses the same reset.
		webView.loadDataWithBaseURL(null, "&nbsp;", "text/html", "utf-8", null);

		int webSDKVersion = android.os.Build.VERSION.SDK_INT;
		// setLayerType only exists from Honeycomb on, so it is called reflectively and only on
		// those versions.
		if (webSDKVersion >= android.os.Build.VERSION_CODES.HONEYCOMB)
		{
			setSoftwareLayer(webView);
		}

		// The caption view spans the full width and sits 2 px above the bottom edge.
		FrameLayout.LayoutParams layoutParams = new FrameLayout.LayoutParams(FrameLayout.LayoutParams.FILL_PARENT, FrameLayout.LayoutParams.WRAP_CONTENT);
		layoutParams.gravity = Gravity.CENTER_HORIZONTAL | Gravity.BOTTOM;

		layoutParams.bottomMargin = 2;

		LinearLayout imgsLayout = new LinearLayout(getContext());
		imgsLayout.setLayoutParams(new FrameLayout.LayoutParams(FrameLayout.LayoutParams.FILL_PARENT, FrameLayout.LayoutParams.FILL_PARENT));
		imgsLayout.setGravity(Gravity.CENTER);

		playButton = new ImageView(getContext());
		playButton.setLayoutParams(new FrameLayout.LayoutParams(100, 100));
		imgsLayout.addView(playButton);
		playButton.setOnClickListener(new VideoClickListener(this));

		// Only the start icon is requested here; its drawable arrives later through updateImage,
		// which sets it as the button background.
		buttonImages = new PlaybackStates((byte) 0);
		imgCache.loadImage(getMomlContext(), "embed:/org_fenmevex_moml_framework/video/start.png", buttonImages.start.name, 100,
			100, "SHOW");

		addView(webView, layoutParams);
		addView(imgsLayout);
		
		// With controls "none" the whole button layer is hidden, whatever hideImages later does to
		// the button itself.
		if(MOMLMisc.equalsOrBothEmpty(getAttrValue("controls"), "none"))
			imgsLayout.setVisibility(View.INVISIBLE);

		this.setBackgroundColor(Color.BLACK);

		if (MOMLMisc.isTrue(getAttrValue("autoPlay")))
		{
			play();
		}
	}

	/**
	 * True when at least one caption cue exists; stopLoading uses it to decide whether to show
	 * captions and start the updater.
	 */
	private boolean refreshDefaultImage()
	{
		if (captions.isEmpty())
		{
			return false;
		}

		return true;
	}

	/**
	 * Finds the latest cue whose time is at or before mil, and joins cues that share that time
	 * with <br/>. Example with cues (1000,"A"), (1000,"B"), (3000,"C") and mil 2000: A is taken, B
	 * has the same time and is appended, and C is skipped, giving "A<br/>B". An earlier cue listed
	 * after a later one is ignored.
	 */
	private String fractionalOffset(int mil)
	{

		CaptionCue temp = null;

		String tempString = "";

		for (int i = 0; i < captions.size(); i++)
		{

			CaptionCue cue = (CaptionCue) captions.get(i);

			if (cue.time > mil)
			{
				continue;
			}

			if (temp != null)
			{
				if (cue.time <= temp.time)
				{
					if (temp.time == cue.time)
					{
						if (MOMLMisc.isNotEmpty(tempString))
							tempString = tempString + "<br/>";

						tempString = tempString + cue.text;
					}
					continue;
				}
			}

			temp = cue;
			tempString = temp.text;
		}

		return tempString;
	}

	/**
	 * Loads the captionSrc file into captions. A ".smi" extension (any case) selects SAMI parsing
	 * (type 1); any other extension selects the "-->" timing format (type 2).
	 */
	private void removeProgressBar()
	{
		String source = getAttrValue("captionSrc");

		// A null or empty captionSrc returns here, before captions.clear(), so any previously
		// loaded cues stay.
		if (!MOMLMisc.isNotEmpty(source))
		{
			return;
		}

		int type = 0;

		if (MOMLMisc.getFileExtension(source).compareToIgnoreCase("smi") == 0)
		{
			type = 1;
		}
		else
		{
			type = 2;
		}

		source = MOMLMisc.resolveUrl(uiElement.getRelativePath(), source);
		InputStream stream = getMomlContext().getResFileManager().getResource(source);

		captions.clear();

		// string Builder로 커버 가능.

		try
		{
			String input = null;

			CaptionCue current = null;

			// The whole stream is read into a string and the stream is closed; the reader then
			// works on a copy of those bytes.
			BufferedReader reader =
					new BufferedReader(new InputStreamReader(new ByteArrayInputStream(File
						.getStringFromStream(stream).getBytes())));
			if (stream != null) stream.close();

			while ((input = reader.readLine()) != null)
			{

				// 여기서도 UpperCase로 인한 오류 발생 가능
				String uppercasedInput = input.toUpperCase(Locale.US);

				if (type == 0)
				{
					if (uppercasedInput.contains("<SAMI"))
					{
						type = 1;
					}
					else
					{
						try
						{
							int num = Integer.parseInt(input);
							if (num == 1)
							{
								type = 2;
							}
						}
						catch (NumberFormatException e)
						{

						}

					}
				}

				if (type == 1)
				{
					// The time is taken between the first "=" and the first ">". For example,
					// "<SYNC Start=1500><P Class=X>Hello" gives time 1500. Two tags are then
					// stripped, leaving "Hello". A non-numeric time throws and ends parsing
					// through the outer catch.
					if (uppercasedInput.contains("<SYNC"))
					{
						int time = 0;
						time = Integer.parseInt(input.substring(input.indexOf("=") + 1, input.indexOf(">")));

						// A repeated SYNC with the same time reuses the current cue, and its text
						// is replaced rather than appended.
						if (current == null || current.time != time)
						{
							current = new CaptionCue();
							captions.add(current);
							current.time = time;
						}

						input = input.substring(input.indexOf(">") + 1, input.length());
						input = input.substring(input.indexOf(">") + 1, input.length());
					}
					else
					{
						// After </BODY> current is null, so the remaining lines are skipped.
						// Before that, each non-SYNC line is appended to the current cue's text
						// without a separator.
						if (uppercasedInput.contains("</BODY>"))
						{
							current = null;
						}
						if (current == null)
						{
							continue;
						}
						input = current.text + input;
					}
					current.text = input;
				}
				else if (type == 2)
				{
					// Skips index numbers and blank lines until a timing line containing "-->"
					// appears. At end of file input becomes null, the check below continues, and
					// the outer loop ends.
					while (!input.contains("-->"))
					{
						if ((input = reader.readLine()) == null)
						{
							break;
						}
					}

					if (!MOMLMisc.isNotEmpty(input))
					{
						continue;
					}

					// For example, "00:00:01,000 --> 00:00:02,000" gives start 1000 and end 2000.
					long start = applyColor(input.split("-->")[0]);
					long end = applyColor(input.split("-->")[1]);

					// null pointer exception 고려
					String text = "";

					// Text lines up to the next blank line or end of file are HTML-escaped and
					// joined with <br/>.
					while (true)
					{
						input = reader.readLine();
						if (input == null || input.trim().equals(""))
						{
							break;
						}

						if (MOMLMisc.isNotEmpty(text))
						{
							text += "<br/>";
						}
						input = applyThickness(input);
						text = text + input;
					}

					// A start time equal to the previous block's end reuses that empty end cue
					// instead of adding a duplicate time. Each block then adds an empty cue at its
					// end time, so fractionalOffset returns blank text after the caption expires.
					if (current == null || current.time != start)
					{
						current = new CaptionCue();
						captions.add(current);
						current.time = start;
					}

					current.text = text;

					current = new CaptionCue();
					captions.add(current);
					current.time = end;
					current.text = "";
				}
			}
			reader.close();
		}
		catch (Exception ex)
		{
			// Any parse or read failure stops parsing; cues collected up to that point stay in the
			// list.
			ex.printStackTrace();

		}
	}

	/**
	 * Converts "hh:mm:ss,mmm" to milliseconds. For example, "01:02:03,004" gives 3600000 + 120000
	 * + 3000 + 4 = 3723004. A missing field or a non-number throws to the caller.
	 */
	private static long applyColor(String popcorn)
	{

		long hours = Long.parseLong(popcorn.split(":")[0].trim());

		long minutes = Long.parseLong(popcorn.split(":")[1].trim());

		long seconds = Long.parseLong(popcorn.split(":")[2].split(",")[0].trim());

		long miliseconds = Long.parseLong(popcorn.split(":")[2].split(",")[1].trim());

		return hours * 60 * 60 * 1000 + minutes * 60 * 1000 + seconds * 1000 + miliseconds;
	}

	private static String applyThickness(String string)
	{

		// "&" is replaced first so the "&" in the entities added afterwards is not escaped again.
		string = string.replace("&", "&amp;");
		string = string.replace("\"", "&quot;");
		string = string.replace("<", "&lt;");
		string = string.replace(">", "&gt;");
		return string;
	}

	/*
	 * 웹뷰(뷰) 대상으로 본 함수 수행 by using setSoftwareLayer - function was
	 * reflected in webView component-
	 */
	private static void setSoftwareLayer(View target)
	{
		Class viewClass = target.getClass();

		try
		{
			// Each reflection failure is only printed, and the view keeps its default layer type.
			Method layerTypeMethod =
					viewClass.getMethod("setLayerType", Integer.TYPE, Paint.class);

			layerTypeMethod.invoke(target, View.LAYER_TYPE_SOFTWARE, null);
		}
		catch (SecurityException e)
		{
			e.printStackTrace();
		}
		catch (NoSuchMethodException e)
		{
			e.printStackTrace();
		}
		catch (IllegalArgumentException e)
		{
			e.printStackTrace();
		}
		catch (IllegalAccessException e)
		{
			e.printStackTrace();
		}
		catch (InvocationTargetException e)
		{
			e.printStackTrace();
		}
	}

	/**
	 * True when the asset folder listing contains the file name. play() uses this to report
	 * "invalid format" rather than "file not found". An IOException counts as not found.
	 */
	private boolean applyEffect(String source)
	{
		try
		{
			String folder = MOMLMisc.getParentPath(source);
			String file = MOMLMisc.getFileName(source);

			String[] files = this.getResources().getAssets().list(folder);

			for (int i = 0; i < files.length; i++)
			{
				if (files[i].equals(file))
				{
					return true;
				}
			}
		}
		catch (IOException e)
		{
		}
		return false;
	}

	private void resetImages()
	{
		this.setKeepScreenOn(true);
	}

	/**
	 * Starts or resumes the player, keeps the screen on while it plays, and shows the captions and
	 * their updater thread only when captions exist. It is reached from ensureLoadingLayout on
	 * first preparation and from play() when already prepared.
	 */
	private void stopLoading()
	{

		mediaPlayer.start();

		if (mediaPlayer.isPlaying())
		{
			resetImages();
		}

		if (refreshDefaultImage())
		{
			webView.setVisibility(View.VISIBLE);
			if (updateThread == null)
			{
				updateThread = new Thread(new CaptionUpdater(this));
				updateThread.start();
			}
		}
		else
		{
			webView.setVisibility(View.INVISIBLE);
			updateThread = null;
		}

		// Updates the play button for the new player state.
		hideImages();
	}

	private void showLoadingProgress()
	{
		this.setKeepScreenOn(false);
	}

	public void onBufferingUpdate(MediaPlayer mp, int percent)
	{
		return;
	}

	public void onPrepared(MediaPlayer mediaplayer)
	{
		// Playback waits until both onPrepared and a valid onVideoSizeChanged have arrived, in
		// either order; whichever comes second calls ensureLoadingLayout.
		prepared = true;
		if (videoSizeKnown)
		{
			ensureLoadingLayout();
		}
	}

	public void onCompletion(MediaPlayer mediaplayer)
	{
		hideImages();

		showLoadingProgress();

		// Fires the script's onComplete event after the button is shown again and the screen-on
		// flag is released.
		fireEvent("onComplete");
		return;
	}

	public void surfaceChanged(SurfaceHolder surfaceholder, int i, int j, int k)
	{
		// TODO : 처리해야 함.
		return;
	}

	public void surfaceDestroyed(SurfaceHolder surfaceholder)
	{
		try
		{
			if (mediaPlayer != null)
			{
				// Detaches the player from the surface that is going away; any exception is
				// ignored. Clearing surfaceReady makes the next play() wait for a new surface.
				mediaPlayer.setDisplay(null);
			}
		}
		catch (Exception ex)
		{
		}

		surfaceReady = false;

		return;
	}

	public void onVideoSizeChanged(MediaPlayer mediaplayer, int width, int height)
	{
		// A zero width or height leaves videoSizeKnown false, so playback waits for a later report
		// with a real size.
		if (width == 0 || height == 0)
		{
			StringBuilder sb = new StringBuilder();
			sb.append("invalid video width(");
			sb.append(width);
			sb.append(") or height(");
			sb.append(height);
			sb.append(")");
			return;
		}
		videoSizeKnown = true;
		if (prepared)
		{
			ensureLoadingLayout();
		}
	}

	private void ensureLoadingLayout()
	{
		// 레이아웃의 사이즈에 따라 영상 사이즈 조절
		if (surfaceHolder != null)
		{
			// setSizeFromLayout makes the surface take its size from its layout params, which
			// startLoading later sets to full size.
			surfaceHolder.setSizeFromLayout();
		}
		stopLoading();
		startLoading();
	}

	public void surfaceCreated(SurfaceHolder surfaceholder)
	{
		surfaceReady = true;
		// Attaches the new surface, then replays a play() that arrived before the surface existed.
		mediaPlayer.setDisplay(surfaceView.getHolder());

		if (pendingPlay)
		{
			pendingPlay = false;
			play();
		}
	}

	/**
	 * Replaces any old surface with a new SurfaceView at index 0, behind the captions and button.
	 * It starts at 1x1 so no blank video area appears before frames are decoded. setType(3) is the
	 * push-buffers surface type.
	 */
	private void exportDrawingToFile()
	{
		updateLayoutAttr();

		surfaceView = new SurfaceView(getContext());
		surfaceView.setBackgroundColor(0);

		surfaceHolder = surfaceView.getHolder();
		surfaceHolder.addCallback(this);
		surfaceHolder.setType(3);

		// zOrderTop "true" puts the surface above the window, which can cover the caption and
		// button layers.
		if (MOMLMisc.equalsOrBothEmpty(uiElement.getAttrValue("zOrderTop"), "true"))
		{       
			surfaceView.setZOrderOnTop(true); 
		}

		addView(surfaceView, 0, new FrameLayout.LayoutParams(1, 1));
	}

	/**
	 * Removes the surface and clears surfaceReady, so the next play() builds a new surface and
	 * waits for surfaceCreated.
	 */
	private void updateLayoutAttr()
	{
		if (surfaceView != null)
		{
			surfaceView.setVisibility(View.INVISIBLE);
			surfaceView.invalidate();
			removeView(surfaceView);
			surfaceView = null;
			surfaceHolder = null;
			surfaceReady = false;
		}
	}

	/**
	 * Does nothing unless isPlay() is true. Until the position passes 10 ms it schedules a
	 * VideoStopRunnable 50 ms later. After that the surface gets -1 (match parent) in both
	 * dimensions.
	 */
	private void startLoading()
	{

		if (!isPlay())
		{
			return;
		}

		if (mediaPlayer.getCurrentPosition() > 10)
		{
			if (surfaceView != null)
			{
				FrameLayout.LayoutParams layoutParams = new FrameLayout.LayoutParams(-1, -1);
				surfaceView.setLayoutParams(layoutParams);
			}
		}
		else
		{
			new Handler().postDelayed(new VideoStopRunnable(this), 50);
		}
	}

	/**
	 * Always applies the start icon, whichever image just arrived.
	 */
	private void removeLoadingLayout()
	{
		playButton.setBackgroundDrawable(buttonImages.start.icon);
	}

	public boolean onError(MediaPlayer mediaplayer, int i, int j)
	{
		// TODO : 오류 처리해야 함.
		getMomlContext().setError("video.error", "Video error", "code:" + i + "-" + j);
		// Returning false lets MediaPlayer go on to call onCompletion, which restores the button
		// and fires onComplete.
		return false;
	}

	public void pause()
	{
		// Pauses only in PREPARED, PREPARING or STARTED, as judged by isPlay().
		if (isPlay())
		{
			mediaPlayer.pause();
		}

		hideImages();
	}

	public void play()
	{
		// Order matters: the surface must exist and be ready before a data source is set. Without
		// a ready surface the request is parked in pendingPlay and replayed by surfaceCreated.
		String source = getAttrValue("src");

		if (source == null || source.length() == 0)
		{
			return;
		}

		if (surfaceView == null)
		{
			exportDrawingToFile();
		}

		if (!surfaceReady)
		{
			pendingPlay = true;
			return;
		}

		// An already prepared player, for example a paused one, resumes without resetting its data
		// source.
		if (prepared)
		{
			stopLoading();
			return;
		}
		else if (MOMLMisc.isNotEmpty(source))
		{
			String resolvedSource = MOMLMisc.resolveUrl(uiElement.getRelativePath(), source);
			
			String absSource = getMomlContext().getResFileManager().calculateResPath(resolvedSource);
			int embedPos = absSource.indexOf("embed:/");

			try
			{
				mediaPlayer.reset();

				// An "embed:/" prefix at position 0 means a packaged asset, opened through an
				// asset file descriptor with its offset and length.
				if (embedPos == 0)
				{
					absSource = absSource.substring("embed:/".length());
					AssetFileDescriptor fd = getMomlContext().getResourceManager().getResourceAssetFileDescriptor(absSource);
					if (fd != null)
					{
						mediaPlayer.setDataSource(fd.getFileDescriptor(), fd.getStartOffset(), fd.getLength());
					}
					else
					{
						String errorCode, errorSummary;
						// The error is reported through the context; execution continues to the
						// setup below.
						if (applyEffect(absSource))
						{
							errorCode = "video.format";
							errorSummary = "invalid format";
						}
						else
						{
							errorCode = "video.fileNotFound";
							errorSummary = "file not found";
						}
						getMomlContext().setError(errorCode, errorSummary, source);
					}
				}
				else
				{
					String urlPath = absSource;
					// "storage:" paths are converted to an absolute file path; any other source
					// string goes to setDataSource unchanged.
					if (urlPath.startsWith("storage:"))
						urlPath = getMomlContext().getResFileManager().convertStoragePathToAbolutePath(absSource);
					mediaPlayer.setDataSource(urlPath);
				}

				surfaceView.setVisibility(View.VISIBLE);

				mediaPlayer.setDisplay(surfaceView.getHolder());
				mediaPlayer.setAudioStreamType(AudioManager.STREAM_MUSIC);
				mediaPlayer.setOnInfoListener(new VideoInfoListener());
				mediaPlayer.setOnErrorListener(this);

				mediaPlayer.setOnBufferingUpdateListener(this);
				mediaPlayer.setOnCompletionListener(this);
				mediaPlayer.setOnPreparedListener(this);
				mediaPlayer.setOnVideoSizeChangedListener(this);

				mediaPlayer.setScreenOnWhilePlaying(true);

				String repeatVal = getAttrValue("repeat");
				// Only the exact value "true" enables looping.
				if (repeatVal != null && repeatVal.equals("true"))
				{
					mediaPlayer.setLooping(true);
				}

				// Returns at once; playback begins from the onPrepared and onVideoSizeChanged
				// callbacks, not here.
				mediaPlayer.prepareAsync();
				resetImages();
			}
			catch (Exception ex)
			{
				ex.printStackTrace();
				getMomlContext().setError("video.play", "video play error", source);
			}
		}
	}

	public void stop()
	{
		// Acts when preparing, prepared, playing, paused or completed. Clearing both flags makes
		// the next play() set the data source and prepare again on a fresh surface.
		if (isPlay() || loadLoadingImage() || (mediaPlayer.getState() == PlayerState.COMPLETED)) {
			videoSizeKnown = false;
			prepared = false;
			mediaPlayer.setDisplay(null);
			mediaPlayer.stop();

			updateLayoutAttr();

			webView.setVisibility(View.INVISIBLE);
			webView.loadDataWithBaseURL(null, "&nbsp;", "text/html", "utf-8", null);
			hideImages();

			showLoadingProgress();
		}
	}

	private boolean loadLoadingImage()
	{
		return mediaPlayer.getState() == PlayerState.PAUSED;
	}

	/**
	 * When not playing, the seek is followed by play, which starts playback.
	 */
	public void rewind()
	{
		if (!isPlay())
		{
			setPlayPosition(0);
			play();
		}
		else
		{
			// While playing, rewinding only seeks to the start.
			setPlayPosition(0);
		}
	}

	public void setPlayPosition(int position)
	{
		PlayerState state = mediaPlayer.getState();
		try
		{
			// Seeks only in states listed here; in any other state the call is ignored, and
			// exceptions are swallowed.
			if (state == PlayerState.PREPARED || state == PlayerState.STARTED || state == PlayerState.STOPPED || state == PlayerState.PAUSED || state == PlayerState.COMPLETED)
				mediaPlayer.seekTo(position);
		}
		catch (Exception e)
		{
		}
	}

	public int getPlayPosition()
	{
		PlayerState state = mediaPlayer.getState();

		// Reports 0 before playback starts and after stop.
		if (state == PlayerState.STOPPED || state == PlayerState.IDLE || state == PlayerState.INITIALIZED || state == PlayerState.PREPARED || state == PlayerState.PREPARING)
		{
			return 0;
		}

		int position = 0;
		try
		{
			position = mediaPlayer.getCurrentPosition();
		}
		catch (Exception e)
		{
			e.printStackTrace();
		}
		return position;
	}

	public void setCaptionSrc(String source)
	{
		setAttrValue("captionSrc", source);

		// Stores the new source, then starts a VideoPlayRunnable on a separate thread;
		// setMOMLAttribute calls this for each attribute pass.
		Thread thread = new Thread(new VideoPlayRunnable(this));
		thread.start();
	}

	public int playLength()
	{
		PlayerState state = mediaPlayer.getState();

		if (state == PlayerState.STOPPED || state == PlayerState.IDLE || state == PlayerState.INITIALIZED || state == PlayerState.PREPARED || state == PlayerState.PREPARING)
			return 0;

		int totalTime = 0;

		try
		{
			// Only STARTED and PAUSED reach getDuration, because the check above already returned
			// for PREPARED and STOPPED. Every other state, including COMPLETED, yields 0.
			if (state == PlayerState.PREPARED || state == PlayerState.STARTED || state == PlayerState.PAUSED || state == PlayerState.STOPPED)
				totalTime = mediaPlayer.getDuration();
		}
		catch (Exception e)
		{
			totalTime = 0;
		}

		return totalTime;
	}

	public boolean isPlay()
	{
		PlayerState state = mediaPlayer.getState();

		boolean playable = false;

		try
		{
			// PREPARING and PREPARED count as playing, so pause, stop and startLoading act before
			// the first frame is shown.
			if (state == PlayerState.PREPARED || state == PlayerState.PREPARING || state == PlayerState.STARTED)
			{
				playable = true;
			}
		}
		catch (IllegalStateException e)
		{
			playable = false;
		}

		return playable;
	}

	private void hideImages()
	{
		
		if (playButton == null)
			return;
		
		PlayerState state = mediaPlayer.getState();

		// Shows the button only when it is hidden, the player is idle, stopped, paused or
		// completed, and controls is not "none". It hides the button only when it is visible and
		// the player is preparing, prepared or started; every other combination leaves it
		// unchanged.
		if((playButton.getVisibility() == View.INVISIBLE) && (state == PlayerState.IDLE || state == PlayerState.STOPPED || state == PlayerState.PAUSED || state ==  PlayerState.COMPLETED))
		{
			if(!MOMLMisc.equalsOrBothEmpty(getAttrValue("controls"), "none"))
				playButton.setVisibility(View.VISIBLE);
		}
		else if((playButton.getVisibility() == View.VISIBLE) && ((state == PlayerState.PREPARED || state == PlayerState.PREPARING || state == PlayerState.STARTED)))
		{
			playButton.setVisibility(View.INVISIBLE);
		}
	}

	protected void setMOMLAttribute()
	{
		super.setMOMLAttribute();

		// Re-evaluates the scripted attributes; captionSrc and controls are applied at once, and
		// the others are read when play() or onInitialUpdate runs.
		parseLayoutAttrScript("src");
		setCaptionSrc(parseLayoutAttrScript("captionSrc"));
		parseLayoutAttrScript("caption");

		parseLayoutAttrScript("autoPlay");

		setControls(parseLayoutAttrScript("controls"));
		
	}

	public void updateImage(String value, Drawable icon, String param)
	{
		super.updateImage(value, icon, param);

		// Stores the icon under whichever button name matches; the start icon is then reapplied as
		// the button background.
		if (value.equals(buttonImages.start.name))
		{
			buttonImages.start.icon = icon;
		}
		else if (value.equals(buttonImages.pause.name))
		{
			buttonImages.pause.icon = icon;
		}
		else if (value.equals(buttonImages.stop.name))
		{
			buttonImages.stop.icon = icon;
		}
		removeLoadingLayout();
	}

	public void setControls(String value)
	{
		setAttrValue("controls", value);

		hideImages();
	}

	/**
	 * 부모의 visibility control 시점의 메쏘드
	 */
	public void setPreVisibility(AttributedFrameLayout parentView, int vParent, int vFrom, int vTo)
	{
		super.setPreVisibility(parentView, vParent, vFrom, vTo);

		if (isInitialUpdated)
		{
		}
	}
	
	public void remove()
	{
		// The display is detached before stop() and the player is released after it, so the player
		// is unusable once this view is removed.
		if(mediaPlayer != null)
			mediaPlayer.setDisplay(null);

		stop();
		
		if(mediaPlayer != null)
			mediaPlayer.release();

		super.remove();
	}
}
