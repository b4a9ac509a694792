/*
 * A SAX handler that turns one MOML XML document into the contents of targetLayout. startElement
 * routes each element by name and nesting depth. FUNCTION bodies and function items become
 * ActionHandler trees, DATASOURCE, STRING and THEME entries are collected, and elements inside an
 * applying UILAYOUT become a ComponentElement tree. endElement closes functions, themes and
 * UILAYOUT blocks and turns each applying UILAYOUT into orientation profiles. endDocument then
 * installs everything on the container, runs INIT handlers and loads data sources; parse state is
 * never reset, so each document needs its own handler.
 */
package org.fenmevex.moml.core.framework;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.Stack;
import java.util.StringTokenizer;

import org.fenmevex.moml.framework.core.MOMLElement;
import org.fenmevex.moml.framework.pub.core.CallContext;
import org.fenmevex.moml.framework.pub.core.DownLoadNativeListener;
import org.fenmevex.moml.framework.pub.core.MOMLContext;
import org.fenmevex.moml.framework.pub.core.MOMLFuncManager;
import org.fenmevex.moml.framework.pub.datasource.DataSourceManager;
import org.fenmevex.moml.framework.pub.ui.MOMLUIContainer;
import org.fenmevex.moml.framework.pub.ui.MOMLUIFrameLayout;
import org.fenmevex.moml.framework.util.MOMLMisc;
import org.xml.sax.Attributes;
import org.xml.sax.Locator;
import org.xml.sax.SAXException;
import org.xml.sax.helpers.DefaultHandler;

public final class MomlDocumentHandler extends DefaultHandler {
    private MOMLContext momlContext;
    /**
     * Must be a MOMLUIContainer by the time endDocument runs, because finishContainer casts it.
     */
    private MOMLUIFrameLayout targetLayout;
    private String filePath;
    private CallContext callContext;
    private DownLoadNativeListener downloadListener;

    // current level of element in tree
    // 0: base, 1: top-level element like CONTAINER, LABEL, etc.
    private int elementLevel = 0;
    /**
     * Counts every open element, MOML included, so children of MOML sit at depth 2 and children of
     * FUNCTIONLIST or DATASOURCELIST at depth 3. startElement raises it before its checks and
     * endElement lowers it after its checks, so both compare against the element's own depth.
     */
    private int depth = 0;

    /**
     * Holds the open ComponentElements of the current UILAYOUT; pushElement attaches each new
     * element to the top one.
     */
    private Stack elementStack = new Stack();
    /**
     * Holds the open ActionHandlers inside a FUNCTION or function item, so nested actions become
     * children of their enclosing handler.
     */
    private Stack functionElementStack = new Stack();

    private ArrayList layoutElements = null; // UILAYOUT's element
    private ArrayList stringElements = null;
    private ArrayList dataSourceElements = null;

    /**
     * Created at the first FUNCTION element and shared by all later ones; an entry is added only
     * when a FUNCTION ends with a non-empty method name.
     */
    private EventRegistry functions;
    private CallSpec currentFunction;
    private String currentFunctionId;
    private FunctionCallbackManager uiFunctionCalls;
    /**
     * Holds the INIT handlers, which run once in finishContainer; every other function item goes
     * to uiFunctionCalls, which is only handed to the container.
     */
    private FunctionCallbackManager initCalls;
    // element index
    private int elementIndex = 0;
    private int documentId = 0;
    /**
     * The static counter goes up once per handler instance, so each parsed document gets a
     * distinct id, starting at 1, that is stamped on every element, registry and container it
     * produces.
     */
    private static int documentCounter = 0;
    /**
     * True only between the start and end of a UILAYOUT that targets Android or default and whose
     * condition passes; elements are pushed into the layout tree only while it is true.
     */
    private boolean layoutApplies = false;

    private boolean inFunctionList;
    private boolean inFunctionItem;
    private boolean inDataSourceList;

    private String osName = null;
    private String portraitFile = null;
    private String landscapeFile = null;
    private String orientationChangedHandler = null;

    /**
     * One instance collects the profiles of every applying UILAYOUT in the document.
     */
    private OrientationProfiles uiLayout = null;
    private Locator locator;
    private boolean active = true;
    private DataSourceManager dataSourceManager = null;

    private String defaultTheme;
    /**
     * Maps a theme id to its ThemeTable; a THEMES block without an id is stored under
     * __default_theme, the name buildThemeList always tries first.
     */
    private HashMap themes;
    private boolean inThemes;
    private String currentThemeId;
    private ThemeTable currentTheme;

