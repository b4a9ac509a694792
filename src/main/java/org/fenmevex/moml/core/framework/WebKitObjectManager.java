/*
 * Connects native MOML objects to JavaScript in web views, with one manager per MOMLContext.
 * bindWebView exposes an AgateObject at the agate path and caches the context's objects.
 * injectBridgeScripts then defines stubs that pass the object path, the function name and the
 * arguments to agate.exec, in the layout callObjectFunction reads. Names are translated through a
 * mapping from the embedded objects.xml, and dispatchEvent calls page functions in every bound web
 * view.
 */
package org.fenmevex.moml.core.framework;

import java.io.InputStream;
import java.lang.reflect.Method;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.HashMap;
import java.util.Iterator;
import java.util.List;
import java.util.Map;
import java.util.Set;

import javax.xml.parsers.SAXParser;
import javax.xml.parsers.SAXParserFactory;

import org.fenmevex.moml.framework.pub.core.CallContext;
import org.fenmevex.moml.framework.pub.core.MOMLContext;
import org.fenmevex.moml.framework.pub.core.ObjectEventFunction;
import org.fenmevex.moml.framework.pub.core.ObjectInterfaceEventManager;
import org.fenmevex.moml.framework.pub.object.MOMLObjectComponent;
import org.fenmevex.moml.framework.pub.objectapi.ObjectApi;
import org.fenmevex.moml.framework.pub.objectapi.ObjectApiInfo;
import org.fenmevex.moml.framework.pub.ui.MOMLUIWebView;
import org.fenmevex.moml.framework.util.MOMLMisc;
import org.fenmevex.moml.webkit.pub.core.AgateObject;

public class WebKitObjectManager {

	/**
	 * Holds one manager per MOMLContext key; getInstance adds entries and this class never removes
	 * them.
	 */
	private static HashMap instances = new HashMap();
	
	private MOMLContext context;
	/**
	 * Maps each object name to its native object and is filled by bindWebView; its HashMap
	 * iteration order defines the positions getEntryAt uses.
	 */
	private HashMap objects = new HashMap();
	/**
	 * Holds the AgateObjects of bound web views, in bind order; dispatchEvent sends event calls to
	 * each of them.
	 */
	private ArrayList webViews;
	private ObjectInterfaceEventManager eventManager;
	/**
	 * Maps object names to JavaScript paths from objects.xml; it stays null when parsing fails,
	 * which leaves both resolvers on their defaults.
	 */
	private HashMap nameMapping;
	/**
	 * Cached bridge script, built once on first injection.
	 */
	private String cachedBridgeScript;

	private WebKitObjectManager(MOMLContext context) {
		this.context = context;
		this.webViews = new ArrayList();
		this.eventManager = new ObjectInterfaceEventManager(this.context);
		loadApiMapping();
	}

	/**
	 * For path agate.camera and fn open, assigns agate.camera.open a function that returns
	 * agate.exec(['agate.camera', 'open', ...each argument's toString()]).
	 */
	private static String buildFunctionStub(String path, String fn) {
		StringBuffer script = new StringBuffer();
		script.append("{");
		script.append(path).append(".").append(fn);
		script.append(" = ");
		script.append("function() {");
		script.append("var args = [];");
		script.append("args.push('").append(path).append("');");
		script.append("args.push('").append(fn).append("');");
		script.append("for (var i = 0; i < arguments.length; i++) {");
		script.append("args.push(arguments[i].toString());");
		script.append("}");
		script.append("return agate.exec(args); ");
		script.append("};");
		script.append("}\n");

		return script.toString();
	}

	/**
	 * Creates the manager for a context on first use and registers it there as
	 * webKitObjectManager; later calls with the same context return the stored instance.
	 */
	public static WebKitObjectManager getInstance(MOMLContext context) {
		if ((WebKitObjectManager) instances.get(context) == null) {
			WebKitObjectManager instance = new WebKitObjectManager(context);
			instances.put(context, instance);
			context.registerManager("webKitObjectManager", instance);
		}
		return (WebKitObjectManager) instances.get(context);
	}

	/**
	 * Reads argv as alternating keys and values and emits double-quoted string pairs, so ['x',
	 * '3'] gives {"x" : "3"}. count is size / 2, so an odd trailing element is dropped and an
	 * empty list gives {}.
	 */
	private static String toJsObjectLiteral(ArrayList argv) {
		StringBuffer json = new StringBuffer();
		json.append("{");
		int count = argv.size() > 0 ? argv.size() / 2 : 0;
		for (int i = 0; i < count; i++) {
			if (i != 0) {
				json.append(", ");
			}
			json.append("\"").append(escapeJsString((String) argv.get(i << 1))).append("\"")
					.append(" : ");
			json.append("\"")
					.append(escapeJsString((String) argv.get((i << 1) + 1)))
					.append("\"");
		}
		json.append("}");

		return json.toString();
	}

