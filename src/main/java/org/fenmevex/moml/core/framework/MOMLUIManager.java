/*
 * Coordinates layout updates, deferred work and keyboard positioning for one MOML context. Views
 * that need relayout are queued with addPendingLayout. Inside a beginBatch/endBatch pair they wait
 * for the outermost endBatch; otherwise one zero-delay PendingFlushTask is posted.
 * flushPendingLayouts raises each queued view to the ancestor whose layout must be recomputed,
 * drops entries covered by another entry and lays out what remains. The class also maps element
 * names to class names for loadElementClass and posts delayed tasks that move the root container
 * for the soft keyboard and back.
 */
package org.fenmevex.moml.core.framework;

import android.graphics.Rect;
import android.os.Handler;
import android.widget.EditText;

import java.util.ArrayList;
import java.util.HashMap;

import org.fenmevex.moml.framework.pub.core.CallContext;
import org.fenmevex.moml.framework.pub.core.MOMLContext;
import org.fenmevex.moml.framework.pub.core.MOMLView;
import org.fenmevex.moml.framework.pub.ui.MOMLUIContainer;
import org.fenmevex.moml.framework.pub.ui.MOMLUIFrameLayout;
import org.fenmevex.moml.framework.util.MOMLMisc;

public final class MOMLUIManager {

    /**
     * Maps an element name to a fully qualified class name and is filled by registerElementClass;
     * a later registration for the same name replaces the earlier one.
     */
    private HashMap elementClassNames = new HashMap();
    private EditText focusedEditText;

    /**
     * 키보드가 올라왔을 때의 마진 값을 저장
     */
    int keyboardMargin;

    /**
     * 레이아웃 업데이트 대기 목록
     */
    private ArrayList pendingLayouts = new ArrayList();

    /**
     * batch 작업 중첩 카운트
     */
    private int batchDepth;

    /**
     * batch가 끝난 뒤 실행할 작업 목록
     */
    private ArrayList deferredTasks = new ArrayList();

    /**
     * batch가 끝난 목록을 처리하는 runnable 이 post되어 있는 상태
     */
    boolean flushScheduled;

    private MOMLContext momlContext;

    public MOMLUIManager(final MOMLContext momlContext) {
        this.momlContext = momlContext;
    }

    /**
     * 함수의 실행 컨텍스트로부터 지정한 뷰를 찾는다
     */
    public static MOMLUIFrameLayout findViewInContext(final CallContext callContext, String viewName, boolean flagSe) {
        if (null == callContext) {
            return null;
        }

        // Searches start from the caller view. For a call made from a function, a name that is not
        // addressed through caller, prev or next (bare or followed by a dot) starts from the
        // caller's parent instead.
        MOMLUIFrameLayout parentView = callContext.getCaller();
        if (callContext.getFromFunction() && !viewName.startsWith("caller.") && !viewName.startsWith("prev.") && !viewName.startsWith("next.") && !viewName.equals("caller") && !viewName.equals("prev") && !viewName.equals("next")) {
            parentView = callContext.getParent();
        }
        if (null == parentView) {
            return null;
        }
        String fullId = parentView.getFullId();
        // A start view with a null or empty full id yields null instead of a search.
        if (null != fullId && fullId.length() != 0) {
            MOMLUIFrameLayout layout = parentView.findUIView(viewName, flagSe, !callContext.getFromFunction(), callContext.getFromFunction(), 0);
            return layout;
        }
        return null;
    }

    /**
     * The first call lays out the given view. Recursive calls (onlyLeaf true) lay out only
     * containers loaded from a file, which MomlDocumentHandler marks, but they still descend
     * through every child, so nested loaded containers at any depth are reached.
     */
    private void processLayoutTree(MOMLUIFrameLayout view, boolean onlyLeaf) {
        if (!onlyLeaf || (view instanceof MOMLUIContainer && ((MOMLUIContainer) view).isLoadedFromFile())) {
            LayoutManager lm = new LayoutManager(momlContext);
            lm.performLayout(view);
            lm.updateLayoutTree(view);
        }

        int count = view.childViews.size();
        for (int i = 0; i < count; ++i) {
            processLayoutTree((MOMLUIFrameLayout) view.childViews.get(i), true);
        }
    }

