/*
 * Keeps a tree of groups and items built from VIEWITEMGROUP and VIEWITEM elements and switches
 * which item's container is visible in a navigation window. selectItem records pendingId and,
 * unless a transition is running, activateNode resolves it (a group descends to its selected
 * child) and loadItemContainer builds the item's container and loads its script asynchronously.
 * applyNodeChange then moves currentItem and either shows the new container at once or posts a
 * TransitionTask. When that transition ends, TransitionCallback2 clears transitioning and
 * re-selects pendingId, so a selection made meanwhile still takes effect. After each switch,
 * scheduleArrange posts a sweep that detaches containers that cacheMode does not keep.
 */
package org.fenmevex.moml.core.framework;

import android.os.Handler;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;

import org.fenmevex.moml.framework.pub.core.CallContext;
import org.fenmevex.moml.framework.pub.core.MOMLContext;
import org.fenmevex.moml.framework.pub.ui.MOMLUIContainer;
import org.fenmevex.moml.framework.pub.ui.MOMLUINavigationWindow;
import org.fenmevex.moml.framework.util.MOMLMisc;

public final class NavigationWindowManager {
    private static String TAG = "MOMLUINavigationWindowManager";
    private ItemNode currentItem;  //In the case of transition, this is the source of transition.
    /**
     * Item being loaded or about to be shown. Once it is set, a repeated request for it is ignored
     * by loadItemContainer.
     */
    private ItemNode targetItem;
   /**
    * Top of the tree. selectItem stores the last requested id as its group id.
    */
   TreeNode rootNode = new GroupNode();
    MOMLContext context;
    MOMLUINavigationWindow window;
    /**
     * Full-size layout added to the window, passed to TransitionManager as the place where the
     * animation is shown.
     */
    FrameLayout frameLayout;
    private MOMLUIContainer container;

    public NavigationWindowManager(final MOMLContext context, MOMLUINavigationWindow window) {
        this.context = context;
        this.window = window;


        frameLayout = new FrameLayout(window.getContext());
        window.addView(frameLayout, ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT);

        frameLayout.setVisibility(View.VISIBLE);

        Handler mainUIHandler = new Handler();
    }

    /**
     * Depth-first search by name that includes parent itself and returns the first match in
     * pre-order, or null. An empty or null value returns rootNode whatever parent is.
     */
    private TreeNode findNode(TreeNode parent, String value) {
        if (!MOMLMisc.isNotEmpty(value))
            return rootNode;

        TreeNode elm;

        if (parent.getName() != null && parent.getName().equals(value))
            return parent;

        for (int i = 0; i < parent.getChildren().size(); i++) {
            elm = (TreeNode) parent.getChildren().get(i);
            elm = findNode(elm, value);
            if (elm != null)
                return elm;
        }

        return null;
    }

    /**
     * If createNode makes no node (an unknown element name), the children are passed a null
     * parent, so createNode skips that whole subtree.
     */
    private void buildTree(TreeNode parent, ComponentElement element) {
        TreeNode node = createNode(parent, element);
        if (element.getItemSize() > 0) {
            for (int i = 0; i < element.getItemSize(); i++) {
                buildTree(node, (ComponentElement) element.getItem(i));
            }
        }
    }

