/*
 * Evaluates embedded script for the MOML runtime: brace-delimited pieces in text templates,
 * function calls, numeric expressions, and the "action:" and "url:" commands that evaluateAsync
 * dispatches. Every script-engine call runs under the static lock, with the thread-local call
 * context swapped in and then restored. Template substitution opens the local symbol table that
 * evalScript and evalDoubleText assert on. List, theme and text loads run as task objects that
 * call back into parseXml and openResource.
 */
package org.fenmevex.moml.core.framework;

import android.os.Handler;

import java.io.IOException;
import java.io.InputStream;
import java.util.ArrayList;

import javax.xml.parsers.ParserConfigurationException;
import javax.xml.parsers.SAXParser;
import javax.xml.parsers.SAXParserFactory;

import org.fenmevex.moml.framework.pub.core.CallContext;
import org.fenmevex.moml.framework.pub.core.MOMLContext;
import org.fenmevex.moml.framework.pub.core.MOMLScriptManager;
import org.fenmevex.moml.framework.pub.ui.MOMLUIContainer;
import org.fenmevex.moml.framework.pub.ui.MOMLUIFrameLayout;
import org.fenmevex.moml.framework.pub.ui.MOMLUINavigationWindow;
import org.fenmevex.moml.framework.util.MOMLMisc;
import org.xml.sax.InputSource;
import org.xml.sax.SAXException;
import org.xml.sax.SAXParseException;
import org.xml.sax.XMLReader;
import org.xml.sax.helpers.DefaultHandler;

public class ScriptEvaluator {

	/**
	 * Per-thread current CallContext; each evaluation sets it and restores the previous value
	 * afterwards.
	 */
	private static final ThreadLocal callContextHolder = new ThreadLocal();

	private MOMLContext momlContext;
	private CallContext callContext;
	private String basePath;

	public ScriptEvaluator(final MOMLContext context,
			final CallContext callContext) {
		momlContext = context;
		this.callContext = callContext;
	}

	public ScriptEvaluator(final MOMLContext context,
			final CallContext callContext, final String basePath) {
		momlContext = context;
		this.callContext = callContext;
		this.basePath = basePath;
	}
	
	/**
	 * Returns the index just after the first unescaped '{', or the index of the first unescaped
	 * '}', at or after fromIndex, else -1. A brace after a backslash counts only if a second
	 * backslash precedes that one, or if the brace sits exactly at the start. Example: in
	 * "a\{b{c}" from 0, the escaped '{' is skipped and 5 is returned.
	 */
	private static int findBrace(final String script, final int fromIndex,
			final boolean open) {
		final int start = fromIndex < 0 ? 0 : fromIndex;
		int index = script.indexOf(open ? '{' : '}', start);
		while (index >= 0) {
			if ((index == start)
					|| ((index > start) && (script.charAt(index - 1) != '\\'))
					|| ((index > start + 1) && (script.charAt(index - 2) == '\\')))
				return open ? (index + 1) : index;
			index = script.indexOf(open ? '{' : '}', index + 1);
		}
		return -1;
	}

	/**
	 * Example: ("function.show", "a", "b") gives function.show('a', 'b'), with each argument
	 * escaped by MOMLMisc.escapeString; an empty name gives null.
	 */
	public static String formatFunctionCall(final String fnName, final String... args) {
		if (!MOMLMisc.isNotEmpty(fnName))
			return null;

		// Calls without arguments come back unchanged, as do names outside function. and names
		// already holding a comma or parenthesis.
		if ((args == null) || (args.length == 0)
				|| (!fnName.startsWith("function."))
				|| (fnName.indexOf(',') >= 0)
				|| (fnName.indexOf('(') >= 0))
			return fnName;

		final StringBuffer sb = new StringBuffer(fnName);
		sb.append("(");
		for (int i = 0; i < args.length; i++) {
			if (i != 0) {
				sb.append(", ");
			}
			sb.append("'");
			sb.append(MOMLMisc.escapeString(args[i]));
			sb.append("'");
		}
		sb.append(")");
		return sb.toString();
	}

	/**
	 * Static counters changed only inside evalScript under lock: the nesting depth used for log
	 * indentation, and a running log number.
	 */
	private static int scriptDepth = 0;
	private static int logCounter = 0;

