/*
 * Watches a WebView's navigation and page lifecycle, runs URL hooks registered through addHookUrl,
 * and calls through to WebViewClientDecorator for the rest. Each hook is a LoadParams with a URL
 * pattern, optional command, start, finish and script-plugin actions, and a delay; findHooks
 * collects the matching actions of one kind. A URL matched by a command hook is handled as a
 * command: shouldOverrideUrlLoading runs its actions and cancels the load, and the history,
 * page-start and page-finish callbacks return early for it. For other pages, start actions run
 * when the page starts; on finish, cookies are synced, plugin scripts are evaluated in the page,
 * then finish actions run. shouldOverrideUrlLoading also hands sms, tel, mailto, intent and
 * unknown schemes to other apps through intents.
 */
package org.fenmevex.moml.framework.pub.ui;

import android.app.AlertDialog;
import android.content.ActivityNotFoundException;
import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.net.Uri;
import android.net.http.SslError;
import android.os.Message;
import android.view.KeyEvent;
import android.webkit.HttpAuthHandler;
import android.webkit.SslErrorHandler;
import android.webkit.WebView;
import android.webkit.WebViewClient;

import java.net.URISyntaxException;
import java.util.ArrayList;
import java.util.HashMap;

import org.fenmevex.moml.core.framework.ButtonMessageClickListener;
import org.fenmevex.moml.core.framework.DialogMessageClickListener;
import org.fenmevex.moml.core.framework.LoadParamKey;
import org.fenmevex.moml.core.framework.LoadParams;
import org.fenmevex.moml.core.framework.MessageCancelListener;
import org.fenmevex.moml.core.framework.MOMLLifecycleHelper;
import org.fenmevex.moml.framework.pub.core.CallContext;
import org.fenmevex.moml.framework.pub.core.MOMLContext;
import org.fenmevex.moml.framework.pub.object.File;
import org.fenmevex.moml.framework.util.MOMLMisc;

/**
 * WebView 상태 모니터링
 */
public class MOMLWebViewClient extends WebViewClientDecorator {
	/** context */
	private MOMLContext momlContext;
	/**
	 * Taken from the MOML view when constructed; used to start the activities that
	 * shouldOverrideUrlLoading launches.
	 */
	private Context context;
	private MOMLWebViewClientInterface statusListener;
	private MOMLUIWebView webView;
	/**
	 * Hooks as LoadParams, in the order added; duplicates are kept, and every matching hook
	 * contributes its action.
	 */
	private ArrayList hooks = new ArrayList();

	/**
	 * The MOML context must already have a view, since its Android context is read here.
	 */
	public MOMLWebViewClient(WebViewClient wrapped, MOMLContext momlContext, MOMLUIWebView webView, MOMLWebViewClientInterface statusListener) {
		super(wrapped);
		this.momlContext = momlContext;
		this.context = momlContext.getMomlView().getContext();
		this.webView = webView;
		this.statusListener = statusListener;
	}

	private ArrayList findHooks(String url, LoadParamKey target) {
		ArrayList result = new ArrayList();

		if (hooks != null && hooks.size() > 0) {
			for (int i = 0; i < hooks.size(); i++) {
				LoadParams loadParams = (LoadParams) hooks.get(i);
				String action = null;
				if (target == LoadParamKey.CMD) {
					action = loadParams.cmd;
				} else if (target == LoadParamKey.ONSTART) {
					action = loadParams.onStartScript;
				} else if (target == LoadParamKey.ONFINISH) {
					action = loadParams.onFinishScript;
				} else if (target == LoadParamKey.JSPLUGIN) {
					action = loadParams.jsPlugin;
				}
				
				// is valid action
				if (!MOMLMisc.isNotEmpty(action)) {
					action = null;
				}
				if (action == null) {
					continue;
				}
				
				// url pattern match
				boolean match = false;
				String url2 = ((LoadParams) hooks.get(i)).getUrl();
				// The lone "*" must be tested first, because the "*x*" branch would call
				// substring(1, 0) on it and throw.
				if (url2.equals("*")) {
					match = true;
				} else if (url2.indexOf('*') >= 0) {
					if (url2.startsWith("*") && url2.endsWith("*")) {
						if (url.indexOf(url2.substring(1, url2.length()-1)) >= 0) {
							match = true;
						}
					}
					else if (url2.startsWith("*")) {
						if (url.endsWith(url2.substring(1, url2.length()))) {
							match = true;
						}
					} else if (url2.endsWith("*")) {
						if (url.startsWith(url2.substring(0, url2.length()-1))) {
							match = true;
						}
					}
				}
				else {
					if (url.equals(url2)) {
						match = true;
					}
				}
				
				if (match) {
					result.add(action);
				}
			}
		}
		
		return result;
	}
	