    public MomlDocumentHandler(final MOMLContext momlContext, final CallContext callContext, final MOMLUIFrameLayout targetLayout, final String filePath, final DownLoadNativeListener downloadListener) {
        this.momlContext = momlContext;
        this.targetLayout = targetLayout;
        this.filePath = filePath;

        documentId = ++documentCounter;

        this.momlContext.getFuncManager().setRelativePath(filePath);
        this.callContext = callContext;
        this.downloadListener = downloadListener;
    }

    /**
     * Resolves the theme path against the document's folder through ScriptEvaluator.loadObject; a
     * null path or a failed load returns null, and buildThemeList then skips that name.
     */
    private StyleResolver loadThemeFile(ArrayList styles, String themeRelPath) {
        ThemeTable theme;
        StyleResolver resolver = null;

        if (null != themeRelPath) {
            ScriptEvaluator eval = new ScriptEvaluator(momlContext, callContext);
            theme = eval.loadObject(MOMLMisc.getParentDir(filePath), themeRelPath);
            if (null == theme) {
                return resolver;
            }
            resolver = new StyleResolver(styles, theme, momlContext);
        }
        return resolver;
    }

    private void finishContainer() {
        MOMLUIContainer container = (MOMLUIContainer) targetLayout;

        // MOMLUIManager.processLayoutTree checks this flag to decide which nested containers to
        // lay out again.
        container.setLoadedFromFile(true);

        if (null != uiLayout) {
            uiLayout.fixTemporaryProfiles();
            container.setUI(uiLayout);
        }

        container.uiElement.setDocumentId(documentId);
        // Runs from endDocument, so the locator reports the document's end position.
        container.uiElement.setSrcFileInfo(filePath, locator.getLineNumber(), locator.getColumnNumber());

        container.setUiFunctionCallManager(uiFunctionCalls);
        container.setFunctions(functions);
        container.setStringRes(stringElements);
        // Functions, UI function calls and string resources are already set on the container when
        // the INIT handlers are called and executed, with the container passed as both of the
        // first two CallContext arguments.
        if (null != initCalls) {
            CallContext cc = new CallContext(container, container, true);
            initCalls.callAll(cc);
            initCalls.executeAll();
        }
        // Data sources load last, after the INIT handlers have run.
        loadDataSources(container);
    }

    /**
     * Runs on every end tag but acts only when a UILAYOUT ends while layoutApplies is still true.
     * All profiles share the same layoutElements list and style list. With neither file given,
     * tmpportrait and tmplandscape are added with null files. A portrait file adds portrait plus
     * tmplandscape, and a landscape file adds landscape plus tmpportrait, so giving both adds four
     * profiles, each temporary one carrying the other orientation's file.
     */
    private void addOrientationLayouts(String localName) {
        if (localName.equals("UILAYOUT") && layoutApplies) {
            if (null != uiLayout) {
                OrientationProfile profile;
                ArrayList styles = buildThemeList();

                if (null == portraitFile && null == landscapeFile) {
                    profile = new OrientationProfile("tmpportrait", portraitFile, layoutElements, styles);
                    uiLayout.addProfile(profile);
                    profile = new OrientationProfile("tmplandscape", landscapeFile, layoutElements, styles);
                    uiLayout.addProfile(profile);
                }
                if (null != portraitFile) {
                    profile = new OrientationProfile("portrait", portraitFile, layoutElements, styles);
                    uiLayout.addProfile(profile);
                    profile = new OrientationProfile("tmplandscape", landscapeFile, layoutElements, styles); // tmplandscape
                    uiLayout.addProfile(profile);
                }
                if (null != landscapeFile) {
                    profile = new OrientationProfile("landscape", landscapeFile, layoutElements, styles);
                    uiLayout.addProfile(profile);
                    profile = new OrientationProfile("tmpportrait", portraitFile, layoutElements, styles);
                    uiLayout.addProfile(profile);
                }
            }
            // Reset so elements after this UILAYOUT are not pushed into its tree.
            layoutApplies = false;
        }
    }