	/**
	 * Runs a scriptlet on a fresh MOMLScriptManager inside a UI batch, using the caller's MOML
	 * context id; an empty scriptlet or a null context gives "". Java monitors are reentrant, so a
	 * script that evaluates another script on the same thread re-enters here one depth deeper.
	 */
	public static String evalScript(final CallContext context,
			final String scriptlet) {

		synchronized (lock) {
			// Callers must already have opened a local symbol table, as substituteTemplate does.
			assert (MOMLScriptManager.getLocalSymbolTableId() != 0);

			if ((scriptlet.length() > 0)) {
				final MOMLScriptManager machine = new MOMLScriptManager();
				if (context != null) {

					final MOMLContext currentMomlContext = context
							.getCaller().getMomlContext();
					final String ruleId = currentMomlContext.getId();
					final CallContext oldContext = setCurrentCallContext(context);
					final MOMLUIManager uiManager = currentMomlContext
							.getUIManager();
					uiManager.beginBatch();
							
					String indentStr = "";
					// Example: the fifth call at depth 1 logs "5  > script" and then "5  :
					// result".
					final int logNo = ++logCounter;
					final boolean enableLog =
						currentMomlContext.getApplicationInfo()
							.isEnabledLog("script");

					if (enableLog) {
						for (int i = 0; i < scriptDepth; i++)
							indentStr += "  ";
						currentMomlContext.getApplicationInfo().log("script",
								logNo + indentStr + "> " + scriptlet);
					}
					scriptDepth++;

					String result = machine.parserResultStr(ruleId, context,
							scriptlet);

					scriptDepth--;
					if (enableLog) {
						currentMomlContext.getApplicationInfo().log("script",
								logNo + indentStr + ": " + result);
					}

					uiManager.endBatch();
					setCurrentCallContext(oldContext);

					return result;
				}
			}
			return "";
		}
	}

	/**
	 * A ".@" prefix is first replaced by the resource string that res.str returns for the rest.
	 * Brace scripts are then evaluated by a temporary evaluator with an empty base path, while
	 * text without scripts only loses its brace escapes.
	 */
	public static String parseString(final MOMLContext momlContext,
			final CallContext callContext, final String sourceText) {
		String text = sourceText;
		if (isAtPrefixed(text)) {
			text = resolveResourceString(momlContext, callContext, text);
		}
		if (!containsScript(text))
			return unescapeBraces(text);

		final ScriptEvaluator se = new ScriptEvaluator(momlContext,
				callContext, "");
		return se.evaluateTemplate(text);
	}

	public static CallContext getCurrentCallContext() {
		return (CallContext) callContextHolder.get();
	}

	private static CallContext setCurrentCallContext(
			final CallContext callContext) {
		final CallContext old = getCurrentCallContext();
		callContextHolder.set(callContext);
		return old;
	}

	/**
	 * Code 0 builds a StringListHandler tagged with the uri, code 1 builds a ThemeXmlHandler, and
	 * other codes build none. Errors go to the error manager instead of being thrown, so the
	 * returned handler may be null or hold only what was read before a parse error.
	 */
	DefaultHandler parseXml(final int code, final String uri) {
		DefaultHandler handler = null;
		final SAXParserFactory factory = SAXParserFactory.newInstance();
		factory.setNamespaceAware(true);

		try {
			final InputStream is = openResource(uri);
			final SAXParser saxparser = factory.newSAXParser();
			final XMLReader xr = saxparser.getXMLReader();

			if (code == 0) {
				final StringListHandler slh = new StringListHandler();
				handler = slh;
				slh.setSourceFile(uri);
			} else if (code == 1) {
				handler = new ThemeXmlHandler();
			}

			if (is != null) {
				xr.setContentHandler(handler);
				xr.parse(new InputSource(is));
			} else {
				final MOMLErrorInfo info =
					new MOMLErrorInfo("xml.fileNotFound", uri);
				momlContext.getErrorManager().reportError(info);

			}
		} catch (IOException e) {	//FileNotFound
			final String message = e.getMessage();
			final MOMLErrorInfo info =
				new MOMLErrorInfo("xml.fileNotFound", message);
			momlContext.getErrorManager().reportError(info);
			e.printStackTrace();
		} catch (SAXParseException e) {
			final String message = uri + ", " + e.getMessage();
			final MOMLErrorInfo info =
				new MOMLErrorInfo("xml.parse", message);
			momlContext.getErrorManager().reportError(info);
		} catch (SAXException e) {
			final String message = uri + ", " + e.getMessage();
			final MOMLErrorInfo info =
				new MOMLErrorInfo("xml.fileNotFound", message);
			momlContext.getErrorManager().reportError(info);
			e.printStackTrace();
		} catch (ParserConfigurationException e) {
			final String message = e.getMessage();
			final MOMLErrorInfo info =
				new MOMLErrorInfo("unknown", message);
			momlContext.getErrorManager().reportError(info);
			e.printStackTrace();
		} catch (Exception e) {
			e.getMessage();
			e.printStackTrace();
		}

		return handler;
	}

