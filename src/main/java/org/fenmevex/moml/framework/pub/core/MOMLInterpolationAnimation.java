/*
 * Animates views from saved layout parameters to their current ones. setOldValues must first
 * snapshot the tree before a layout change. initAnimation then groups views into levels: visible
 * leaves under the changed view, and then the siblings of successive ancestors, until ANI_MAX
 * views have been counted. Views already reached through a higher level are removed. One
 * AnimationBuilder is built per view with a translate for the margin change and a scale for the
 * size change, and startAnimation plays them all.
 */
package org.fenmevex.moml.framework.pub.core;

import android.view.View;
import android.view.ViewGroup;
import android.view.animation.Animation;
import android.widget.FrameLayout;

import java.util.ArrayList;
import java.util.Collection;
import java.util.HashMap;
import java.util.Iterator;

import org.fenmevex.moml.core.framework.AnimationBuilder;
import org.fenmevex.moml.framework.pub.ui.MOMLUIFrameLayout;

public class MOMLInterpolationAnimation {

	public final static int ANIDURATION = 1000;

	/**
	 * Cap on animatedCount; once reached, no further ancestor levels are collected.
	 */
	public static final int ANI_MAX = 30;

	/**
	 * Builders from the latest initAnimation; null until then, so getAniCount and startAnimation
	 * need initAnimation first.
	 */
	private ArrayList animations;

	/**
	 * Handed only to the last animation played.
	 */
	private Animation.AnimationListener listener;

	/**
	 * Saved layout parameters of every visible view, keyed by view.
	 */
	private HashMap savedParams = new HashMap();

	/**
	 * Running count of views considered so far, compared with ANI_MAX.
	 */
	private int animatedCount = 0;

	/**
	 * A list of view lists: index 0 holds the leaves, and each higher index holds an ancestor's
	 * siblings.
	 */
	private ArrayList levels = new ArrayList();

	/**
	 * Walks from the highest level down; top views use unscaled offsets, and addAnimation switches
	 * their descendants to parent-relative values.
	 */
	private void animateLevels() {
		for (int level = levels.size() - 1; level >= 0; level--) {
			ArrayList views = (ArrayList) levels.get(level);
			for (MOMLUIFrameLayout v : (ArrayList<MOMLUIFrameLayout>) views) {
				addAnimation(v, false);
			}
		}
	}

	/**
	 * For each view, its parent's superView children (the parent and its siblings) are added once.
	 * A view without a superView ends the build without adding this level. animatedCount grows by
	 * countSiblingTree(parent), and recursion continues while it stays below ANI_MAX and the new
	 * level isn't empty.
	 */
	private void buildLevel(int level) {
		ArrayList views = (ArrayList) levels.get(level);
		ArrayList newLevel = new ArrayList();
		for (int i = views.size() - 1; i >= 0; i--) {
			MOMLUIFrameLayout parent = ((MOMLUIFrameLayout) views.get(i)).superView;
			if (parent == null) {
				return;
			}
			boolean contains = false;
			for (int j = 0; j < newLevel.size(); j++) {
				if (((MOMLUIFrameLayout) newLevel.get(j))
						.equals(parent)) {
					contains = true;
					break;
				}
			}
			if (contains) {
				continue;
			} else {
				if (parent.superView != null) {
					animatedCount += countSiblingTree(parent);
					if (animatedCount < ANI_MAX) {
						for (MOMLUIFrameLayout v : (ArrayList<MOMLUIFrameLayout>) parent.superView.childViews) {
							newLevel.add(v);
						}
					}
				}
			}
		}

		if (newLevel.size() > 0) {
			levels.add(newLevel);
		}

		if (animatedCount < ANI_MAX && newLevel.size() > 0) {
			buildLevel(level + 1);
		}
	}

	/**
	 * Level 0 lists the visible leaves under root, or root itself if it has no children.
	 */
	private void addLeafLevel(final MOMLUIFrameLayout root) {
		ArrayList rootLevel = new ArrayList();
		collectLeaves(root, rootLevel);
		levels.add(rootLevel);
	}

