/*
 * Resolves the string layout values of a frame tree in repeated passes, driven by per-index dirty
 * flags. performLayout first marks every frame dirty, then calls resolveDirtyTree while any flag
 * stays set, up to 49 passes. Each frame's values are classified and applied in the order numbers,
 * scripts, references, auto, and each value that resolves clears its flag. A reference waits for
 * the views it names, while an auto size lays the children out against a 100000-unit parent and
 * measures them. Each frame's algorithm is chosen by its layout type name from a table filled once
 * in the constructor.
 */
package org.fenmevex.moml.core.framework;

import java.util.ArrayList;

import org.fenmevex.moml.framework.pub.core.CallContext;
import org.fenmevex.moml.framework.pub.core.MOMLContext;
import org.fenmevex.moml.framework.pub.ui.MOMLUIContainer;
import org.fenmevex.moml.framework.pub.ui.MOMLUIFrameLayout;
import org.fenmevex.moml.framework.util.MOMLMisc;

public final class LayoutManager {
    /**
     * Same order as the LayoutKeyword constants, so an ordinal indexes its string.
     */
    public static String[] layoutKeywords = {"vertical", "horizontal", "wideSide", "narrowSide", "center", "vCenter", "hCenter", "left", "right", "hFill", "hJustify", "top", "bottom", "vFill", "vJustify", "justify", "fill", "subLeft", "subRight", "subTop", "subBottom", "subCenter"};
    /**
     * Same order as the EdgeSide constants before MAX.
     */
    public static String[] sideKeywords = {"left", "right", "bottom", "fill"};
    private MOMLContext context;
    /**
     * Indexed by LayoutType ordinal and sized by LayoutType.MAX, so it holds three algorithms.
     */
    private LayoutAlgorithm[] algorithms = null;

    /**
     * With no children this returns the frame's auto size. Otherwise it cuts the frame into three
     * equal strips across the measured edge and returns the largest value getMaxChildSize gives
     * for any strip. For edge 2 and width 300, the strips start at x 0, 100 and 200, each 100
     * wide; any other edge cuts the height the same way.
     */
    private static float measureAutoSize(CallContext sc, MOMLUIFrameLayout mf, int edge) {
        float maxSize;

        if (mf.childViews.size() == 0) {
            return mf.getMOMLAutoSize(edge);
        }

        float middleSize;
        float farSize;

        if (edge == 2) {
            maxSize = mf.getMaxChildSize(0, 0, mf.getMOMLWidth(sc) / 3, mf.getMOMLHeight(sc), edge);
            middleSize = mf.getMaxChildSize(mf.getMOMLWidth(sc) / 3, 0, mf.getMOMLWidth(sc) / 3, mf.getMOMLHeight(sc), edge);
            farSize = mf.getMaxChildSize(mf.getMOMLWidth(sc) * 0.6666667F, 0, mf.getMOMLWidth(sc) / 3, mf.getMOMLHeight(sc), edge);
        } else {
            maxSize = mf.getMaxChildSize(0, 0, mf.getMOMLWidth(sc), mf.getMOMLHeight(sc) / 3, edge);
            middleSize = mf.getMaxChildSize(0, mf.getMOMLHeight(sc) / 3, mf.getMOMLWidth(sc), mf.getMOMLHeight(sc) / 3, edge);
            farSize = mf.getMaxChildSize(0, mf.getMOMLHeight(sc) * 0.6666667F, mf.getMOMLWidth(sc), mf.getMOMLHeight(sc) / 3, edge);
        }

        if (maxSize < middleSize) {
            maxSize = middleSize;
        }

        if (maxSize < farSize) {
            maxSize = farSize;
        }

        return maxSize;
    }


    public LayoutManager(MOMLContext context) {
        this.context = context;
        algorithms = new LayoutAlgorithm[LayoutType.MAX.ordinal()];
        algorithms[LayoutType.RELATIVE.ordinal()] = new RelativeLayoutAlgorithm();
        algorithms[LayoutType.LINEAR.ordinal()] = new LinearLayoutAlgorithm(context);
        algorithms[LayoutType.FLOW.ordinal()] = new WrapLayout();

    }