    /**
     * Works in three passes over the first count1 entries. The first replaces each entry with its
     * relayout root, the second nulls entries that equal or lie inside another kept entry, and the
     * third runs processLayoutTree on the survivors before the queue is cleared.
     */
    final void flushPendingLayouts() {
        int count1 = pendingLayouts.size();

        for (int i = 0; i < count1; ++i) {
            MOMLUIFrameLayout layout = (MOMLUIFrameLayout) pendingLayouts.get(i);
            if (null != layout) {
                // 레이아웃을 다시 계산할 상위 뷰까지 올라간다
                String tagname;
                // The climb always moves at least one level, so the queued view itself is never
                // the result. It stops at a LIST, LIST2 or NAVIGATIONCONTAINER, at a direct child
                // of one of those, at the view with id root, or at a CONTAINER whose layout values
                // 2 and 3 are both not auto. Reaching a view with no parent before any such stop
                // yields null, and the entry is skipped.
                do {
                    MOMLUIFrameLayout parentLayout = layout.superView;
                    if (null == parentLayout) {
                        layout = null;
                        break;
                    }

                    layout = parentLayout;
                    tagname = layout.uiElement.getName();
                    parentLayout = layout.superView;
                    if (null != parentLayout) {
                        String parentTagname = parentLayout.uiElement.getName();
                        if (parentTagname.equals("LIST") || parentTagname.equals("LIST2") || parentTagname.equals("NAVIGATIONCONTAINER")) {
                            break;
                        }
                    }
                } while (!tagname.equals("LIST") && !tagname.equals("LIST2") && !tagname.equals("NAVIGATIONCONTAINER")
                        && !layout.id.equals("root")
                        && (!tagname.equals("CONTAINER") || layout.getLayoutValueStr(3).equals("auto") || layout.getLayoutValueStr(2).equals("auto")));

                pendingLayouts.set(i, layout);
            }
        }

        for (int i = 0; i < count1; ++i) {
            MOMLUIFrameLayout layout = (MOMLUIFrameLayout) pendingLayouts.get(i);
            if (null != layout) {
                // Walks each other entry's superView chain; if the chain reaches the kept entry,
                // that relayout already covers it. Entries that climbed to the same view collapse
                // to the first one. Example: a label and a button in the same fixed-size CONTAINER
                // both become that CONTAINER, and only one relayout runs.
                for (int j = 0; j < count1; ++j) {
                    if (i == j) {
                        continue;
                    }
                    MOMLUIFrameLayout target = (MOMLUIFrameLayout) pendingLayouts.get(j);
                    if (null != target) {
                        MOMLUIFrameLayout check = target;
                        boolean flagSkip = false;
                        while (true) {
                            if (null != check) {
                                if (check == layout) {
                                    flagSkip = true;
                                    break;
                                }

                                check = check.superView;
                            } else {
                                break;
                            }
                        }

                        if (flagSkip) {
                            pendingLayouts.set(j, null);
                        }
                    }
                }
            }
        }

        for (int i = 0; i < count1; ++i) {
            MOMLUIFrameLayout layout = (MOMLUIFrameLayout) pendingLayouts.get(i);
            if (null != layout) {
                processLayoutTree(layout, false);
            }
        }

        pendingLayouts.clear();
    }

    private void runDeferredTasks() {
        // size() is read on every iteration, so tasks added by a running task are also run in this
        // pass; the list is cleared only after all of them have run.
        for (int i = 0; i < deferredTasks.size(); ++i) {
            Runnable task = (Runnable) deferredTasks.get(i);
            task.run();
        }
        deferredTasks.clear();
    }