	public static MOMLUIWebView getWebView(MOMLWebViewClient instance) {
		return instance.webView;
	}
	
	/**
	 * Each entry is expanded by MOMLMisc.splitTrimmed into file names, and each file is read through this web
	 * view and evaluated in the page. An exception skips the rest of that entry's files but not
	 * later entries.
	 */
	private void loadScripts(ArrayList scripts) {
		// File.read resolves each file name through this web view's call context.
		CallContext context = new CallContext(this.webView);
		for (int i = 0 ; i < scripts.size(); i++) {
			try {
				String script = (String)scripts.get(i);
				String fileNames[] = MOMLMisc.splitTrimmed(script); 
				for (int k = 0 ; k < fileNames.length; k++) {
					this.runJavaScript(File.read(context, fileNames[k]));
				}
			} catch( Exception e) {
				e.printStackTrace();
			}
		}		
	}
	
	/**
	 * Runs each action on the web view with the triggering URL, in list order; an exception in one
	 * is printed and later actions still run.
	 */
	private void runActions(ArrayList cmd, String url) {
		for (int i = 0 ; i < cmd.size(); i++) {
			try {
				this.webView.runAction((String)cmd.get(i), url);	
			} catch( Exception e) {
				e.printStackTrace();
			}
		}		
	}
	
	/**
	 * url callbacks
	 * @param url
	 * @param params
	 */
	public void addHookUrl(String url, HashMap params) {
		// Each call appends a new hook even when the URL is already registered; the URL is set
		// before the params are read.
		LoadParams loadParams = new LoadParams(this, (byte) 0);
		loadParams.setUrl(url);
		loadParams.readParams(params);
		hooks.add(loadParams);
	}
	
	@Override
	public void doUpdateVisitedHistory(WebView view, String url, boolean isReload) {
		// A URL claimed by a command hook is left out of both the WebView history callback and the
		// action history.
		if (findHooks(url, LoadParamKey.CMD).size() > 0) {
			return;
		}

		super.doUpdateVisitedHistory(view, url, isReload);
		// Each recorded visit pushes a "WEBVIEW_PAGE" entry holding this web view.
		this.momlContext.getActionHistoryManager().putEntry("WEBVIEW_PAGE", (Object) webView);
	}

	public int getUrlDelay(String url) {
		int delay = 0;
		
		if (hooks != null && hooks.size() > 0) {
			for (int i = 0; i < hooks.size(); i++) {
				int hookDelay = ((LoadParams) hooks.get(i)).delay;
				if (hookDelay > 0) {
					String hookUrl = ((LoadParams) hooks.get(i)).getUrl();
					
					if (hookUrl.endsWith("*")) {
						if (url.startsWith(hookUrl.substring(0, hookUrl.length()-1))) {
							delay = Math.max(delay, hookDelay);
						}
					}	
					else {
						if (url.equals(hookUrl)) {
							delay = Math.max(delay, hookDelay);
						}	
					}
				}
			}
		}
		
		return delay;
	}
	