	/**
	 * Backslashes are doubled first so that the backslashes added by the later replacements are
	 * not doubled again.
	 */
	private static String escapeJsString(String s) {
		s = s.replace("\\", "\\\\");
		s = s.replace("\r", "\\r");
		s = s.replace("\t", "\\t");
		s = s.replace("\n", "\\n");
		s = s.replace("\"", "\\\"");
		return s;
	}

	private void putObject(String key, Object value) {
		this.objects.put(key, value);
	}

	/**
	 * Maps a JavaScript path back to an object name. It first looks for a nameMapping entry whose
	 * path matches, then keeps agate as agate, and otherwise drops a leading agate., so an
	 * unmapped agate.camera becomes camera.
	 */
	private String resolveObjectName(final String jsObjectName) {
		String result = null;
		if (this.nameMapping != null) {
			Iterator it = this.nameMapping.entrySet().iterator();
			Map.Entry entry ;
			while (it.hasNext()){
				entry = (Map.Entry)it.next();
				String value = (String)entry.getValue();
				if(value.equals(jsObjectName)){
					result = (String) entry.getKey();
					break;
				}
			}
		}
		if (MOMLMisc.isNotEmpty(result)) {
			return result;
		}
		if (MOMLMisc.equalsOrBothEmpty(jsObjectName, "agate")) {
			return "agate";
		}
		return jsObjectName.startsWith("agate.") ? jsObjectName.substring(6)
				: jsObjectName;
	}

	/**
	 * Works as the inverse of resolveObjectName: an unmapped camera becomes agate.camera.
	 */
	private String resolveJsPath(final String objectName) {
		String result = null;
		if (this.nameMapping != null) {
			result = (String) this.nameMapping.get(objectName);
		}
		if (MOMLMisc.isNotEmpty(result)) {
			return result;
		}
		if (MOMLMisc.equalsOrBothEmpty(objectName, "agate")) {
			return "agate";
		}
		return "agate." + objectName;
	}

	/**
	 * Any exception is only printed, and nameMapping then stays null.
	 */
	private void loadApiMapping() {
		try {
			SAXParserFactory factory = SAXParserFactory.newInstance();
			SAXParser parser = factory.newSAXParser();

			CallContext callContext = new CallContext(this.context.getMomlView().getRootContainer());
			InputStream inputStream = new ScriptEvaluator(this.context,
					callContext)
					.openResource("embed:/org_fenmevex_moml_framework/agate/objects.xml");

			ObjectsXmlHandler handler = new ObjectsXmlHandler();
			parser.parse(inputStream, handler);
			this.nameMapping = handler.getNameMapping();

		} catch (Exception e) {
			e.printStackTrace();
		}
	}

	/**
	 * Walks the entry set up to the position, so each call is linear in the map size; a position
	 * past the end gives null.
	 */
	private Map.Entry getEntryAt(int position) {
		int index = 0;
		Iterator it = objects.entrySet().iterator();
		while (it.hasNext()) {
			Map.Entry pairs = (Map.Entry) it.next();
			if (position == index++)
				return pairs;
		}
		return null;
	}

	private int getObjectCount() {
		return this.objects.size();
	}

	private Object getObject(String jsObjectName) {
		return this.objects.get(jsObjectName);
	}

	/**
	 * The window flag keeps onAgateReady from running more than once per page, even when the
	 * script is loaded into the same page again.
	 */
	private static String readyCallbackScript() {
		StringBuffer script = new StringBuffer();
		script.append("if (typeof(window.__onAgateReady_fired) == 'undefined') {");
		script.append("window.__onAgateReady_fired=true;");
		script.append("if(typeof(onAgateReady)=='function') {");
		script.append("onAgateReady();");
		script.append("}");
		script.append("} ");
		return script.toString();
	}