    /**
     * Direct children of UILAYOUT (level 1) become entries of layoutElements; deeper elements are
     * attached as children of the element on top of elementStack. endElement pops each pushed
     * element while elementLevel is above 0.
     */
    private void pushElement(String localName, Attributes attrs) {
        elementLevel++;

        ComponentElement element = new ComponentElement();
        element.setName(localName);
        element.setElementIndex(elementIndex);
        element.setDocumentId(documentId);
        element.setSrcFileInfo(filePath, locator.getLineNumber(), locator.getColumnNumber());

        for (int i = 0; i < attrs.getLength(); ++i) {
            element.addAttr(attrs.getLocalName(i), attrs.getValue(i));
        }

        if (1 == elementLevel) { // root element
            layoutElements.add(element);
        } else { // parents of the root element
            ComponentElement parent = (ComponentElement) elementStack.peek();
            parent.addElement(element);
        }
        elementStack.push(element);
    }

    /**
     * Each DATASOURCE src is evaluated as a template, and entries with an empty id or an empty
     * result are skipped. One DataSourceManager is created for the first valid entry and reused
     * for the rest.
     */
    private void loadDataSources(MOMLUIContainer container) {
        if (null == container) {
            return;
        }
        if (null != dataSourceElements) {
            int count = dataSourceElements.size();
            for (int i = 0; i < count; ++i) {
                MOMLElement dataSourceElement = (MOMLElement) dataSourceElements.get(i);
                String id = dataSourceElement.getAttrValue("id");
                String src = dataSourceElement.getAttrValue("src");
                ScriptEvaluator eval = new ScriptEvaluator(momlContext, callContext);
                String evalSrc = eval.evaluateTemplate(src);

                if (null != id && id.length() != 0 && null != evalSrc && evalSrc.length() != 0) {
                    if (null == dataSourceManager) {
                        dataSourceManager = new DataSourceManager(momlContext);
                        dataSourceManager.addDataSourceManager();
                    }
                    dataSourceManager.addDataSourceItem(dataSourceManager.managerId, id, MOMLMisc.getParentDir(filePath), evalSrc);
                }
            }
        }

        // Without any valid data source, the listener is called directly with null, so it still
        // learns about the finished container.
        if (null != dataSourceManager) {
            dataSourceManager.loadAllDataSource(container, downloadListener);
        } else {
            downloadListener.downloadedDataSourcesNative(container, null);
        }
    }

    /**
     * Returns null only when there is no theme attribute and no THEMES block. Otherwise the names
     * are __default_theme followed by the theme attribute split on '|'. Names containing .xml load
     * an external file, other names are looked up in themes, and names that resolve to nothing are
     * dropped. Each StyleResolver is handed the list being built. Runs when a UILAYOUT ends, so
     * only THEMES blocks closed before then are available. Example: theme="dark|extra.xml" tries
     * __default_theme, dark and extra.xml, in that order.
     */
    private ArrayList buildThemeList() {
        StyleResolver resolver;
        ArrayList styles = null;
        String defs = "__default_theme";

        if (null == defaultTheme && (null == themes || 0 == themes.size())) {
            return null;
        }

        if (null != defaultTheme) {
            defs += "|";
            defs += defaultTheme;
        }

        StringTokenizer st = new StringTokenizer(defs, "|");
        styles = new ArrayList();
        while (st.hasMoreTokens()) {
            String themeName = st.nextToken();
            ThemeTable themeTable = null;
            if (themeName.contains(".xml")) { // external theme
                resolver = loadThemeFile(styles, themeName);
            } else {
                resolver = null;
                if (null != themes) {
                    themeTable = (ThemeTable) themes.get(themeName);
                    if (null != themeTable) {
                        resolver = new StyleResolver(styles, themeTable, momlContext);
                    }
                }
            }
            if (null != resolver) {
                styles.add(resolver);
            }
        }

        return styles;
    }

    @Override
    public void endDocument() throws SAXException {
        super.endDocument();

        if (!active) {
            return;
        }
        finishContainer();
    }