	/**
	 * A value starting with '{' loses its outer braces and is unescaped, so "{a()}" evaluates
	 * "a()"; other values are evaluated as given, with this evaluator's call context.
	 */
	private String requestFunction(final String funcUrl) {
		String script = null;
		int index = funcUrl.indexOf("{");
		if (index == 0) {
			final int lastIndex = funcUrl.lastIndexOf("}");
			if ((lastIndex == (funcUrl.length() - 1)) || (lastIndex > 0))
				script = unescapeBraces(funcUrl.substring(index + 1, lastIndex));
			else
				script = unescapeBraces(funcUrl.substring(index + 1));
		} else {
			script = funcUrl;
		}

		new StringBuilder("request function: ").append(script)
				.append(" contexId: ").append(momlContext.getId());
		return evalScript(callContext, script);
	}

	private static boolean isAtPrefixed(final String text) {
		boolean result = false;

		if ((text != null) && (text.length() >= 2) && (text.charAt(0) == '.')
			&& (text.charAt(1) == '@'))
			result = true;

		return result;
	}

	/**
	 * Example: a\{b\} becomes a{b}; the early exits return strings without these escapes
	 * unchanged.
	 */
	private static String unescapeBraces(final String original) {
		if (original == null)
			return (null);
		if (original.indexOf('\\') < 0)
			return (original);

		if (!original.contains("\\{") && !original.contains("\\}"))
			return (original);

		String result = original.replace("\\{", "{");
		result = result.replace("\\}", "}");
		return (result);
	}

	/**
	 * Replaces each unescaped {script} with its result and unescapes the literal text between
	 * them. Pieces do not nest, because the first unescaped '}' closes one. Example: "a{x}b" gives
	 * "a", then x's result, then "b".
	 */
	private String substituteTemplate(final String text) {
		if (text == null)
			return text;
		if (!containsScript(text))
			return unescapeBraces(text);

		// All pieces share one local symbol table, which is restored afterwards; evalScript
		// asserts that it exists.
		int semId = MOMLScriptManager.createLocalSymbolTable();
		final StringBuilder result = new StringBuilder();

		int pos = 0;
		int endMax = text.length();
		while (pos < endMax) {
			int start = findBrace(text, pos, true);
			if (start < 0) {
				result.append(unescapeBraces(text.substring(pos)));
				break;
			} else {
				result.append(unescapeBraces(text.substring(pos, start - 1)));
				int end = findBrace(text, start, false);
				// Without a closing brace, the text after '{' is appended as a literal and
				// scanning stops.
				if ((end < start)) {
					result.append(unescapeBraces(text.substring(start)));
					break;
				}

				final String piece = unescapeBraces(text.substring(start, end));

				final String pieceResult = evalScript(callContext, piece);
				result.append(pieceResult);
				pos = end + 1;
			}
		}

		MOMLScriptManager.restoreLocalSymbolTable(semId, true);

		return result.toString();
	}

	public final String evaluateTemplate(final String template) {
		return substituteTemplate(template);
	}

	public final String evaluate(final String target, final String fnName) {
		return evaluateAsync(target, fnName, null);
	}