	/**
	 * Defines addEventListener and removeEventListener on the object at jsObjectName. Each
	 * forwards to agate with that path, quoted, as its first argument. When this text is appended
	 * inside a larger script, the leading javascript: parses as a statement label, so the block
	 * still runs.
	 */
	private static String eventListenerScript(String jsObjectName) {
		StringBuffer script = new StringBuffer();
		script.append("javascript:");
		script.append("{");
		script.append(jsObjectName).append(".addEventListener");
		script.append(" = ");
		script.append("function(eventName, jsFunctionName) {");
		script.append(" agate.addEventListener(");
		script.append("'").append(jsObjectName).append("', ");
		script.append("eventName, jsFunctionName");
		script.append(");");
		script.append("};");
		script.append(" ");
		script.append(jsObjectName).append(".removeEventListener");
		script.append(" = ");
		script.append("function(eventName, jsFunctionName) {");
		script.append(" agate.removeEventListener(");
		script.append("'").append(jsObjectName).append("', ");
		script.append("eventName, jsFunctionName");
		script.append(");");
		script.append("};");
		script.append(" ");
		script.append("}");

		return script.toString();
	}

	public final String getObjectMappings() {
		StringBuffer buff = new StringBuffer();

		// agate itself is mapped too.
		buff.append(String.format("[agate, %s]", resolveJsPath("agate")));

		Set<String> objectNames = this.objects.keySet();
		for (String name : objectNames) {
			buff.append(String.format(", [%s, %s]", name, resolveJsPath(name)));
		}

		return buff.toString();
	}

	/**
	 * Asks the cached object's class for a static ObjectApiInfo by reflection and lists the API
	 * names unquoted, such as [open, close]. It gives [] when there is no API list or when
	 * anything throws, which includes an unknown name.
	 */
	public final String getApiNames(final String jsObjectName) {
		String result = "[]";
		List apis = null;
		Object object = getObject(resolveObjectName(jsObjectName));
		try {
			Method managerMethod = ObjectApiInfo.getObjectApiInfoMethod(object.getClass());
			Object modApiObj = managerMethod.invoke(null);
			if(modApiObj instanceof ObjectApiInfo){
				apis = ((ObjectApiInfo)modApiObj).getAllObjectApis();
			}

			if (apis == null) {
				return result;
			}
			StringBuffer allApis = new StringBuffer();
			allApis.append("[");
			int apiIdx = 0;
			for (Iterator iter = apis.iterator(); iter.hasNext();) {
				ObjectApi api = (ObjectApi) iter.next();
				if (apiIdx++ != 0) {
					allApis.append(", ");
				}
				allApis.append(api.getName());
			}
			allApis.append("]");
			result = allApis.toString();
		} catch (Exception e) {
			e.printStackTrace();
		}

		return result;
	}

	public final String evaluateOnMainThread(final AgateObject js, final String script) {
		MOMLUIWebView webView = ((AgateObject) (js)).getWebView();
		
		CallContext callContext = new CallContext(webView);
		long mainThreadId = context.mainUIThread.getId();
		long currentThreadId = Thread.currentThread().getId();
		// Off the main thread, the script is posted to the main handler and this thread polls the
		// flag every 10 ms until EvaluateTask has run; an interrupt is printed and the wait
		// continues.
		if(currentThreadId != mainThreadId){
			final boolean[] isFinished = new boolean[1];
			final String[] results = new String[1];
			isFinished[0] = false;
			final Runnable runnable = new EvaluateTask(results, callContext, script, isFinished);
			context.mainUIHandler.post(runnable);
			while(!isFinished[0]){
				try {
					Thread.sleep(10);
				} catch (InterruptedException e) {
					e.printStackTrace();
				}
			}
			return results[0];
		}else{
			// On the main thread the script is evaluated directly, since posting and then waiting
			// would block the very thread that must run the task.
			return ScriptEvaluator.evalScript(callContext, script);
		}
		

	}

	/**
	 * params[0] is the JavaScript path, params[1] the function name and the rest the arguments, as
	 * the stubs lay them out; at least two entries are needed.
	 */
	public final String callObjectFunction(final AgateObject js, String... params) {
		Object found = getObject(resolveObjectName(params[0]));
		String returnVal = "";
		MOMLUIWebView webView = ((AgateObject) (js)).getWebView();
		CallContext callContext = new CallContext(webView);

		Object result[] = this.context.callObjectFunctionForJni(callContext, found,
				params[1], null, Arrays.copyOfRange(params, 2, params.length));

		// result[2]'s text is returned only when result[0] is 1 and result[2] is non-null;
		// otherwise the result is an empty string.
		if (result != null) {
			if ((Integer) result[0] == 1) {
				if (result[2] != null) returnVal = result[2].toString();
			}
		}
		return returnVal;
	}
	