    /**
     * Returns null when the name matches none of the algorithm names.
     */
    private LayoutAlgorithm findAlgorithm(String layoutType) {
        LayoutAlgorithm algorithm = null;
        if (layoutType.equals(LayoutAlgorithm.algorithmNames[LayoutType.RELATIVE.ordinal()])) {
            algorithm = algorithms[LayoutType.RELATIVE.ordinal()];
        } else if (layoutType.equals(LayoutAlgorithm.algorithmNames[LayoutType.LINEAR.ordinal()])) {
            algorithm = algorithms[LayoutType.LINEAR.ordinal()];
        } else if (layoutType.equals(LayoutAlgorithm.algorithmNames[LayoutType.FLOW.ordinal()])) {
            algorithm = algorithms[LayoutType.FLOW.ordinal()];
        }
        return algorithm;
    }

    /**
     * Handles only values of one kind and skips each index whose mapped flag is already clear. A
     * value that resolves is stored through the algorithm under its value index i, while the flag
     * it clears is the mapped index.
     */
    private void applyValues(CallContext sc, LayoutAlgorithm algorithm, MOMLUIFrameLayout mf, ValueKind kind) {
        String[] layoutValues = mf.layoutValues;
        // -99999 marks "not resolved", so that index keeps its dirty flag for a later kind or a
        // later pass.
        float v = -99999.0F;
        int algoIdx = -1;

        for (int i = 0; i < layoutValues.length; i++) {
            String layoutValue = layoutValues[i];
            algoIdx = algorithm.mapIndex(i);
            if (!mf.getDirtyFlag(algoIdx)) {
                continue;
            }

            if (classifyValue(layoutValue) == kind) {
                v = -99999.0F;
                if (ValueKind.NUM == kind) {
                    v = MOMLMisc.parseFloatLenient(MomlUtils.convertUnitsWithRatio(layoutValue.trim(), mf, i));
                } else if (ValueKind.SCRIPT == kind) {
                    v = MOMLUIFrameLayout.getLayoutValue(sc, mf, layoutValue, i);
                } else if (ValueKind.REFERENCE == kind) {
                    v = resolveReference(sc, mf, i);
                } else if (ValueKind.AUTO == kind) {
                    v = resolveAuto(sc, mf, i);
                }

                if (v != -99999.0F) {
                    // Mapped indices 2 and 3 are width and height, and these are also kept as the
                    // frame's original size.
                    if (algoIdx == 2){
                        mf.setOrgWidth(v);
                    } else if (algoIdx == 3) {
                        mf.setOrgHeight(v);
                    }
                    algorithm.setValue(mf, i, v);
                    mf.setDirtyFlag(algoIdx, false);
                }
            }
        }
    }


    /**
     * With includeRoot false, the frame's own flags stay as they are and only its descendants are
     * marked, every level down.
     */
    private void markDirtyRecursive(MOMLUIFrameLayout mf, boolean includeRoot) {
        LayoutAlgorithm algorithm = findAlgorithm(mf.getRealLayoutType());
        int startIndex = algorithm.getStartIndex();
        algorithm.getEndIndex();
        if (includeRoot) {
            mf.setDirtyFlagWithRange(startIndex, 3, true);
        }

        int size = mf.childViews.size();
        for (int i = 0; i < size; i++) {
            MOMLUIFrameLayout mfChild = (MOMLUIFrameLayout) mf.childViews.get(i);
            markDirtyRecursive(mfChild, true);

        }

    }


    /**
     * The loop stops once no flag is left or after 49 passes. count reaches 50 only when flags
     * were still set at the 50th check, and only then is the error recorded; a tree that starts
     * clean leaves count at 0.
     */
    public final void performLayout(MOMLUIFrameLayout mf) {
        markDirtyRecursive(mf, true);
        int count = 0;

        while (mf.hasLayoutDirtyFlag(mf, true) == true && ++count < 50) {
            resolveDirtyTree(mf, true);
        }

        if (count == 50) {
            context.setError("script", "layout", "layout is not completed");
        }
    }