	/**
	 * close() closes the caller when it is a container, go(id, item) selects item in navigation
	 * window id, and back(id) steps that window back; other actions do nothing.
	 */
	private void performAction(final String command) {
		if (command.startsWith("action:")) {
			final String script = command.substring(7);
			if (script.equals("close()")) {
				final MOMLUIFrameLayout parent = callContext.getCaller();
				if ((parent != null) && (parent instanceof MOMLUIContainer)) {
					((MOMLUIContainer) parent).momlClose();
				}
			} else if (script.indexOf("go(") == 0) {
				try {
					int index1 = script.indexOf(",");
					int index2 = script.indexOf(")");
					if ((index1 > "go(".length()) && (index2 > 6)) {
						String containerId = script.substring("go(".length(), index1);
						String navItem = script.substring(index1 + 1, index2);

						// Each argument is either a brace script, evaluated as a template, or a
						// literal taken between its first and last single quote: go('main',
						// 'tab2') yields main and tab2.
						if (containsScript(containerId)) {
							containerId = evaluateTemplate(containerId);
						} else {
							int index3 = containerId.indexOf("'") + 1;
							int index4 = containerId.lastIndexOf("'");
							containerId = containerId.substring(index3, index4);
						}

						if (containsScript(navItem)) {
							navItem = evaluateTemplate(navItem);
						} else {
							int index3 = navItem.indexOf("'") + 1;
							int index4 = navItem.lastIndexOf("'");
							navItem = navItem.substring(index3, index4);
						}

						momlContext.getUIManager();
						final MOMLUINavigationWindow nav = (MOMLUINavigationWindow)MOMLUIManager.findViewInContext(
							callContext, containerId, false);
						if (nav != null)
							nav.setSelectViewItem(navItem);
						else {
							momlContext.setError("script", "can't find \"" + containerId + "\"", command);
						}
					}
				} catch (Exception e) {
					e.printStackTrace();
				}
			} else if (script.indexOf("back(") == 0) {
				try {
					int index1 = script.indexOf(")");
					if (index1 > "back(".length()) {
						String containerId = script.substring("back(".length(), index1);

						if (containsScript(containerId)) {
							containerId = evaluateTemplate(containerId);
						} else {
							int index3 = containerId.indexOf("'") + 1;
							int index4 = containerId.lastIndexOf("'");
							containerId = containerId.substring(index3, index4);
						}

						momlContext.getUIManager();
						final MOMLUINavigationWindow nav = (MOMLUINavigationWindow)MOMLUIManager.findViewInContext(
							callContext, containerId, false);
						if (nav != null)
							nav.back();
					}
				} catch (Exception e) {
					e.printStackTrace();
				}
			}
		}
	}
	
	/**
	 * Template substitution runs on the whole command before "url:" is cut off, so "url:{d}/a.xml"
	 * becomes d's result plus "/a.xml", which is then resolved against target.
	 */
	private void loadUrlAction(final String target, final String command,
			final ResultCallback callback) {
		if (command != null) {
			if ((command.length() >= "url:".length() + 1)
			 && command.startsWith("url:")) {
				final String url0 = substituteTemplate(command);
				final String url =
					MOMLMisc.resolveUrl(target, url0.substring(4, url0.length()));
				loadUiFromUrl(callContext, url, basePath, callback);
			}
		}
	}

	/**
	 * Only url: commands use callback; action: and url: commands return "", while functions return
	 * their text result.
	 */
	public final String evaluateAsync(final String target, final String fnName, final ResultCallback callback) {
		String result = "";

		if (!MOMLMisc.isNotEmpty(fnName))
			return result;

		if (fnName.startsWith("action:")) {
			performAction(fnName);
		} else if (fnName.startsWith("url:")) {
			loadUrlAction(target, fnName, callback);
		} else {
			result = requestFunction(fnName);
		}

		return result;
	}

	/**
	 * Static monitor that serializes script-engine calls across all instances and threads.
	 */
	private static Object lock = new Object();

	/**
	 * A leading '{' means only the text up to the first '}' is evaluated: "{x}y" evaluates "x".
	 */
	public final double evalDoubleText(final String expression) {
		synchronized (lock) {
			assert (MOMLScriptManager.getLocalSymbolTableId() != 0);
			final String firstChar = expression.substring(0, 1);
			double result;
			final MOMLScriptManager machine = new MOMLScriptManager();

			final CallContext oldContext = setCurrentCallContext(callContext);
			
			if (firstChar.equals("{")) {
				final String script = expression.substring(1, expression
						.indexOf("}"));
				result = machine.parserResultDouble(momlContext.getId(), callContext, script);
			} else {
				result = machine.parserResultDouble(momlContext.getId(),
						callContext, expression);
			}

			setCurrentCallContext(oldContext);

			return result;
		}
	}

	/**
	 * The MOML context comes from the call context's parent, or from its caller when there is no
	 * parent; unlike evalLong, braces are not stripped.
	 */
	public static double evalDouble(
		final CallContext callContext,
		final String expression
	)
	{
		final MOMLUIFrameLayout parent = callContext.getParent();
		final MOMLContext momlContext =
			(parent == null ? callContext.getCaller() : parent).getMomlContext();
		double result;
		synchronized (lock) {
			final CallContext oldContext = setCurrentCallContext(callContext);
			result = getScriptManager().parserResultDouble(momlContext.getId(),
					callContext, expression);
			setCurrentCallContext(oldContext);
		}
		return result;
	}

	public final String loadContent(final String target, final String url) {
		return loadText(target, url);
	}