    @Override
    public void endElement(String uri, String localName, String name) {
        if (!active) {
            return;
        }

        // A FUNCTION closes at the same depth at which startElement opened it: 2, or 3 inside
        // FUNCTIONLIST.
        if (null != currentFunction && (this.depth == 2 || (inFunctionList && 3 == depth))) {
            if (localName.equals("FUNCTION")) {
                if (MOMLMisc.isNotEmpty(currentFunction.getMethodName())) {
                    functions.addEntry(currentFunction);
                }
                // Cleared before the pop check below because the FUNCTION element itself was never
                // pushed onto functionElementStack; only its nested actions are popped.
                currentFunction = null;
            }
        }
        // In a function item, the item's own handler was pushed, so it is popped here before
        // inFunctionItem is cleared further down.
        if (null != currentFunction || inFunctionItem) {
            if (functionElementStack.size() > 0) {
                functionElementStack.pop();
            }
        }

        if (!localName.equals("MOML")) {
            // Any depth-2 end tag other than MOML clears the first flag that is set among the
            // function list, function item and data source list flags.
            if (2 == depth && inFunctionList) {
                inFunctionList = false;
            } else if (2 == depth && inFunctionItem) {
                inFunctionItem = false;
            } else if (2 == depth && inDataSourceList) {
                inDataSourceList = false;
            }
        }
        // The theme is stored only when its THEMES block ends; a later block with the same id
        // replaces the earlier one.
        if (inThemes && localName.equals("THEMES")) {
            inThemes = false;

            if (null != currentThemeId) {
                if (null == themes) {
                    themes = new HashMap();
                }
                themes.put(currentThemeId, currentTheme);
            }
        }

        addOrientationLayouts(localName);

        --this.depth;

        // The guard keeps end tags such as MOML or UILAYOUT itself from popping when no layout
        // element is open.
        if (0 < this.elementLevel) {
            this.elementLevel--;
            elementStack.pop();
        }

    }

    @Override
    public void setDocumentLocator(Locator locator) {
        this.locator = locator;
    }

    @Override
    public void startDocument() throws SAXException {
        super.startDocument();

        if (!active) {
            return;
        }

    }