    /**
     * Measures the size the children need along one edge (2 for width, otherwise height) after
     * they were laid out against a 100000-unit parent. With no children, range[1] is the auto size
     * and range[0] is 0.
     */
    private static float[] computeChildRange(MOMLUIFrameLayout mf, int edge) {
        float range[] = new float[2];
        int size = mf.childViews.size();
        range[0] = 0;
        range[1] = 0;
        int count = mf.childViews.size();
        if (count == 0) {
            range[1] = mf.getMOMLAutoSize(edge);
            return range;
        }
        float max = 0;
        float center = 0;
        float right = 0;

        // Children lie against a parent of size 100000: positions past 33333 are centered,
        // positions past 66666 are anchored to the far side.
        for (int i = 0; i < size; i++) {
            MOMLUIFrameLayout mfChild = (MOMLUIFrameLayout) mf.childViews.get(i);
            CallContext sc = new CallContext(mfChild);
            float edge1, edge2, pos, len;
            if (edge == 2) {
                edge1 = mfChild.getLayoutMargin(0);
                edge2 = mfChild.getLayoutMargin(2);
                pos = mfChild.getMOMLLeft(sc) - edge1;
                len = mfChild.getMOMLWidth(sc);
            } else {
                edge1 = mfChild.getLayoutMargin(1);
                edge2 = mfChild.getLayoutMargin(3);
                pos = mfChild.getMOMLTop(sc) - edge1;
                len = mfChild.getMOMLHeight(sc);
            }

            // sz is the child's far end, margins included; a child that ends below 33333 sets the
            // near extent.
            float sz = len + edge1 + edge2 + pos;
            if (sz > 0 && sz < 33333) {
                if (max < sz) {
                    max = sz;
                }
            }

            // A centered child needs twice its larger distance from the middle, 50000. A child
            // spanning 40000 to 45000 gives (50000 - 40000) * 2 = 20000.
            if (pos > 33333 && sz < 66666) {
                float span = center;
                if (pos < 50000) {
                    float before = (50000 - pos) * 2;
                    if (span < before) {
                        span = before;
                    }
                }
                if (sz > 50000) {
                    float after = (sz - 50000) * 2;
                    if (span < after) {
                        span = after;
                    }
                }
                center = span;
            }

            // A child anchored to the far side needs its distance to 100000, so pos 90000 adds
            // 10000.
            if (pos > 66666) {
                float extent = 100000 - pos;
                if (right < extent) {
                    right = extent;
                }
            }
        }

        max = max + center + right;
        // range[0] is 1 when any child is centered or anchored far; resolveAuto then lays the
        // children out again at the measured size.
        range[0] = ((center > 0 || right > 0) ? 1f : 0f);
        range[1] = max;
        return range;
    }

    /**
     * Splits each referenced property into a view path and a property name. Counting stops at the
     * first reference whose view is not found or fails isDirtyFlagWithName(name, false). Only when
     * every reference passes is the value evaluated as a script; otherwise, or with no references
     * at all, the result is the sentinel, and a later pass retries.
     */
    private float resolveReference(CallContext sc, MOMLUIFrameLayout mf, int i) {
        ArrayList propertyNames = MomlUtils.extractLayoutReferences(mf.layoutValues[i]);
        int cntProperty = propertyNames.size();

        if (cntProperty > 0) {
            int cntValue = 0;
            for (int j = 0; j < cntProperty; j++) {
                String viewPath = MomlUtils.stripLastSegment((String) propertyNames.get(j));
                MOMLUIFrameLayout referencedView = context.findByMOMLViewForJni(sc, viewPath);
                if (referencedView != null && referencedView.isDirtyFlagWithName(lastSegment((String) propertyNames.get(j)), false)) {
                    cntValue++;
                } else {
                    break;
                }
            }
            if (cntValue == cntProperty) {
                return MOMLUIFrameLayout.getLayoutValue(sc, mf, mf.layoutValues[i], i);
            }
        }

        return -99999.0F;
    }


    /**
     * Order matters: a decimal string is NUM before anything else, the exact text "auto" is AUTO,
     * a rect-property reference is REFERENCE, and anything else is run as a script.
     */
    private static ValueKind classifyValue(String s) {
        if (ValueValidator.isDecimal(s)) {
            return ValueKind.NUM;
        }

        if (s.equals("auto")) {
            return ValueKind.AUTO;
        }

        if (ValueValidator.containsRectProperty(s)) {
            return ValueKind.REFERENCE;
        }

        return ValueKind.SCRIPT;
    }