	/**
	 * Drops every descendant of view from levels 0 to maxLevel, because addAnimation on view
	 * already recurses into them.
	 */
	private void removeFromLevels(final MOMLUIFrameLayout view, int maxLevel) {
		final int size = view.childViews.size();

		for (int i = 0; i < size; i++) {
			MOMLUIFrameLayout child = (MOMLUIFrameLayout) view.childViews
					.get(i);

			for (int j = maxLevel; j >= 0; j--) {
				((ArrayList) levels.get(j)).remove(child);
			}

			removeFromLevels(child, maxLevel);
		}
	}

	/**
	 * Invisible or gone subtrees are skipped whole; each leaf adds one to animatedCount.
	 */
	private void collectLeaves(final MOMLUIFrameLayout current,
			ArrayList leaves) {
		// don't consider if it is invisible or gone
		if (current.getVisibility() == View.INVISIBLE
				|| current.getVisibility() == View.GONE) {
			return;
		}
		final int size = current.childViews.size();

		if (size == 0) {
			animatedCount++;
			leaves.add(current);
		}

		for (int i = 0; i < size; i++) {
			MOMLUIFrameLayout childView = (MOMLUIFrameLayout) current.childViews
					.get(i);
			collectLeaves(childView, leaves);
		}
	}

	/**
	 * Needs both saved and current params. Example: leftMargin 40 saved and 10 now with absolute
	 * false gives a translate of 30; width 200 saved and 100 now gives a scale of 2. Children are
	 * always visited with absolute true, even when this view gets no animation.
	 */
	private void addAnimation(MOMLUIFrameLayout view, boolean absolute) {
		AnimationBuilder ani = null;
		ViewGroup.LayoutParams oldParams = (ViewGroup.LayoutParams) savedParams
				.get(view);
		ViewGroup.LayoutParams newParams = view
				.getLayoutParams();
		if (oldParams != null && newParams != null) {
			ani = new AnimationBuilder();
			ani.setTarget(view);

			// 1. margin offset
			if (newParams instanceof FrameLayout.LayoutParams
					&& oldParams instanceof FrameLayout.LayoutParams) {
				float[] gap = computeMarginOffset(view,
						(FrameLayout.LayoutParams) oldParams,
						(FrameLayout.LayoutParams) newParams, absolute);
				if (gap[0] != 0 || gap[1] != 0) {
					ani.addTranslate(gap[0], gap[1]);
				}
			}

			float[] scale = computeScale(view, oldParams, newParams, absolute);

			// 2. scale
			if (scale[0] != 0 || scale[1] != 0) {
				ani.addScale(scale[0], scale[1]);
			}
		}

		if (ani != null) {
			animations.add(ani);
		}

		final int size = view.childViews.size();
		for (int i = 0; i < size; i++) {
			MOMLUIFrameLayout child = (MOMLUIFrameLayout) view.childViews
					.get(i);
			addAnimation(child, true);
		}
	}

	/**
	 * Ratio of the parent's saved size to its current size, e.g. 300 saved and 150 now gives 2; it
	 * is 1,1 when there is no parent or no snapshot.
	 */
	private float[] parentScale(MOMLUIFrameLayout view) {
		float[] parentScale = unitScale();
		if (view.superView != null) {
			ViewGroup.LayoutParams oldParams = (ViewGroup.LayoutParams) savedParams
					.get(view.superView);
			ViewGroup.LayoutParams newParams = view.superView
					.getLayoutParams();
			if (oldParams != null && newParams != null) {
				parentScale[0] = (float) oldParams.width / newParams.width;
				parentScale[1] = (float) oldParams.height / newParams.height;
			}
		}

		return parentScale;
	}

	private static float[] unitScale() {
		float[] result = { 1, 1 };
		return result;
	}

	private float[] computeScale(MOMLUIFrameLayout view,
			final ViewGroup.LayoutParams oldParams,
			final ViewGroup.LayoutParams newParams, boolean absolute) {
		float[] result = new float[2];

		float[] parentScale = unitScale();
		if (absolute) {
			parentScale = parentScale(view);
		}

		// Dividing by the parent ratio removes the scaling the parent already applies: a saved
		// width of 200, a parent ratio of 2 and a current width of 100 give 1.
		result[0] = oldParams.width / parentScale[0] / newParams.width;
		result[1] = oldParams.height / parentScale[1] / newParams.height;

		return result;
	}