	@Override
	public void onFormResubmission(WebView view, Message dontResend, Message resend) {
		// Texts come from resources by key, with the English strings as fallbacks.
		String title = this.momlContext.getResourceString("org_fenmevex_moml_framework_webview_formresubmission_title", "Confirm");
		String msg = this.momlContext.getResourceString("org_fenmevex_moml_framework_webview_formresubmission_msg", "The page you're trying to view contains data that has already been submitted (\"POSTDATA\"). If you resend the data, any action the form on the page carried out (such as a search or online purchase) will be repeated.");
		String btn1 = this.momlContext.getResourceString("org_fenmevex_moml_framework_webview_formresubmission_ok", "OK");
		String btn2 = this.momlContext.getResourceString("org_fenmevex_moml_framework_webview_formresubmission_cancel", "Cancel");
		
		AlertDialog.Builder builder = new AlertDialog.Builder(this.momlContext.getMomlView().getContext());
        // OK is wired to the resend message; Cancel and dismissing the dialog are wired to
        // dontResend.
        builder.setTitle(title)
            .setMessage(msg)
            .setPositiveButton(btn1, new ButtonMessageClickListener(resend))
            .setNegativeButton(btn2, new DialogMessageClickListener(dontResend))
            .setOnCancelListener(new MessageCancelListener(dontResend))
            .show();         
	}
	
	@Override
	public void onLoadResource(WebView view, String url) {
		super.onLoadResource(view, url);
		// Sent after the base handling of every resource, command URLs included, since no hook
		// check is made here.
		this.statusListener.notifyStatus("ONLOADRESOURCE");		
	}
	
	@Override
	public void onPageFinished(WebView view, String url) {
		// Runs before the hook check, so it happens for command URLs too.
		this.webView.clearUriEncodeSafeFiles();
		
		if (findHooks(url, LoadParamKey.CMD).size() > 0) {
			return;
		}

		super.onPageFinished(view, url);
		// The helper instance is fetched with this context, its result unused, before the static
		// cookie sync.
		MOMLLifecycleHelper.getInstance(momlContext);
		MOMLLifecycleHelper.syncCookies();
		
		// Plugin scripts are injected before the finish actions, and both follow hook order.
		this.loadScripts(findHooks(url, LoadParamKey.JSPLUGIN));		
		this.runActions(findHooks(url, LoadParamKey.ONFINISH), url);
	}

	@Override
	public void onPageStarted(WebView view, String url, Bitmap favicon) {
		if (findHooks(url, LoadParamKey.CMD).size() > 0) {
			return;
		}

		super.onPageStarted(view, url, favicon);
		// The listener hears of the start before any start action runs.
		statusListener.notifyStatus("ONPAGESTARTED");
		this.runActions(findHooks(url, LoadParamKey.ONSTART), url);
	}

	@Override
	public void onReceivedError(WebView view, int errorCode, String description, String failingUrl) {
		super.onReceivedError(view, errorCode, description, failingUrl);
	}

	@Override
	public void onReceivedHttpAuthRequest(WebView view, HttpAuthHandler handler, String host, String realm) {
		super.onReceivedHttpAuthRequest(view, handler, host, realm);
	}

	@Override
	public void onReceivedSslError(WebView view, SslErrorHandler handler, SslError error) {
		super.onReceivedSslError(view, handler, error);
	}

	@Override
	public void onScaleChanged(WebView view, float oldScale, float newScale) {
		super.onScaleChanged(view, oldScale, newScale);
	}

	@Override
	public void onTooManyRedirects(WebView view, Message cancelMsg, Message continueMsg) {
		super.onTooManyRedirects(view, cancelMsg, continueMsg);
	}

	@Override
	public void onUnhandledKeyEvent(WebView view, KeyEvent event) {
		super.onUnhandledKeyEvent(view, event);
	}
	
	/**
	 * Escapes the source into a double-quoted JavaScript string and evals it through a javascript:
	 * URL, storing the value in the page's _fret_ and dropping script errors. Backslashes are
	 * doubled first so the ones added before quotes and line breaks are not doubled again; for
	 * example, the input a"b becomes a\"b.
	 */
	public void runJavaScript(String scripts) {
		scripts = (scripts.replace("\\", "\\\\").replace("\"", "\\\"").replace("\n", "\\n").replace("\r", "\\r"));
		String webViewStatement = "javascript:{try{_fret_=eval(\"" + scripts + "\")}catch(e){}}";
		this.webView.getWebView().loadUrl(webViewStatement);
	}