    /**
     * Does nothing if target is already the target or the current item. A target with no container
     * gets one built and filled by an async script, and ContainerLoadCallback applies the change
     * when the load succeeds. A target whose container is still cached switches at once.
     */
    private void loadItemContainer(ItemNode target) {

        if (targetItem != target && target != currentItem) {
            targetItem = target;

            if (targetItem.getContainer() == null) {
                // The container element copies the item's sound and show/hide hooks and takes the
                // item name as id, so scripts see it as the item's page.
                ComponentElement ue = new ComponentElement();
                ue.setName("CONTAINER");
                ue.getAttributes().put("backgroundSound", (String) targetItem.getElement().getAttributes().get("backgroundSound"));
                ue.getAttributes().put("onShow", (String) targetItem.getElement().getAttributes().get("onShow"));
                ue.getAttributes().put("onHide", (String) targetItem.getElement().getAttributes().get("onHide"));
                ue.getAttributes().put("id", targetItem.getName());

                ue.getAttributes().put("layout", defaultLayout());
                ue.addAttr("align", "relative");
                ue.addAttr("resize", "0,0,100,100");

                ue.addAttr("isNavigationContainer", "true");

                container = (MOMLUIContainer) window.createUI(window, ue);
                container.setLayoutAttrs(ue.getAttributes());
                container.updateLayoutMOMLAttribute();
                container.setChildElement(ue, null, -1);
                // Kept invisible until applyNodeChange or a transition reveals it.
                container.setVisibility(View.INVISIBLE);

                targetItem.setContainer(container);
                container.loadLayout();

                ScriptEvaluator se = new ScriptEvaluator(context, new CallContext(container), container.id);
                String url = targetItem.getId();
                // The prefix is added only once: "page.xml" becomes "url:page.xml", while
                // "url:page.xml" stays as it is.
                if (!url.startsWith("url:"))
                    url = "url:" + url;

                // Paired with the decrement in ContainerLoadCallback.onResult, which runs whether
                // or not the load succeeds.
                context.getBusyCounter().increment();

                se.evaluateAsync(window.uiElement.getRelativePath(), url, new ContainerLoadCallback(this));
                ScriptEvaluator.doNothing();

                return;
            }

            applyNodeChange();
        }
    }

    /**
     * When considerParent is true the move goes back up to an ancestor, so it uses the outgoing
     * item's transitionOutEffect or the window's out effect. Otherwise it uses the incoming item's
     * transitionInEffect or the window's in effect.
     */
    private void runTransition(ItemNode curItem, ItemNode tarItem, boolean considerParent) {
        boolean toBack;
        String curEffect = null;
        if (considerParent) {
            toBack = true;
            if (curItem != null && curItem.getElement() != null) {
                curEffect = (String) curItem.getElement().getAttributes().get("transitionOutEffect");
            }
            if (curEffect == null) {
                curEffect = window.getTransitionOutEffect();
            }
        } else {
            toBack = false;
            if (tarItem != null && tarItem.getElement() != null) {
                curEffect = (String) tarItem.getElement().getAttributes().get("transitionInEffect");
            }
            if (curEffect == null) {
                curEffect = window.getTransitionInEffect();
            }
        }

        String effectName, effectArgs;

        // The effect is written as "name" or "name:args".
        int idx = curEffect.indexOf(':');
        // With no colon, the direction becomes the arguments: going back, "slide" gives name
        // "slide" and args "back". With a colon, "slide:left" gives name "slide" and args "left".
        if (idx < 0) {
            effectName = curEffect;
            effectArgs = (toBack) ? "back" : "forward";
        } else {
            effectName = curEffect.substring(0, idx);
            effectArgs = curEffect.substring(idx + 1);
        }


        // A real effect sets transitioning, which makes selectItem only record new requests, and
        // shows a lock screen until TransitionCallback2 ends it. The effect "none" swaps
        // visibility directly.
        if (!effectName.equals("none")) {

            transitioning = true;
            window.getMomlContext().getApplicationInfo().showTransparentLockScreen("navigation");

            context.getBusyCounter().post(new TransitionTask(this).configure(effectName, effectArgs, curItem, tarItem));

        } else {
            tarItem.container.setVisibility(View.VISIBLE);
            curItem.container.setVisibility(View.INVISIBLE);

            curItem.getContainer().setPreVisibility(curItem.getContainer(), View.INVISIBLE, View.INVISIBLE, View.INVISIBLE);

            scheduleArrange();

            fireEvent("onFinishTransition");
        }
    }

    /**
     * True only when parent is strictly above member. A node is not its own ancestor, and a null
     * member gives false.
     */
    private static boolean isAncestor(TreeNode member, TreeNode parent) {
        while (member != null) {
            if (member.getParent() == null)
                break;

            if (member.getParent() == parent)
                return true;

            member = member.getParent();
        }

        return false;
    }

    /**
     * Checks only the direct children of parent, by name. An empty id gives null.
     */
    private static TreeNode findChildById(TreeNode parent, String id) {
        TreeNode node;

        if (!MOMLMisc.isNotEmpty(id)) {
            return null;
        }

        for (int i = 0; i < parent.getChildren().size(); i++) {
            node = (TreeNode) parent.getChildren().get(i);
            if (node.getName().equals(id)) {
                return node;
            }
        }

        return null;
    }