	private float[] computeMarginOffset(MOMLUIFrameLayout view,
			final FrameLayout.LayoutParams oldParams,
			final FrameLayout.LayoutParams newParams, boolean absolute) {
		float[] result = new float[2];

		float parentScale[] = unitScale();
		if (absolute) {
			parentScale = parentScale(view);
		}
		// Saved margins are divided by the parent ratio before the current margin is subtracted,
		// so a saved margin of 40 under a ratio of 2 against 10 now gives 10.
		result[0] = oldParams.leftMargin / parentScale[0] - newParams.leftMargin;
		result[1] = oldParams.topMargin / parentScale[1] - newParams.topMargin;
		return result;
	}

	/**
	 * Counts the view's siblings, itself included, plus all their descendants; the count is 0 when
	 * there is no superView.
	 */
	private int countSiblingTree(MOMLUIFrameLayout view) {
		if (view.superView == null) {
			return 0;
		} else {
			int count = view.superView.childViews.size();
			final int size = view.superView.childViews.size();
			for (int i = 0; i < size; i++) {
				MOMLUIFrameLayout child = (MOMLUIFrameLayout) view.superView.childViews
						.get(i);
				if (child.childViews.size() > 0) {
					count += countDescendants(child);
				}
			}

			return count;
		}
	}

	/**
	 * Counts every descendant below view, not including view itself.
	 */
	private int countDescendants(MOMLUIFrameLayout view) {
		int count = view.childViews.size();
		final int size = view.childViews.size();
		for (int i = 0; i < size; i++) {
			MOMLUIFrameLayout child = (MOMLUIFrameLayout) view.childViews
					.get(i);
			if (child.childViews.size() > 0) {
				count += countDescendants(child);
			}
		}

		return count;
	}

	/**
	 * Order matters: collect leaves, add ancestor levels, remove duplicates from the top down,
	 * then build animations.
	 */
	private void buildAnimations(MOMLUIFrameLayout changedView) {
		addLeafLevel(changedView);
		if (animatedCount < ANI_MAX) {
			buildLevel(0);
		}

		for (int level = levels.size() - 1; level >= 0; level--) {
			ArrayList views = (ArrayList) levels.get(level);
			// Iterates a copy because removeFromLevels may remove entries from this same list.
			ArrayList temp = new ArrayList((Collection) views);
			for (Iterator itr = temp.iterator(); itr.hasNext();) {
				MOMLUIFrameLayout view = (MOMLUIFrameLayout) itr.next();
				removeFromLevels(view, level);
			}
		}

		animateLevels();
	}

	public int getAniCount() {
		return animations.size();
	}

	/**
	 * Replaces the animation list on each call and uses snapshots stored earlier by setOldValues.
	 */
	public void initAnimation(MOMLUIFrameLayout changedView,
			Animation.AnimationListener listener) {
		this.animations = new ArrayList();
		this.listener = listener;
		buildAnimations(changedView);
	}

	/**
	 * Copies the params so later layout changes don't alter the snapshot, and FrameLayout params
	 * keep their margins. Invisible or gone subtrees get no snapshot, so addAnimation later skips
	 * them.
	 */
	public void setOldValues(MOMLUIFrameLayout view) {
		if (view.getVisibility() == View.INVISIBLE
				|| view.getVisibility() == View.GONE) {
			return;
		}

		final int size = view.childViews.size();
		ViewGroup.LayoutParams p = view
				.getLayoutParams();
		if (p instanceof FrameLayout.LayoutParams) {
			savedParams.put(
					view,
					new FrameLayout.LayoutParams(
							(ViewGroup.MarginLayoutParams) (FrameLayout.LayoutParams) p));
		} else {
			savedParams.put(view, new ViewGroup.LayoutParams(p));
		}
		for (int i = 0; i < size; i++) {
			MOMLUIFrameLayout child = (MOMLUIFrameLayout) view.childViews
					.get(i);
			setOldValues(child);
		}
	}

	/**
	 * The listener goes only to the last animation started.
	 */
	public void startAnimation() {
		int aniCount = animations.size();
		for (int i = 0; i < aniCount; i++) {
			AnimationBuilder ani = (AnimationBuilder) animations.get(i);
			ani.play(i == aniCount - 1 ? listener : null);
		}
	}
}