    /**
     * Once a container's own flags are all clear, its ratios are recalculated and its descendants
     * are marked dirty, so they are resolved again against its new size. Children are visited
     * after the frame itself.
     */
    private void resolveDirtyTree(MOMLUIFrameLayout mf, boolean isLayoutRequest) {
        if (!(mf.getDirtyFlagCount() <= 0)) {
            resolveLayoutValues(mf);

            if (mf instanceof MOMLUIContainer && mf.getDirtyFlagCount() == 0) {
                MOMLUIContainer container = (MOMLUIContainer) mf;
                container.calcLayoutRatios();
                markDirtyRecursive(container, false);
            }

        }

        // The root of a layout request is always descended into. A container loaded from a file
        // that is reached during the descent keeps its subtree untouched.
        if (isLayoutRequest == false && mf instanceof MOMLUIContainer && ((MOMLUIContainer) mf).isLoadedFromFile()) {
            return;
        }

        int size = mf.childViews.size();
        for (int i = 0; i < size; i++) {
            MOMLUIFrameLayout mfChild = (MOMLUIFrameLayout) mf.childViews.get(i);
            resolveDirtyTree(mfChild, false);
        }

    }

    /**
     * Gives the auto size for one value index, or the sentinel. With no children, the auto size
     * gets horizontal padding for width (2) or vertical padding for height (3), and is returned
     * unpadded for any other index. If the children are unresolved, they are laid out at 100000
     * and measured with computeChildRange. If they are already resolved, they are laid out at
     * 100000, measured by strips, then laid out again at the padded size, and the size actually
     * set is read back.
     */
    private float resolveAuto(CallContext sc, MOMLUIFrameLayout mf, int i) {
        float v = -99999.0F;

        LayoutAlgorithm algorithm = findAlgorithm(mf.getRealLayoutType());
        int algoIdx = algorithm.mapIndex(i);

        if (mf.childViews.size() == 0) {
            v = mf.getMOMLAutoSize(algoIdx);
            if (algoIdx == 2) {
                v += mf.getLayoutPadding(ScreenEdge.LEFT) + mf.getLayoutPadding(ScreenEdge.RIGHT);
            } else if (algoIdx == 3) {
                v += mf.getLayoutPadding(ScreenEdge.TOP) + mf.getLayoutPadding(ScreenEdge.BOTTOM);
            } else {
                return v;
            }

            return v;
        }

        if (mf.getAllDirtyFlagCountOfChild() > 0) {
            // lay the children out against an oversized parent, then measure them
            algorithm.setValue(mf, i, 100000.0F);
            int childCount = mf.childViews.size();

            for (int j = 0; j < childCount; j++) {
                MOMLUIFrameLayout mfChild = (MOMLUIFrameLayout) mf.childViews.get(j);
                resolveDirtyTree(mfChild, false);
            }

            float[] range = computeChildRange(mf, algoIdx);
            v = range[1];

            if (algoIdx == 2) {
                v += mf.getLayoutPadding(ScreenEdge.LEFT) + mf.getLayoutPadding(ScreenEdge.RIGHT);
            } else if (algoIdx == 3) {
                v += mf.getLayoutPadding(ScreenEdge.TOP) + mf.getLayoutPadding(ScreenEdge.BOTTOM);
            }

            // Centered or far-anchored children were placed against 100000, so the size is applied
            // and they are laid out again at the real size.
            if (range[0] > 0) {
                algorithm.setValue(mf, i, v);
                markChildrenDirty(mf);
                settleLayout(mf);
            }

        } else if (mf.getAllDirtyFlagCountOfChild() <= 0) {
            algorithm.setValue(mf, i, 100000.0F);
            markChildrenDirty(mf);
            settleLayout(mf);
            v = measureAutoSize(sc, mf, algoIdx);

            if (algoIdx == 2) {
                v += mf.getLayoutPadding(ScreenEdge.LEFT) + mf.getLayoutPadding(ScreenEdge.RIGHT);
            } else if (algoIdx == 3) {
                v += mf.getLayoutPadding(ScreenEdge.TOP) + mf.getLayoutPadding(ScreenEdge.BOTTOM);
            }

            algorithm.setValue(mf, i, v);
            markChildrenDirty(mf);
            settleLayout(mf);
            v = algorithm.getEdgeValue(sc, mf, i);
        }
        return v;
    }