    /**
     * A null parent, or an element that is neither VIEWITEMGROUP nor VIEWITEM, yields null.
     */
    private static TreeNode createNode(TreeNode parent, ComponentElement ue) {
        TreeNode node = null;

        if (parent != null) {
            String id = ue.getAttrValue("id");
            String src = ue.getAttrValue("src");

            if (ue.getName().equals("VIEWITEMGROUP")) {
                node = new GroupNode();

                node.setName(id);
                node.setDepth(0);
                node.setParent(parent);
                node.setElement(ue);

                parent.addChild(node);
            } else if (ue.getName().equals("VIEWITEM")) {
                ItemNode item = new ItemNode();
                node = item;

                item.setName(id);
                item.setDepth(TreeNode.initialLevel);
                item.setId(src);
                item.setParent(parent);
                item.setElement(ue);

                parent.addChild(node);
            }

            // A group's first child to be processed sets the group's id, so it becomes the default
            // selection. This happens even when no node was made for that child.
            if (parent.getDepth() == 0) {
                GroupNode parentGroup = (GroupNode) parent;
                if (parentGroup != null) {
                    if (parentGroup.getId() == null) {
                        parentGroup.setId(id);                                                        //group id.
                    }
                }
            }
        }

        return node;
    }

    /**
     * Looks only at ancestors, never at node itself. It returns the nearest one at depth 0, which
     * is rootNode for a top-level node, and null when node has no parent.
     */
    private static GroupNode findGroupAncestor(TreeNode node) {
        while (node != null) {
            if (node.getParent() == null) {
                return null;
            }

            if (node.getParent().getDepth() == 0)
                return ((GroupNode) node.getParent());

            node = node.getParent();
        }

        return null;
    }

    /**
     * Prefers matches near the current item when names repeat. It searches the current item's
     * subtree first, then the names of its ancestors below rootNode, and only then the whole tree.
     * A null parent goes straight to the whole-tree search.
     */
    private TreeNode findNodeOrRoot(TreeNode parent, String id) {
        TreeNode node = null;
        if (parent != null) {
            node = findNode(parent, id);
            if (node == null) {

                while (true) {
                    parent = parent.getParent();
                    if (parent == rootNode)
                        break;
                    if (MOMLMisc.equalsOrBothEmpty(parent.getName(), id)) {
                        node = parent;
                        break;
                    }
                }
            }
        }

        if (node == null)
            node = findNode(rootNode, id);
        return node;
    }

    /**
     * Returns the nearest enclosing item, since items may hold nested nodes built from their child
     * elements. goBack and canGoBack rely on it.
     */
    private static ItemNode findItemAncestor(TreeNode node) {
        while (node != null) {
            if (node.getParent() == null)
                return null;

            if (node.getParent().getDepth() == TreeNode.initialLevel)
                return ((ItemNode) node.getParent());

            node = node.getParent();
        }

        return null;
    }

    /*
     * Detaches the containers of items that are neither shown nor kept in cache.
     */
   public final void releaseHiddenContainers(TreeNode node) {
        if (node == null)
            return;

        // Keeps the container when cacheMode is "always", and when cacheMode is not "none" and the
        // item is an ancestor of the current item. So an item with no cacheMode is kept only while
        // the current item is nested under it, and "none" is dropped as soon as it is not current.
        if (node.getDepth() == TreeNode.initialLevel) {
            ItemNode item = (ItemNode) node;

            if (item.container != null && item != currentItem) {
                String cacheMode = item.getElement().getAttrValue("cacheMode");
                boolean toRemove = !(MOMLMisc.equalsOrBothEmpty(cacheMode, "always") ||
                        (!MOMLMisc.equalsOrBothEmpty(cacheMode, "none") && isAncestor(currentItem, item)));

                if (toRemove) {
                    // The container is closed before it leaves the window. Setting the field to
                    // null makes the next selection rebuild it through loadItemContainer.
                    item.container.momlClose();

                    window.removeView(item.container);

                    item.container = null;
                }
            }
        }

        // Every child is visited whatever happened to its parent, so nested items are also
        // checked.
        for (int i = 0; i < node.getChildren().size(); i++) {
            releaseHiddenContainers((TreeNode) node.getChildren().get(i));
        }
    }

