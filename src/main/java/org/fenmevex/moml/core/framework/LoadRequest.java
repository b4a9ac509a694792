package org.fenmevex.moml.core.framework;

import org.fenmevex.moml.framework.pub.core.MOMLContext;

/**
 * One image request of an ImageLoader: the resource to load, the source (slot) it is shown in,
 * the requested size and whether it is to be shown or hidden.
 */
final class LoadRequest {
	private MOMLContext context;
	private String resourceName;
	private ImageLoader requester;
	private String path;
	private int requestWidth;
	private int requestHeight;
	private VisibilityAction action;
	/**
	 * volatile so that a cancel from one thread is seen by the loader on another.
	 */
	private volatile boolean cancelled;

	/**
	 * After construction, only resourceName and cancelled change.
	 */
	public LoadRequest(MOMLContext context, String resourceName, ImageLoader requester, String path, int requestWidth, int requestHeight, VisibilityAction action) {
		this.context = context;
		this.resourceName = resourceName;
		this.requester = requester;
		this.path = path;
		this.requestWidth = requestWidth;
		this.requestHeight = requestHeight;
		this.action = action;
	}

	public final MOMLContext getCoreContext() {
		return this.context;
	}

	public final String getResourceName() {
		return this.resourceName;
	}

	public final ImageLoader getRequester() {
		return this.requester;
	}

	public final String getPath() {
		return this.path;
	}

	public final int getRequestWidth() {
		return this.requestWidth;
	}

	public final int getRequestHeight() {
		return this.requestHeight;
	}

	public final VisibilityAction getAction() {
		return this.action;
	}

	/**
	 * The holders key a request by its source (the image attribute it fills), the same value as
	 * getPath: the delivered image goes back to that source.
	 */
	public final String getLocalPath() {
		return this.path;
	}

	/** The resource name resolved against the application's base url. */
	public final void setLocalPath(String localPath) {
		this.resourceName = localPath;
	}

	public final void cancel() {
		this.cancelled = true;
	}

	public final boolean isCancelled() {
		return this.cancelled;
	}
}