    /**
     * Returns null when the name was never registered, maps to an empty class name, or
     * Class.forName fails; failures are printed, not thrown.
     */
    public final Class loadElementClass(String name) {
        try {
            String clsName = (String) elementClassNames.get(name);
            if (MOMLMisc.isNotEmpty(clsName)) {
                Class c = Class.forName(clsName);
                return c;
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
        return null;
    }

    /**
     * Calls nest; only the matching outermost endBatch flushes.
     */
    public final void beginBatch() {
        batchDepth++;
    }

    public final void endBatch() {
        // Work happens only at the outermost level, before the count drops to 0: pending layouts
        // first, then deferred tasks, then a second flush for layouts those tasks queued. Because
        // batchDepth is still 1 meanwhile, addPendingLayout calls made here post no
        // PendingFlushTask.
        if (1 == batchDepth) {
            flushPendingLayouts();
            runDeferredTasks();
            // Layouts requested by the tasks are flushed here.
            if (!pendingLayouts.isEmpty()) {
                flushPendingLayouts();
            }
        }
        batchDepth--;
    }

    public final void registerElementClass(String elementName, String classFullName) {
        try {
            elementClassNames.put(elementName, classFullName);
            final StringBuilder sb = new StringBuilder();
            sb.append("classFullName : ")
                    .append(classFullName)
                    .append(", elementName : ")
                    .append(elementName);
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * Null views and views already queued are ignored. Outside a batch, the first request posts
     * one zero-delay PendingFlushTask on a Handler bound to the calling thread's Looper.
     * flushScheduled stays true until that task runs, so later requests only join the queue.
     */
    public final void addPendingLayout(MOMLUIFrameLayout layout) {
        if (null == layout || isPendingLayout(layout)) {
            return;
        }
        pendingLayouts.add(layout);

        if (0 == batchDepth && !flushScheduled) {
            flushScheduled = true;
            Handler h = new Handler();
            h.postDelayed(new PendingFlushTask(this), 0);
        }
    }

    /**
     * Nulls every queued entry that is the given view or lies inside it, found by walking the
     * entry's superView chain. Nulling instead of removing keeps the list length, and
     * flushPendingLayouts skips null slots.
     */
    public final void removePendingLayout(MOMLUIFrameLayout view) {
        int count = pendingLayouts.size();
        for (int i = 0; i < count; ++i) {
            MOMLUIFrameLayout check = (MOMLUIFrameLayout) pendingLayouts.get(i);
            boolean flagFound = false;

            while (true) {
                if (null != check) {
                    if (check == view) {
                        flagFound = true;
                        break;
                    }
                    check = check.superView;
                } else {
                    break;
                }
            }

            if (flagFound) {
                pendingLayouts.set(i, null);
            }
        }
    }

    /**
     * Checks only the view itself as queued, not its ancestors.
     */
    public final boolean isPendingLayout(MOMLUIFrameLayout layout) {
        if (null == layout) {
            return false;
        }
        int index = pendingLayouts.indexOf(layout);
        if (index >= 0) {
            return true;
        }
        return false;
    }

    public final MOMLUIFrameLayout findRootUIView(String id) {
        MOMLUIFrameLayout root = momlContext.getMomlView().getRootContainer();
        MOMLUIFrameLayout found = root.findUIView(id, false, false, false, 0);
        return found;
    }

    /**
     * A root whose top is already 0 is left alone; otherwise AutoFitPositionTask runs 100 ms later
     * and reads the root's position and size at that time.
     */
    public final void autoFitRootContainer() {
        MOMLUIContainer root = momlContext.getMomlView().getRootContainer();

        if (0 == root.getTop()) {
            return;
        }

        Handler h = new Handler();
        h.postDelayed(new AutoFitPositionTask(root), 100);
    }

    /**
     * Only a pre-check: with a margin of 0, or when the EditText bottom plus margin already fits
     * in the visible frame, nothing is posted. Otherwise KeyboardShiftTask runs 300 ms later and
     * measures again.
     */
    public final void adjustForKeyboard() {
        final MOMLView momlView = momlContext.getMomlView();
        final MOMLUIContainer root = momlView.getRootContainer();

        if (0 == keyboardMargin) {
            return;
        }
        Rect r = new Rect();
        momlView.getRootView().getWindowVisibleDisplayFrame(r);

        EditText et = getFocusedEditText();
        int[] loc = new int[2];
        et.getLocationOnScreen(loc);
        int etTop = loc[1];
        int etBottom = etTop + et.getHeight();

        int topMargin = keyboardMargin; // 키보드 윗부분에서 margin 만큼 떨어진 위치에 놓는다

        // Example: bottom 1100, margin 20 and frame bottom 1200 fit because 1120 <= 1200, so no
        // shift is scheduled.
        if (etBottom + topMargin <= r.bottom) {
            return;
        }

        Handler h = new Handler();
        h.postDelayed(new KeyboardShiftTask(this, root, momlView), 300);
    }

    public final void setKeyboardMargin(int margin) {
        this.keyboardMargin = margin;
    }

    public final void setFocusedEditText(EditText focusedEditText) {
        this.focusedEditText = focusedEditText;
    }

    public final EditText getFocusedEditText() {
        return focusedEditText;
    }

    public final void addDeferredTask(Runnable task) {
        deferredTasks.add(task);
    }
}