	/**
	 * The url is resolved against target before the task runs through MOMLMisc.runAndWait;
	 * loadObject does the same, while loadText leaves resolution to TextLoadTask.
	 */
	public final ArrayList loadList(final String target, final String url) {
		return (ArrayList) MOMLMisc.runAndWait(new ListLoadTask(this,
				MOMLMisc.resolveUrl(target, url)));
	}

	/**
	 * Brace scripts in url are evaluated first; the stream may be null, which parseXml and
	 * TextLoadTask check.
	 */
	public final InputStream openResource(final String url) {
		final String url2 = substituteTemplate(url);
		final InputStream is =
			momlContext.getResFileManager().getResource(url2);
		return is;
	}

	private String loadText(final String target, final String url) {
		return (String) MOMLMisc.runAndWait(new TextLoadTask(this, url, target));
	}

	public final ThemeTable loadObject(final String target, final String url) {
		return (ThemeTable) MOMLMisc.runAndWait(new ObjectLoadTask(this,
				MOMLMisc.resolveUrl(target, url)));
	}

	public static void doNothing() {
		//do nothing
	}

	private static String resolveResourceString(final MOMLContext momlContext,
		final CallContext callContext, final String string) {
		return momlContext.getObjectManager().res
				.str(callContext, string.substring(2));
	}

	/**
	 * Uses findBrace's escape rule, so "a\{b}" gives false: its only '{' is escaped.
	 */
	public static boolean containsScript(final String source) {
		boolean result = false;
		if (source != null) {
			if (source.indexOf('{') >= 0) {
				int start = findBrace(source, -1, true);
				if (start >= 0) {
					int end = findBrace(source, start, false);
					if (end >= 0)
						result = true;
				}
			}
		}
		return result;
	}

	/**
	 * Null or empty input gives 0, and an all-digit string is parsed directly. Anything else, "-5"
	 * included, goes to the shared script manager under lock, cut to the text between '{' and the
	 * first '}' when it starts with '{'.
	 */
	public static long evalLong(
		final CallContext callContext,
		final String expression
	)
	{
		if (expression == null)
			return 0;
		final int length = expression.length();
		if (length == 0)
			return 0;

		final int numberMinCode = '0';
		final int numberMaxCode = '9';

		long value = 0;
		int i = 0;
		for (; i < length; i++) {
			final int code = expression.charAt(i);
			// '0' to '9' inclusive: an all-digit expression is read here, without the script engine
			if ((code < numberMinCode) || (code > numberMaxCode))
				break;
			value = (value * 10) + (code - numberMinCode);
		}

		if (i == length)
			return value;

		String script = expression;
		final char curChar = expression.charAt(0);
		if (curChar == '{') {
			script = expression.substring(1, expression.indexOf("}"));
		}

		final MOMLUIFrameLayout parent = callContext.getParent();
		final MOMLContext momlContext =
			(parent == null ? callContext.getCaller() : parent).getMomlContext();
		long result;
		synchronized (lock) {
			final CallContext oldContext = setCurrentCallContext(callContext);
			result = getScriptManager().parserResultLong(momlContext.getId(),
					callContext, script);
			setCurrentCallContext(oldContext);
		}
		return result;
	}

	public static void setFunctionParameters(final int saveId) {
		MOMLScriptManager.setFunctionParameters(saveId);
	}

	public static void restoreFunctionParameters(final int saveId) {
		MOMLScriptManager.restoreFunctionParameters(saveId);
	}

	public static int saveFunctionParameters() {
		return MOMLScriptManager.saveFunctionParameters();
	}

	/**
	 * Starts a UiLoaderThread and returns at once; the stream it delivers reaches a
	 * UiStreamListener that reports to callback. The no-argument Handler binds to the calling
	 * thread's Looper, so that thread needs one.
	 */
	public static void loadUiFromUrl(final CallContext callContext,
			final String url, final String basePath,
			final ResultCallback callback) {
		final MOMLContext momlContext2 = callContext.getMomlContext();
		final UiLoaderThread loaderThread =
			new UiLoaderThread(momlContext2, callContext, url, basePath,
				new UiStreamListener(callback, momlContext2), new Handler());
		loaderThread.start();
	}

	private static MOMLScriptManager sharedScriptManager = null;

	/**
	 * Lazy and not locked itself; both callers reach it while holding lock, so only one instance
	 * is made.
	 */
	private static MOMLScriptManager getScriptManager() {
		final MOMLScriptManager sm;
		if (sharedScriptManager != null)
			sm = sharedScriptManager;
		else {
			sm = new MOMLScriptManager();
			sharedScriptManager = sm;
		}
		return sm;
	}
}