    /**
     * Latest id asked for through selectItem. It is replayed after a transition, and getCurrentId
     * returns it before any item is shown.
     */
    String pendingId;
    /**
     * True from runTransition posting an effect until TransitionCallback2 finishes. While it is
     * true, selectItem only records pendingId.
     */
    boolean transitioning;

    private void activateNode(String id) {
        TreeNode node = findNodeOrRoot(currentItem, id);

        GroupNode parentGroup = findGroupAncestor(node);
        // The group remembers this node as its selection, so reselecting the group later returns
        // to it.
        parentGroup.setId(node.getName());

        if (node.getDepth() == 0) {         //Group
            GroupNode group = (GroupNode) node;
            TreeNode selected = findNode(group, group.getId());
            // An empty group id makes findNode return rootNode, and that ends the descent.
            if (selected == rootNode)
                return;
            activateNode(selected.getName());
        } else {          //Item...
            loadItemContainer((ItemNode) node);
        }
    }

    /**
     * Runs the window's script for the event, then the current item's script, each given the
     * current item's name or "" when no item is current.
     */
    final void fireEvent(String name) {
        String windowScript, itemScript = null;
        windowScript = window.getAttrValue(name);


        String id = null;
        if (currentItem != null) {
            itemScript = currentItem.getElement().getAttrValue(name);
            id = currentItem.getName();
        }

        if (id == null)
            id = "";

        if (MOMLMisc.isNotEmpty(windowScript))
            window.fireEventWithScript(name, windowScript, id);

        if (MOMLMisc.isNotEmpty(itemScript))
            window.fireEventWithScript(name, itemScript, id);
    }

    /**
     * currentItem is moved before any event fires, so onFinishTransition reports the new item. The
     * cases are: no previous item or its container is detached, so show at once; both containers
     * are attached and the window is visible, so record history and animate; the window is hidden,
     * so swap without animation; the new container is not attached, so only hide the old one.
     */
    final void applyNodeChange() {
        if (currentItem != targetItem) {
            fireEvent("onStartTransition");

            ItemNode curItem = currentItem;
            currentItem = targetItem;

            if (currentItem != null)
                currentItem.getContainer().setPreVisibility(currentItem.getContainer(), View.VISIBLE, View.VISIBLE, View.VISIBLE);

            if (curItem == null || curItem.getContainer().getParent() == null) {
                currentItem.getContainer().setVisibility(View.VISIBLE);

                scheduleArrange();

                fireEvent("onFinishTransition");
            } else if (currentItem != null && currentItem.getContainer().getParent() != null) {
                if (MOMLMisc.isViewVisible(window)) {
                    context.getActionHistoryManager().putEntry("NAVIGATION_SELECT", window.getFullId());

                    runTransition(curItem, currentItem, isAncestor(curItem, currentItem));
                } else {
                    currentItem.getContainer().setVisibility(View.VISIBLE);
                    curItem.getContainer().setVisibility(View.INVISIBLE);

                    scheduleArrange();

                    fireEvent("onFinishTransition");
                }

            } else {
                curItem.getContainer().setVisibility(View.INVISIBLE);

                scheduleArrange();

                fireEvent("onFinishTransition");
            }


        }
    }

    /**
     * Posting runs the sweep after the current handler work, when currentItem and visibility are
     * already updated.
     */
    final void scheduleArrange() {
        //releases unused containers on the main UI thread.
        context.mainUIHandler.post(new ArrangeTask(this));
    }

    private static String defaultLayout() {
        return "0,0,parent.width,parent.height";
    }

    /*
     * Public API...
     */

    public final String getCurrentId() {
        // Before the first item is shown, this reports the id still pending.
        if (currentItem != null)
            return currentItem.getName();
        return pendingId;
    }

    /**
     * The group is found anywhere in the tree. An empty itemId returns the group's own name,
     * otherwise a direct child of that name. An empty groupId searches rootNode's direct children.
     */
    public final String findItemId(String groupId, String itemId) {
        TreeNode group = findNode(rootNode, groupId);
        if (group != null) {
            if (!MOMLMisc.isNotEmpty(itemId)) {
                return group.getName();
            } else {
                TreeNode item = findChildById(group, itemId);
                if (item != null) {
                    return item.getName();
                }
            }
        }

        return null; //failed.
    }