	/**
	 * Exposes this web view's AgateObject at the agate path. It then caches every object of the
	 * context and adds an empty placeholder interface at each object's path.
	 * getInstance(this.context) yields this same manager, because the private constructor is only
	 * reached through getInstance.
	 */
	public final AgateObject bindWebView(final MOMLUIWebView msgTarget) {
		AgateObject js = new AgateObject(this, msgTarget);
		this.webViews.add(js);
		msgTarget.getWebView().addJavascriptInterface(js,
				resolveJsPath("agate"));
		Set<String> objectNames = this.context.getObjectManager()
				.getObjectNames();
		if (objectNames != null) {
			for (String objectName : objectNames) {
				getInstance(this.context).putObject(objectName,
						this.context.getObjectManager().findObject(objectName));
				msgTarget.getWebView().addJavascriptInterface(new Object(),
						resolveJsPath(objectName));
			}
		}
		return js;
	}

	/**
	 * A closed web view (MOMLUIAgateWebView.destroyView) hears no more events.
	 */
	public final void unbindWebView(AgateObject js) {
		this.webViews.remove(js);
	}
	
	public final void addEventListener(final AgateObject js,
			String objectName, String event, String jsFunction) {
		MOMLUIWebView msgTarget = ((AgateObject) (js)).getWebView();
		CallContext callContext = new CallContext(msgTarget);
		// The path is turned back into an object name, and the listener is recorded with this web
		// view's call context.
		this.eventManager.addEventListener(callContext,
				resolveObjectName(objectName), event, jsFunction);
	}

	/**
	 * A web view overlay control's listener (MOMLContextBase.addEventListenerToWebKit, by reflection):
	 * jsFunction is a function of the page.
	 */
	public final void addEventListener(String objectName, String event, String jsFunction) {
		// objectName goes to the event manager as given, without resolveObjectName, and the call
		// context is the root container rather than a web view.
		this.eventManager.addEventListener(new CallContext(this.context.getMomlView().getRootContainer()),
				objectName, event, jsFunction);
	}

	public final void removeEventListener(String objectName, String event, String jsFunction) {
		this.eventManager.removeEventListener(new CallContext(this.context.getMomlView().getRootContainer()),
				objectName, event, jsFunction);
	}

	/**
	 * Helper to build function stubs for an object's API methods and properties.
	 *
	 * @param jsPath The JavaScript path for this object
	 * @param apis List of ObjectApi to process
	 * @return The built function stubs script
	 */
	private String buildObjectFunctionStubs(String jsPath, List apis) {
		// For agate.camera this emits if (typeof(agate) == 'undefined')agate = {}; and the same
		// line for agate.camera, creating missing parents first and keeping existing ones.
		String jsPathSubs[] = jsPath.split("\\.");
		String partPath = "";
		String objStubScript = "";

		// Create intermediate objects in path
		for (int pathIdx = 0; pathIdx < jsPathSubs.length; pathIdx++) {
			if (pathIdx != 0) {
				partPath += ".";
			}
			partPath += jsPathSubs[pathIdx];
			objStubScript += "if (typeof(" + partPath + ") == 'undefined')"
					+ partPath + " = {};\n";
		}

		for (Iterator iter = apis.iterator(); iter.hasNext();) {
			ObjectApi api = (ObjectApi) iter.next();
			// Regular method function stubs
			if (api.getType() == ObjectApi.ObjectApiType.Method) {
				api.getParameterCount();
				objStubScript += buildFunctionStub(jsPath, api.getName());
			}
			// Property getter/setter stubs
			else if (api.getType() == ObjectApi.ObjectApiType.Property) {
				objStubScript += buildFunctionStub(jsPath, api.getName());
				// A property gets a getter stub under its own name and a setter stub named set
				// plus the capitalised name, so volume yields volume and setVolume.
				String setterName = "set"
						+ api.getName().substring(0, 1).toUpperCase()
						+ api.getName().substring(1);
				objStubScript += buildFunctionStub(jsPath, setterName);
			}
		}
		return objStubScript;
	}