	@Override
	public boolean shouldOverrideKeyEvent(WebView view, KeyEvent event) {
		return super.shouldOverrideKeyEvent(view, event);
	}

	@Override
	public boolean shouldOverrideUrlLoading(WebView view, String url) {
		// command action
		ArrayList cmds = findHooks(url, LoadParamKey.CMD);
		
		try {
			// Command hooks take priority over every scheme: their actions run and the WebView
			// does not load the URL.
			if (cmds.size() > 0) {
				this.runActions(cmds, url);
				return true;
			}
			else if (url.startsWith("sms:")) {
                String to;
                String body = null;
                int query = url.indexOf('?');
                if (query == -1) {
                     to = url.substring(4);
                } else {
                     to = url.substring(4, query);
                    Uri uri = Uri.parse(url);
                    String query2 = uri.getQuery();
                    if (query2 != null && query2.startsWith("body=")) {
                         body = query2.substring(5);
                    }
                }
                Intent intent = new Intent(Intent.ACTION_SENDTO, Uri.fromParts(
                        "smsto", to, null));
                if (body != null) {
                    intent.putExtra("sms_body", body);
                }
                // Here and in the tel and mailto branches, if startActivity throws, the outer
                // catch swallows it and the method returns false.
                this.context.startActivity(intent);
                return true;
            }
			// handle tel
            else if (url.startsWith("tel:")) {
                Intent intent = new Intent(Intent.ACTION_DIAL);
                intent.setData(Uri.parse(url));
                this.context.startActivity(intent);
                return true;
            }
           // handle email start
            else if (url.startsWith("mailto:")) {
                Intent intent = new Intent(Intent.ACTION_SENDTO, Uri.parse(url));
                this.context.startActivity(intent);
                return true;
            } else if (url.startsWith("http://")
                    || url.startsWith("https://")
                    || url.startsWith("file://")
                    || url.startsWith("about:")) {
                // Web, file and about URLs are left for the WebView to load.
                return false;
            } else if (url.startsWith("intent:")) {
                Intent intent = null;
                try {
                    // A malformed intent URI returns false, so the WebView keeps the URL.
                    intent = Intent.parseUri(url, Intent.URI_INTENT_SCHEME);
                } catch (URISyntaxException ex) {
                	StringBuilder sb = new StringBuilder();
                    sb.append("Bad URI ").append(url).append(": ").append(ex.getMessage());
                    return false;
                }
                // Clearing component and selector and adding the browsable category make the
                // intent resolve only through its action, data and categories.
                intent.addCategory(Intent.CATEGORY_BROWSABLE);
                intent.setComponent(null);
                intent.setSelector(null);
                // When no activity resolves, a package named in the intent is opened as a market
                // search by package name; with no package the WebView keeps the URL.
                if (this.context.getPackageManager().resolveActivity(intent, 0) == null) {
                    String packagename = intent.getPackage();
                    if (packagename != null) {
                        intent = new Intent(Intent.ACTION_VIEW, Uri.parse("market://search?q=pname:" + packagename));
                        intent.addCategory(Intent.CATEGORY_BROWSABLE);
                        this.context.startActivity(intent);
                        return true;
                    } else {
                        return false;
                    }
                } else {
                	try {
                		// A launch failure is printed but the URL is still reported as handled.
                		this.context.startActivity(intent);
                	}
                	catch(ActivityNotFoundException e) {
                		e.printStackTrace();
                	}
                    return true;
                }
            } else {
            	try {
	                // Any other scheme is offered to other apps with ACTION_VIEW and counted as
	                // handled even when no app opens it.
	                Intent intent = new Intent(Intent.ACTION_VIEW);
					intent.setData(Uri.parse(url));
					this.context.startActivity(intent);
                }
            	catch(ActivityNotFoundException e) {
            		e.printStackTrace();
            	}
				return true;
            }

		} catch (Exception e) {
		}

		// Reached only when a branch above threw outside its own catch.
		return false;
	}
}