    /**
     * The node is attached under the node named id. A null src makes a group named href, otherwise
     * an item loading src. An unknown id adds nothing, and the first child added to a group
     * becomes its default selection.
     */
    public final void addItem(String id, String href, String src) {
        TreeNode parent = findNode(rootNode, id);
        TreeNode node;

        if (parent != null) {
            if (src == null) {
                node = new GroupNode();

                node.setName(href);
                node.setDepth(0);
                node.setParent(parent);

                ComponentElement uelm = new ComponentElement();
                uelm.setName("VIEWITEMGROUP");

                node.setElement(uelm);

                parent.addChild(node);
            } else {
                ItemNode item = new ItemNode();
                node = item;

                item.setName(href);
                item.setDepth(TreeNode.initialLevel);
                item.setId(src);
                item.setParent(parent);

                ComponentElement uelm = new ComponentElement();
                uelm.setName("VIEWITEM");

                item.setElement(uelm);

                parent.addChild(node);
            }

            if (parent.getDepth() == 0) {
                GroupNode parentGroup = (GroupNode) parent;
                if (parentGroup != null) {
                    if (parentGroup.getId() == null) {
                        parentGroup.setId(href);                                                        //group id.
                    }
                }
            }
        }
    }

    public final void loadItems(ComponentElement ueParent) {
        // A tree that is already built is not rebuilt: only the target container's layout is reset
        // to fill its parent.
        if (rootNode.getChildren().size() > 0) {  //reloading...
            if (targetItem == null)
                return;

            MOMLUIContainer targetContainer = targetItem.getContainer();

            if (targetContainer != null) {
                targetContainer.setLayoutValue(defaultLayout());
            }
        } else { //initial load.. root Group
            String selectedItem = ueParent.getAttrValue("selectedItem");

            if (!MOMLMisc.isNotEmpty(selectedItem)) {
                selectedItem = ueParent.getAttrValue("selectItem");
            }

            for (int i = 0; i < (ueParent).getItemSize(); i++) {
                ComponentElement elm = (ComponentElement) ueParent.getItem(i);

                buildTree(rootNode, elm);
            }
        }
    }

    /**
     * Refuses rootNode, the current item and any ancestor of it, returning true only when a node
     * was detached.
     */
    public final boolean removeItem(String itemId) {
        TreeNode node = findNodeOrRoot(currentItem, itemId);
        if (node != null && node.getParent() != null &&
                node != currentItem) {
            if (!isAncestor(currentItem, node)) {
                node.getParent().removeChild(node);

                return true;
            }
        }

        return false;
    }

    public final void setItemAttr(String id, String name, String value) {
        TreeNode node = findNodeOrRoot(currentItem, id);
        if (node != null) {
            // An empty id resolves to rootNode, so the attribute goes onto the root's element.
            node.getElement().addAttr(name, value);
        }
    }

    /**
     * Selects the nearest item enclosing the current one and returns false when there is none.
     */
    public final boolean goBack() {
        TreeNode node = findItemAncestor(currentItem);
        if (node != null) {
            selectItem(node.getName());

            return true;
        }

        return false;
    }

    public final void selectItem(String itemId) {

        // Empty ids and ids that match no node are ignored and leave pendingId unchanged.
        if (!MOMLMisc.isNotEmpty(itemId))
            return;

        TreeNode node = findNodeOrRoot(currentItem, itemId);
        if (node != null) {
            pendingId = itemId;
            ((GroupNode) rootNode).setId(pendingId);

            if (transitioning) {
                //Let's check again after transition...
            } else {
                activateNode(pendingId);
            }
        } else
            return;
    }

    public final boolean canGoBack() {
        return findItemAncestor(currentItem) != null;
    }

    /**
     * Falls back to the first top-level node when the window has no selectedItem. With an empty
     * tree, selectItem gets an empty id and ignores it.
     */
    public final void restoreSelection() {

        String selectedItem = window.getAttrValue("selectedItem");

        if (!MOMLMisc.isNotEmpty(selectedItem)) {
            if (rootNode.getChildren().size() > 0) {
                selectedItem = ((TreeNode) rootNode.getChildren().get(0)).getName();
            }
        }

        selectItem(selectedItem);
    }
}