    /**
     * Returns the text after the last dot, or null if there is no dot; "a.b.width" gives "width".
     */
    private static String lastSegment(String property) {
        int i = property.lastIndexOf(".");
        if (i >= 0) {
            return property.substring(i + 1);
        } else {
            return null;
        }
    }

    /**
     * Marks only the direct children, not deeper descendants as markDirtyRecursive does.
     */
    private void markChildrenDirty(MOMLUIFrameLayout mf) {
        int size = mf.childViews.size();

        for (int j = 0; j < size; j++) {
            MOMLUIFrameLayout mfChild = (MOMLUIFrameLayout) mf.childViews.get(j);
            LayoutAlgorithm algorithm = findAlgorithm(mfChild.getRealLayoutType());
            int startIndex = algorithm.getStartIndex();
            algorithm.getEndIndex();
            mfChild.setDirtyFlagWithRange(startIndex, 3, true);
        }
    }

    /**
     * Repeats updateDirtyChildren while any child flag remains, for at most 49 rounds. Unlike
     * performLayout, it records no error when the cap is reached.
     */
    private void settleLayout(MOMLUIFrameLayout mf) {
        int cntDirty = mf.getAllDirtyFlagCountOfChild();
        int count = 0;
        while (cntDirty > 0 && ++count < 50) {
            updateDirtyChildren(mf);
            cntDirty = mf.getAllDirtyFlagCountOfChild();
        }
    }

    /**
     * Resolves only the direct children that have dirty flags of their own.
     */
    private void updateDirtyChildren(MOMLUIFrameLayout mf) {
        if (mf == null) {
            return;
        }
        int count = mf.childViews.size();
        for (int i = 0; i < count; i++) {
            MOMLUIFrameLayout child = (MOMLUIFrameLayout) mf.childViews.get(i);
            if (child.getDirtyFlagCount() > 0) {
                resolveLayoutValues(child);
            }
        }
    }


    /**
     * Frames with no layout value string are left as they are. Each later kind runs only while
     * flags remain, so auto sizing sees the numbers, scripts and references that have already
     * settled.
     */
    private void resolveLayoutValues(MOMLUIFrameLayout mf) {
        if (mf.getLayoutValue() == null) {
            return;
        }

        LayoutAlgorithm algorithm = findAlgorithm(mf.getRealLayoutType());

        CallContext sc = new CallContext(mf);

        if (mf.getDirtyFlagCount() > 0) {
            applyValues(sc, algorithm, mf, ValueKind.NUM);
        }

        if (mf.getDirtyFlagCount() > 0) {
            applyValues(sc, algorithm, mf, ValueKind.SCRIPT);
        }

        if (mf.getDirtyFlagCount() > 0) {
            applyValues(sc, algorithm, mf, ValueKind.REFERENCE);
        }

        if (mf.getDirtyFlagCount() > 0) {
            applyValues(sc, algorithm, mf, ValueKind.AUTO);
        }

        // getChildrenToLayout returns null unless an algorithm overrides it; returned children
        // keep their own flags while their descendants are marked dirty.
        ArrayList list = algorithm.getChildrenToLayout(mf);
        if (list != null) {
            for (int i = 0; i < list.size(); i++) {
                MOMLUIFrameLayout child = (MOMLUIFrameLayout) list.get(i);
                markDirtyRecursive(child, false);
            }
        }
    }


    /**
     * Calls momlUpdateLayout on each frame before its children, depth first; the child count is
     * taken before that call.
     */
    public final void updateLayoutTree(MOMLUIFrameLayout root) {
        MOMLUIFrameLayout mf = root;

        int size = mf.childViews.size();

        mf.momlUpdateLayout();
        for (int i = 0; i < size; i++) {
            MOMLUIFrameLayout mfChild = (MOMLUIFrameLayout) mf.childViews.get(i);
            updateLayoutTree(mfChild);
        }
    }

}