    @Override
    public void startElement(String uri, String localName, String name, Attributes attributes) {

        if (!active) {
            return;
        }
        // Depth and elementIndex are raised before any early return, so every element, skipped or
        // not, gets a depth and a distinct index in document order; MOML itself takes index 1.
        ++depth;
        ++elementIndex;
        // MOML, DATASOURCELIST and FUNCTIONLIST only set context and produce no object. A function
        // item at depth 2 sets inFunctionItem and continues, so its own element becomes the first
        // ActionHandler below.
        if (localName.equals("MOML")) {
            return;
        } else if (2 == depth && localName.equals("DATASOURCELIST")) {
            inDataSourceList = true;
            return;
        } else if (2 == depth && localName.equals("FUNCTIONLIST")) {
            inFunctionList = true;
            return;
        } else if (2 == depth && MOMLFuncManager.isValidFunctionItemName(localName)) {
            inFunctionItem = true;
        }

        if (localName.equals("UI")) {
            return;
        } else if (((inFunctionList && 3 == depth) || 2 == depth) && localName.equals("FUNCTION")) {
            if (null == functions) {
                functions = new EventRegistry();
                functions.setName(localName);
                functions.setElementIndex(elementIndex);
                functions.setDocumentId(documentId);
                functions.setSrcFileInfo(filePath, locator.getLineNumber(), locator.getColumnNumber());
            }
            currentFunctionId = attributes.getValue("id");
            currentFunction = new CallSpec(currentFunctionId);
        } else if (!inFunctionItem && null == currentFunction) {
            // Collected at depth 2 or directly inside DATASOURCELIST, and read only in
            // loadDataSources at the end of the document.
            if (((inDataSourceList && 3 == depth) || 2 == depth) && localName.equals("DATASOURCE")) {
                if (null == dataSourceElements) {
                    dataSourceElements = new ArrayList();
                }
                MOMLElement dataSourceElement = new MOMLElement();
                dataSourceElement.setName(localName);
                dataSourceElement.setElementIndex(elementIndex);
                dataSourceElement.setDocumentId(documentId);
                dataSourceElement.setSrcFileInfo(filePath, locator.getLineNumber(), locator.getColumnNumber());

                for (int i = 0; i < attributes.getLength(); ++i) {
                    dataSourceElement.addAttr(attributes.getLocalName(i), attributes.getValue(i));
                }
                dataSourceElements.add(dataSourceElement);
                return;
            } else if (2 == depth && localName.equals("THEMES")) {
                currentThemeId = attributes.getValue("id");
                if (null == currentThemeId) {
                    currentThemeId = "__default_theme";
                }
                currentTheme = new ThemeTable();
                inThemes = true;
                return;
            } else if (inThemes && localName.equals("THEME")) {
                currentTheme.addTheme(attributes);
                return;
            } else if (localName.equals("UILAYOUT")) {
                if (null == uiLayout) {
                    uiLayout = new OrientationProfiles();
                }
                layoutElements = new ArrayList();

                layoutApplies = true;
                portraitFile = null;
                landscapeFile = null;
                orientationChangedHandler = null;

                osName = attributes.getValue("os");
                // A missing or empty os means default; only Android or default, compared without
                // case, keep layoutApplies true.
                if (!MOMLMisc.isNotEmpty(osName)) {
                    osName = "default";
                }

                if (!osName.equalsIgnoreCase("Android") && !osName.equalsIgnoreCase("default")) {
                    layoutApplies = false;
                }

                if (layoutApplies) {
                    String condition = attributes.getValue("condition");
                    if (null != condition) {
                        String scriptResult = ScriptEvaluator.evalScript(callContext, condition);
                        // A condition is evaluated only for a layout that still applies. An empty
                        // result, 0 or false disables the layout, and any other result, such as 1
                        // or yes, keeps it.
                        if (scriptResult.equals("") || scriptResult.equals("0") || scriptResult.equals("false")) {
                            layoutApplies = false;
                        }
                    }
                }

                if (null != attributes.getValue("portrait")) {
                    portraitFile = attributes.getValue("portrait");
                }
                if (null != attributes.getValue("landscape")) {
                    landscapeFile = attributes.getValue("landscape");
                }

                defaultTheme = attributes.getValue("theme");

                if (null != attributes.getValue("onOrientationChanged")) {
                    orientationChangedHandler = attributes.getValue("onOrientationChanged");
                }
                // UILAYOUT returns before pushElement, so its children start at elementLevel 1.
                return;
            } else if ((2 == depth || 3 == depth) && (localName.equals("STRINGS") || localName.equals("STRING"))) {
                if (null == stringElements) {
                    stringElements = new ArrayList();
                }
                MOMLElement stringElement = new MOMLElement();
                stringElement.setName(localName);
                stringElement.setElementIndex(elementIndex);
                stringElement.setDocumentId(documentId);
                stringElement.setSrcFileInfo(filePath, locator.getLineNumber(), locator.getColumnNumber());

                for (int i = 0; i < attributes.getLength(); ++i) {
                    stringElement.addAttr(attributes.getLocalName(i), attributes.getValue(i));
                }

                if (2 == depth) {
                    stringElements.add(stringElement);
                } else if (3 == depth) {
                    int lastIndex = stringElements.size() - 1;
                    MOMLElement parent = (MOMLElement) stringElements.get(lastIndex);
                    if (parent.getName().equals("STRINGS")) {
                        parent.addElement(stringElement);
                    } else {
                        // invalid xml nest
                        momlContext.setError("xml.validation", null, "invalid parent", stringElement.getFilePath() + "(" + stringElement.getLineNumber() + ")");
                    }
                }
            }

            // Elements reach the layout tree only inside an applying UILAYOUT; string elements
            // also fall through to this check.
            if (!layoutApplies) {
                return;
            }
            pushElement(localName, attributes);
        } else {
            // Inside a FUNCTION or a function item, every element becomes an ActionHandler
            // carrying the element's attributes.
            ActionHandler handler = new ActionHandler();
            handler.setName(localName);
            handler.setElementIndex(elementIndex);
            handler.setDocumentId(documentId);
            handler.setSrcFileInfo(filePath, locator.getLineNumber(), locator.getColumnNumber());

            for (int i = 0; i < attributes.getLength(); ++i) {
                handler.addAttr(attributes.getLocalName(i), attributes.getValue(i));
            }

            // The handler becomes a child of the innermost open handler if there is one, otherwise
            // a top-level handler of the current FUNCTION, otherwise a new entry in initCalls for
            // INIT or in uiFunctionCalls for any other name. Each handler is then pushed so its
            // own children nest under it.
            if (functionElementStack.size() > 0) {
                ActionHandler parentHandler = (ActionHandler) functionElementStack.lastElement();
                parentHandler.addElement(handler);
            } else if (null != currentFunction) {
                currentFunction.addHandler(handler);
            } else if (inFunctionItem) {
                FunctionCallbackManager mgr;
                if (localName.equals("INIT")) {
                    if (null == initCalls) {
                        initCalls = new FunctionCallbackManager(momlContext);
                    }
                    mgr = initCalls;
                } else {
                    if (null == uiFunctionCalls) {
                        uiFunctionCalls = new FunctionCallbackManager(momlContext);
                    }
                    mgr = uiFunctionCalls;
                }
                mgr.addFunction(handler);
            }
            functionElementStack.push(handler);
        }
    }

}