	/**
	 * Inject JavaScript bridge stubs and the ready callback into the WebView.
	 *
	 * @param msgTarget The WebView to inject bridge scripts into
	 */
	public final void injectBridgeScripts(MOMLUIWebView msgTarget)
	{
		// Storage for pieces of the script we are going to evaluate.
		StringBuilder script = new StringBuilder(10*1024);

		// Only include jsBridge script if jsBridge attribute is true
        boolean jsBridge = MOMLMisc.isTruthy(msgTarget.getAttrValue("jsBridge"));
        // Without jsBridge, only the ready callback is injected. The stub text is built once, from
        // the objects cached at that moment, and is reused for every later web view.
        if(jsBridge == true)
        {
        	// Build bridge script only if not cached
        	if (cachedBridgeScript == null)
        	{
	        	// getInstance(this.context) is this manager; size is read once, and each index is
	        	// read back through getEntryAt.
	        	int size = WebKitObjectManager.getInstance(this.context).getObjectCount();
	        	
	        	// Build the function stubs of all bound objects
	        	StringBuilder manifestBuilder = new StringBuilder(10*1024);
	        	for (int idx = 0; idx < size; idx++)
		        {
		        	try
		        	{
			        	Map.Entry pairs = WebKitObjectManager.getInstance(this.context).getEntryAt(idx);
						String jsObjectName = (String) pairs.getKey();
						Object value = pairs.getValue();
						Method managerMethod = null;
						List apis = null;
						
						// The API list comes from a static ObjectApiInfo on the object's class; a
						// MOMLObjectComponent adds its component APIs to that list.
						managerMethod = ObjectApiInfo.getObjectApiInfoMethod(value.getClass());
						Object modApiObj = managerMethod.invoke(null);
						if(modApiObj instanceof ObjectApiInfo){
							apis = ((ObjectApiInfo)modApiObj).getAllObjectApis();
						}
						
						if (value instanceof MOMLObjectComponent) {
							ObjectApiInfo objectApiInfo = MOMLContext.getComponentObjectApiInfo(value);
							apis.addAll(objectApiInfo.getAllObjectApis());
						}
						
						if(apis == null){
							continue;
						}
												
						String jsPath = WebKitObjectManager.getInstance(this.context).resolveJsPath(jsObjectName);

						// Use extracted helper to build function stubs
						manifestBuilder.append(buildObjectFunctionStubs(jsPath, apis));

						// Add event listener support
						String eventListenerScript = eventListenerScript(jsPath);
						if (eventListenerScript != null) {
							manifestBuilder.append(eventListenerScript);
						}
		        	}
		        	catch(Exception e) {
		        		// A failure is printed and skips only this object; the loop moves on to
		        		// the next index.
		        		e.printStackTrace();
		        	}
		        }//end for
	        	
	        	// Cache the result
	        	cachedBridgeScript = manifestBuilder.toString();
        	}
        	
        	// Inject the cached bridge script
			script.append(cachedBridgeScript);
        }
		
		// Appended last so that onAgateReady runs after the stubs in the same script are defined.
		script.append(readyCallbackScript());
		
		msgTarget.getWebView().loadUrl("javascript:" + script);
	}

	public final void removeEventListener(final AgateObject js,
			String objectName, String event, String jsFunction) {
		MOMLUIWebView msgTarget = ((AgateObject) (js)).getWebView();
		CallContext callContext = new CallContext(msgTarget);
		this.eventManager.removeEventListener(callContext,
				resolveObjectName(objectName), event, jsFunction);
	}

	/**
	 * Looks up listeners by object and event only, so every bound web view receives the same
	 * calls. Returns true when at least one call was loaded.
	 */
	public boolean dispatchEvent(String objectName, String event, ArrayList argv) {

		String script;
		boolean eventTriggered = false;
		for (AgateObject js : (ArrayList<AgateObject>) this.webViews) {
			MOMLUIWebView msgTarget = ((AgateObject) (js)).getWebView();

			List cloneFuncNames = this.eventManager.getCloneFuncNames(
					objectName, event);
			if (cloneFuncNames == null) {
				continue;
			}
			int size = cloneFuncNames.size();

			String objectLiteral = toJsObjectLiteral(argv);
			for (int index = 0; index < size; index++) {
				if (eventManager.existsObjectEventFunction(objectName, event,
						(ObjectEventFunction) cloneFuncNames.get(index))) {
					String functionName = ((ObjectEventFunction) cloneFuncNames
							.get(index)).getFuncName();

					// A function. prefix is stripped, so function.onTap with argv ['x', '3'] loads
					// javascript:{onTap({"x" : "3"});}.
					if(functionName.startsWith("function.")){
						functionName = functionName.substring("function.".length());
					}
					script = "javascript:{" + functionName + "("
							+ objectLiteral + ");}";
					msgTarget.getWebView().loadUrl(script);

					eventTriggered = true;
				}
			}
		}

		return eventTriggered;
	}

}
