/*
 * Arranges the children of a container into wrapping lines and positions them. getChildrenToLayout
 * works on the parent of the given frame: splitIntoLines packs children into LayoutRun lines,
 * stretchLines enlarges line sizes and sets per-line weights when the align option asks for it,
 * and layoutLines then places each run through layoutVerticalLine or layoutHorizontalLine, chosen
 * by bit 0x10000000 of the adjusted align option. The per-line methods read positions already set
 * on previous siblings and on the previous run, so children and runs must be placed in childViews
 * order. Only children whose width or height was set are returned.
 */
package org.fenmevex.moml.core.framework;

import java.util.ArrayList;

import org.fenmevex.moml.framework.pub.core.CallContext;
import org.fenmevex.moml.framework.pub.ui.MOMLUIFrameLayout;

/**
 * The index hooks below use 0 for width and 1 for height, mapped to indices 2 and 3, the same
 * indices splitIntoLines passes to getLayoutValueStr.
 */
public class WrapLayout extends LayoutAlgorithm {

	/**
	 * Index 2 adds each run's max width and any other index adds its max height; a null list gives
	 * 0. Example: runs with max widths 40 and 60 give 100 for index 2.
	 */
	private static float sumLineSize(ArrayList lineRuns, int dimensionIndex) {
		float val = 0;
		if (lineRuns == null) return 0;
		
		for (int i=0;i<lineRuns.size();i++) {
			val += dimensionIndex == 2 ? ((LayoutRun)lineRuns.get(i)).getMaxWidth() : ((LayoutRun)lineRuns.get(i)).getMaxHeight();
		}

		return val;
		
	}
	
	/**
	 * The align option is read once, so every run takes the same branch; a null or empty list
	 * returns an empty list.
	 */
	private static ArrayList layoutLines(MOMLUIFrameLayout fl, ArrayList lines) {
		LayoutRun curRun;
		int align = MomlUtils.adjustAlignOption(fl);
		ArrayList processedElements = new ArrayList();

		if (lines == null || lines.size()<=0) return processedElements;

		// Each run's resized children are appended in run order.
		for (int l=0;l<lines.size();l++) {
			curRun = (LayoutRun) lines.get(l);
			if ((align & 0x10000000)==0x10000000)
			{
				processedElements.addAll(layoutVerticalLine(fl, lines, curRun));
			}
			else
			{
				processedElements.addAll(layoutHorizontalLine(fl, lines, curRun));
			}
		}
		return processedElements;
	}
	
	/**
	 * Returns the run at index, creating it when the list is shorter than index + 1. A new run
	 * starts and ends at startIndex and is linked via setNext to the run before it, which the line
	 * layouts read back with getNext as the previous run. Callers raise index by at most one, so
	 * index - 1 always exists here.
	 */
	protected static LayoutRun getOrCreateLine(ArrayList lines, int index, int startIndex) {
        LayoutRun run; 
        if (lines.size() < index + 1) {
                run = new LayoutRun();
                run.setStartIndex(startIndex);
                run.setEndIndex(startIndex);
                lines.add(run);
                if (index > 0) run.setNext((LayoutRun)lines.get(index-1));
        }
        else 
        {
                run = (LayoutRun) lines.get(index);
        } 
        return run;        
	}
	/**
	 * When h equals 0x1f00 or v equals 0x1f, the totals of all line heights and widths are taken
	 * once before the loop.
	 */
	private static void stretchLines(CallContext context, MOMLUIFrameLayout fl, ArrayList lines) {
		int align = MomlUtils.adjustAlignOption(fl);
		float sumAxis = 0;
		float sumCross = 0;

		LayoutRun curRun;

		int h = (align & 0x1f00);
		int v = (align & 0x1f);
		int l;
		
		if ((h == 0x1f00) || (v == 0x1f))
		{
			sumAxis = sumLineSize(lines, 3);
			sumCross = sumLineSize(lines, 2);
		}
		if (lines == null || lines.size()<=0) return;

		for (int i=0;i<lines.size();i++) {
			curRun = (LayoutRun) lines.get(i);
			// l is the number of lines, used to share leftover cross-axis space among lines.
			l = lines.size() > 0 ? lines.size() : 1;
			int count = curRun.getCount();
			// A run with no children counts as one, keeping the division by count defined.
			if (count <= 0) count = 1;
			if ((align & 0x10000000)==0x10000000)
			{
				// In this branch width is shared across columns and height across a column's
				// children.
				if (h == 0x1f00 && (fl.getMOMLWidth(context) >= curRun.getMaxWidth()))
				{
					float delta = (fl.getMOMLWidth(context) - sumCross)/l; 
					curRun.addWidth(curRun.getMaxWidth() + delta);
					curRun.setWidthSum(fl.getMOMLWidth(context));
				}
				
				if (v == 0x1f && fl.getMOMLHeight(context)>= curRun.getHeightSum())
				{
					// Example: container height 300, run height sum 240, 3 children gives delta
					// 20, so max height grows by 20 and weight 20 is later added to each child's
					// height.
					float delta = (fl.getMOMLHeight(context) - curRun.getHeightSum())/count;
					curRun.setMaxHeight(curRun.getMaxHeight() + delta );
					curRun.setHeightSum(fl.getMOMLHeight(context));
					curRun.setWeight(delta);
				}
			}
			else
			{
				if (h == 0x1f00 && (fl.getMOMLWidth(context) >= curRun.getWidthSum()))
				{
					// Example: container width 200, run width sum 170, 3 children gives delta 10,
					// stored as the weight added to each child's width.
					float delta = (fl.getMOMLWidth(context) - curRun.getWidthSum())/count; 
					curRun.addWidth(curRun.getMaxWidth() + delta);
					curRun.setWidthSum(fl.getMOMLWidth(context));
					curRun.setWeight(delta);
				}
				
				if (v == 0x1f && fl.getMOMLHeight(context)>= curRun.getMaxHeight())
				{
					// Leftover height is split evenly over lines: height 300 and line heights
					// totalling 200 over 2 lines add 50 to each.
					float delta = (fl.getMOMLHeight(context) - sumAxis)/l;
					curRun.setMaxHeight(curRun.getMaxHeight()+delta);
					curRun.setHeightSum(fl.getMOMLHeight(context));
				}

			}
		}
	}

	/**
	 * Checks the 0x1f00 part of option when flag has bits there, otherwise the 0x1f part, against
	 * a fixed set of accepted values per flag. Example: flag 3072 is true for horizontal bits
	 * 3072, 3328, 3840 or 7424. Any other flag returns false.
	 */
	private static boolean matchesFlags(int option, int flag) {
		
		int hflags = option & 0x1f00;
		int vflags = option & 0x1f;
		
		if ((flag & 0x1f00) != 0)
		{
			if (flag == 7936)
			{
				return hflags == 7936;
			}
			if (flag == 3072)
			{
				return hflags == 3072 || hflags == 3328 || hflags == 3840 || hflags == 7424;			
			}
			if (flag == 256)
			{
				return hflags == 256 || hflags == 3328;   
			}
			if (flag == 1792)
			{
				// Horizontal bits of 0 also match 1792, as vertical bits of 0 match 7 below.
				return hflags == 1792 || hflags == 3840 || hflags == 3072 || hflags == 0;			
			}
			if (flag == 6400)
			{
				return hflags == 6400 || hflags == 7424;
			}
			return false;
		}
		if ((flag & 0x1f) != 0)
		{
			if (flag == 31)
			{
				return vflags == 31;
			}
			if (flag == 12)
			{
				return vflags == 12 || vflags == 13 || vflags == 29 || vflags == 15;	
			}
			if (flag == 1)
			{
				return vflags == 1 || vflags == 13;
			}
			if (flag == 7)
			{
				return vflags == 7 || vflags == 15 || vflags == 12 || vflags == 0;
			}
			if (flag == 25)
			{
				return vflags == 25 || vflags == 29;
			}
			
		}		

		
		return false;
	}
	
	/**
	 * Places one run as a column: the column's x comes from the previous run's first child, and
	 * later children stack below the sibling before them.
	 */
	private static ArrayList layoutVerticalLine(MOMLUIFrameLayout fl, ArrayList lines, LayoutRun run) {
		int align = MomlUtils.adjustAlignOption(fl);
		int runCount = run.getCount();
		float gapH = 0;
		float gapV = 0;

		int l;
		CallContext innerContext = new CallContext(fl);
		CallContext context;
		
		// Offsets below are relative to the container size minus its padding.
		float innerWidth =  fl.getMOMLWidth(innerContext) - fl.getLayoutPadding(ScreenEdge.LEFT) - fl.getLayoutPadding(ScreenEdge.RIGHT);
		float innerHeight = fl.getMOMLHeight(innerContext) - fl.getLayoutPadding(ScreenEdge.TOP) - fl.getLayoutPadding(ScreenEdge.BOTTOM);
		
		if (matchesFlags(align, 3072)) {
			l = lines.size() -1 ;
			if (l > 0)
			{
				// Example: inner width 300, columns totalling 240, 3 lines gives l = 2 and gapH 30
				// between columns.
				gapH = (innerWidth -  sumLineSize(lines,2))/l;
			}
		}

		if (matchesFlags(align, 12)) {
			l = runCount -1 ;
			// Example: inner height 200, run height sum 170, 4 children gives gapV 10 between
			// items.
			if (l > 0) gapV = (innerHeight - run.getHeightSum())/l;
		}

        
        
        ArrayList<MOMLUIFrameLayout> processed = new ArrayList<MOMLUIFrameLayout>();
        
		for(int i=run.getStartIndex();i<=run.getEndIndex();i++)
		{
			float curX, curY;
			float diff;
			MOMLUIFrameLayout child = (MOMLUIFrameLayout)fl.childViews.get(i);
			MOMLUIFrameLayout prevChild = child.getPrevView();
			LayoutRun prevRun = run.getNext();
	
			context = new CallContext(child);
			CallContext pcontext = new CallContext(prevChild);


			// The first child's start is set by the flag checks in order, so later matches
			// override earlier ones; a match for 7 resets y after 1 or 25 set it.
			if (i == run.getStartIndex())
			{
				curX = 0;
				if (matchesFlags(align, 256))
				{
					curX = innerWidth/2 - sumLineSize(lines,2)/2;
				}
				curY = 0;
				if (matchesFlags(align, 1)) 
				{
					curY =  innerHeight/2 - run.getHeightSum()/2;
				}
				
				if (matchesFlags(align, 25)) 
				{
					curY = (innerHeight - run.getHeightSum());
				}

				if (matchesFlags(align, 7) || matchesFlags(align, 31)) 
				{
					curY = 0;
				}

				if (matchesFlags(align, 6400))
				{
					curX = innerWidth - sumLineSize(lines,2);
				}
				
				if (matchesFlags(align, 1792) || matchesFlags(align, 7936))
				{
					curX = 0;
				}
				
				// A positive item gap already spreads the column, so it starts at the top.
				if (gapV > 0)
				{
					curY = 0;
				}
		
				// Unless all three 0x70000 bits are set, the child is shifted by half or all of
				// the spare column width.
				int itemAlign = align & 0x70000;

				if (itemAlign != 0x70000)
				{
					if ((align & 0xc0000) == 0xc0000) 
					{
						// Example: column max width 80, child outer width 50 gives a shift of 15.
						diff = (run.getMaxWidth() - getOuterWidth(child) )/ 2;
						curX += diff;
					}
					else if ((align & 0x190000) == 0x190000)
					{
						diff = run.getMaxWidth() - getOuterWidth(child);
						curX += diff;
					}
				
				}
				
				if (prevChild != null) {

					// Example: previous child left 110, its margin 0 of 10, previous run max width
					// 80 give x 180.
					curX = prevChild.getMOMLLeft(pcontext) - prevChild.getLayoutMargin(0) + prevRun.getMaxWidth();
					
					if (matchesFlags(align, 7936))
					{
						// computed values are not used
						sumLineSize(lines, 2);
						fl.getMOMLWidth(innerContext);
					}

					if (!matchesFlags(align, 7936) && itemAlign != 0x70000)
					{
						if ((align & 0xc0000) == 0xc0000)
						{
							// Removes the previous child's shift to recover the column edge, then
							// adds this child's shift.
							diff = curX - ((prevRun.getMaxWidth() - getOuterWidth(prevChild) )/ 2);
							diff += (run.getMaxWidth() - getOuterWidth(child) )/ 2;
							curX = diff;
						}
						else if ((align & 0x190000) == 0x190000)
						{
							diff = curX - (prevRun.getMaxWidth() - getOuterWidth(prevChild));
							diff += run.getMaxWidth() - getOuterWidth(child);
							curX = diff;
						}
					}
					curX += gapH;
				} else if (gapH > 0) {
					// The first column starts at the left edge when columns are spread by a gap.
					curX = 0;
				}
				// Margins are added after the offsets, so offsets position the margin box.
				curX += child.getLayoutMargin(0);
				curY += child.getLayoutMargin(1);
			} else {				
				MOMLUIFrameLayout pc = child.getPrevView();
				curX = pc.getMOMLLeft(pcontext) - pc.getLayoutMargin(0);
				// Stacks below the previous sibling: its top and height, its margin 3, this
				// child's margin 1 and the item gap.
				curY = pc.getMOMLTop(pcontext) + pc.getMOMLHeight(pcontext) + pc.getLayoutMargin(3) + child.getLayoutMargin(1) + gapV;
				if (matchesFlags(align, 7936))
				{
					// computed values are not used
					sumLineSize(lines, 2);
					fl.getMOMLWidth(innerContext);
				}
				if (!matchesFlags(align, 7936) && (align & 0x70000) != 0x70000)
				{
					if ((align & 0xc0000) == 0xc0000)
					{
						diff = curX - ((run.getMaxWidth() - getOuterWidth(pc) )/ 2);
						diff += (run.getMaxWidth() - getOuterWidth(child) )/ 2;
						curX = diff;
					}
					else if ((align & 0x190000) == 0x190000)
					{
						diff = curX -( run.getMaxWidth() - getOuterWidth(pc));
						diff += run.getMaxWidth() - getOuterWidth(child);
						curX = diff;
					}
				}
				curX += child.getLayoutMargin(0);
			}
			// set the current coordinates
			child.setMOMLLeft(curX);
			child.setMOMLTop(curY);
			
			boolean isReachedOrPassedMaxWidth = false;
			
			// Children are widened to the column width less margins 0 and 2 only when all columns
			// fit the container width.
			if (matchesFlags(align,7936) && (sumLineSize(lines,2)<= fl.getMOMLWidth(innerContext))) {
				child.setMOMLWidth(run.getMaxWidth() - child.getLayoutMargin(0) - child.getLayoutMargin(2));
				isReachedOrPassedMaxWidth = true;
			}

			if (matchesFlags(align,31))
			{
				// Adds the per-child weight set by stretchLines.
				child.setMOMLHeight(child.getMOMLHeight(context) + run.getWeight());
				run.getStartIndex();
				isReachedOrPassedMaxWidth = true;
			}
			
			
			// add the frame to composition list
			if (isReachedOrPassedMaxWidth == true )
			{

				// Only children whose size was set are returned for composition.
				processed.add(child);
			}
			
		}
		return processed;
	}

	/**
	 * Mirrors layoutVerticalLine with axes swapped: a run forms a row whose y comes from the
	 * previous run's first child, and later children follow to the right of the sibling before
	 * them.
	 */
	private static ArrayList layoutHorizontalLine(MOMLUIFrameLayout fl, ArrayList lines, LayoutRun run) {
	
		int align = MomlUtils.adjustAlignOption(fl);
		int runCount = run.getCount();
		float gapH = 0;
		float gapV = 0;

		int l;
		
		CallContext innerContext = new CallContext(fl);
		CallContext context;
		
		float innerWidth =  fl.getMOMLWidth(innerContext) - fl.getLayoutPadding(ScreenEdge.LEFT) - fl.getLayoutPadding(ScreenEdge.RIGHT);
		float innerHeight = fl.getMOMLHeight(innerContext) - fl.getLayoutPadding(ScreenEdge.TOP) - fl.getLayoutPadding(ScreenEdge.BOTTOM);
		
		if (matchesFlags(align, 3072)) {
			l = runCount -1 ;
			if (l > 0)
			{
				// Example: inner width 300, run width sum 270, 4 children gives l = 3 and gapH 10
				// between items.
				gapH = (innerWidth -  run.getWidthSum())/l;
			}
		}

		if (matchesFlags(align, 12)) {
			l = lines.size() -1 ;
			// The gap here is between rows, using the total of all line heights.
			if (l > 0) gapV = (innerHeight - sumLineSize(lines,3))/l;
		}

        
        
        ArrayList<MOMLUIFrameLayout> processed = new ArrayList<MOMLUIFrameLayout>();
        
		for(int i=run.getStartIndex();i<=run.getEndIndex();i++)
		{
			float curX, curY;
			float diff;
			MOMLUIFrameLayout child = (MOMLUIFrameLayout)fl.childViews.get(i);
			MOMLUIFrameLayout prevChild = child.getPrevView();
			LayoutRun prevRun = run.getNext();
	
			context = new CallContext(child);
			CallContext pcontext = new CallContext(prevChild);


			if (i == run.getStartIndex())
			{
				curX = 0;
				if (matchesFlags(align, 256))
				{
					curX = innerWidth/2 - run.getWidthSum()/2;
				}
				curY = 0;
				if (matchesFlags(align, 1)) 
				{
					curY =  innerHeight/2 - sumLineSize(lines, 3)/2;
				}
				
				if (matchesFlags(align, 25)) 
				{
					curY = (innerHeight - sumLineSize(lines, 3));
				}

				if (matchesFlags(align, 7)) 
				{
					curY = 0;
				}

				if (matchesFlags(align, 6400))
				{
					curX = innerWidth - run.getWidthSum();
				}
				
				if (matchesFlags(align, 1792) || matchesFlags(align, 7936))
				{
					curX = 0;
				}
				
				if (gapH > 0)
				{
					curX = 0;
				}
		
				// Unless all three 0xe00000 bits are set, the child is shifted by half or all of
				// the spare row height.
				int itemAlign = align & 0xe00000;

				if (itemAlign != 0xe00000)
				{
					if ((align & 0xc0000) == 0xc0000) 
					{
						diff = (run.getMaxHeight() - getOuterHeight(child) )/ 2;
						curY += diff;
					}
					else if ((align & 0x3200000) == 0x3200000)
					{
						diff = run.getMaxHeight() - getOuterHeight(child);
						curY += diff;
					}
				
				}
				
				if (prevChild != null) {

					// The row starts one previous-run height below the previous child's top less
					// its margin 1.
					curY = prevChild.getMOMLTop(pcontext) - prevChild.getLayoutMargin(1) + prevRun.getMaxHeight();
					
					if (matchesFlags(align, 31))
					{
						// computed values are not used
						sumLineSize(lines, 3);
						fl.getMOMLHeight(innerContext);
					}

					if (!matchesFlags(align, 31) && itemAlign != 0xe00000)
					{
						if ((align & 0xc0000) == 0xc0000)
						{
							diff = curY - ((prevRun.getMaxHeight() - getOuterHeight(prevChild) )/ 2);
							diff += (run.getMaxHeight() - getOuterHeight(child) )/ 2;
							curY = diff;
						}
						else if ((align & 0x3200000) == 0x3200000)
						{
							diff = curY - (prevRun.getMaxHeight() - getOuterHeight(prevChild));
							diff += run.getMaxHeight() - getOuterHeight(child);
							curY = diff;
						}
					}
					curY += gapV;
				} else if (gapV > 0) {
					curY = 0;
				}
				// Only the x margin is added here; the y margin is added after both branches.
				curX += child.getLayoutMargin(0);
			} else {				
				MOMLUIFrameLayout pc = child.getPrevView();
				// Example: previous sibling left 10, width 50, its margin 2 of 5, this child's
				// margin 0 of 5, gap 10 gives x 80.
				curX = pc.getMOMLLeft(pcontext) + pc.getMOMLWidth(pcontext) + pc.getLayoutMargin(2) + child.getLayoutMargin(0) + gapH;
				curY = pc.getMOMLTop(pcontext) - pc.getLayoutMargin(1);
				if ((align & 0x1f) == 31)
				{
					// computed values are not used
					sumLineSize(lines, 3);
					fl.getMOMLHeight(innerContext);
				}
				if (!matchesFlags(align, 31) && (align & 0xe00000) != 0xe00000)
				{
					if ((align & 0xc0000) == 0xc0000)
					{
						diff = curY - ((run.getMaxHeight() - getOuterHeight(pc) )/ 2);
						diff += (run.getMaxHeight() - getOuterHeight(child) )/ 2;
						curY = diff;
					}
					else if ((align & 0x3200000) == 0x3200000)
					{
						diff = curY -( run.getMaxHeight() - getOuterHeight(pc));
						diff += run.getMaxHeight() - getOuterHeight(child);
						curY = diff;
					}
				}
			}
			// set the current coordinates
			curY += child.getLayoutMargin(1);

			child.setMOMLLeft(curX);
			child.setMOMLTop(curY);
			
			boolean isReachedOrPassedMaxWidth = false;
			
			if (matchesFlags(align,7936)) {
				// Adds the per-child weight set by stretchLines to the width.
				child.setMOMLWidth(child.getMOMLWidth(context) + run.getWeight());
				run.getStartIndex();
				isReachedOrPassedMaxWidth = true;
			}

			// Rows are heightened to the row height less margins 1 and 3 only when all rows fit
			// the container height.
			if (matchesFlags(align,31) && (sumLineSize(lines,3)<= fl.getMOMLHeight(innerContext)))
			{
				child.setMOMLHeight(run.getMaxHeight() - child.getLayoutMargin(1) - child.getLayoutMargin(3));
				isReachedOrPassedMaxWidth = true;
			}
			
			
			// add the frame to composition list
			if (isReachedOrPassedMaxWidth == true )
			{

				processed.add(child);
			}
			
		}
		return processed;
	}

	
	
	/**
	 * With getStartIndex returning 2, spans the width (2) and height (3) indices listed in
	 * mapIndex.
	 */
	@Override
	protected final int getEndIndex() {
		return 3;
	}

	@Override
	protected final float getEdgeValue(CallContext context, MOMLUIFrameLayout fl, int index) {
		if (index == 0) {
			return fl.getMOMLWidth(context);
		} else if (index == 1) {
			return fl.getMOMLHeight(context);
		}
		return 0;
	}

	@Override
	protected final int getStartIndex() {
		return 2;
	}

	@Override
	protected final int mapIndex(int index) {
		// Any index other than 0 or 1 maps to 0.
		if (index == 0)
			return 2; // width
		else if (index == 1)
			return 3; // height
		return 0;
	}

	@Override
	protected final ArrayList getChildrenToLayout(MOMLUIFrameLayout layout) {
		ArrayList lines;
		MOMLUIFrameLayout fl = layout.getParentView();
		
		if (fl == null)
			return null;
		
		CallContext context = new CallContext(fl);
		
		if ((fl.childViews.size() <= 0) || (layout.getSumDirtyFlagCountOfSiblings() != 0)) {
			return null;
		}
		// Lines are stretched before layout because the line layouts read the stretched sizes and
		// weights.
		lines = splitIntoLines(fl); // get lines
		stretchLines(context, fl, lines); // stretch the lines to fill the container
		return layoutLines(fl, lines);		
	}

	@Override
	protected final void setValue(MOMLUIFrameLayout layout, int index, float value) {
		// Any other index is ignored.
		if (index == 0)
			layout.setMOMLWidth(value);
		else if (index == 1)
			layout.setMOMLHeight(value);
	}

	protected ArrayList splitIntoLines(MOMLUIFrameLayout flow) {
		
		LayoutRun curr;
        
		int count = flow.childViews.size();
        MOMLUIFrameLayout child;
        // no wrapping limit while the size is "auto"
		float max = 2.1474836E9F;
        int layoutOption = MomlUtils.adjustAlignOption(flow);
		CallContext context = new CallContext(flow);
		
		
        if ((layoutOption & 0x10000000) == 0x10000000)
        {
        	// A height other than "auto" caps each line at the container height.
        	if (!flow.getLayoutValueStr(3).equals("auto"))
        		max = flow.getMOMLHeight(context);        	
        }
        else
        {
        	if (!flow.getLayoutValueStr(2).equals("auto"))
        		max =  flow.getMOMLWidth(context);
        }

        
        
        ArrayList lines = new ArrayList();
        int index = 0;
        float old = 0;
        
        for(int i=0; i< count; i++) {
        	
        	child = (MOMLUIFrameLayout) flow.childViews.get(i); 
        	curr = getOrCreateLine(lines,index,i);
        	old += (layoutOption & 0x10000000) == 0x10000000 ? getOuterHeight(child) : getOuterWidth(child);
            
            if (max < old) {
                    if (i != 0)  index++; 
                    curr = getOrCreateLine(lines, index, i);
                    old = (layoutOption & 0x10000000) == 0x10000000 ? getOuterHeight(child) : getOuterWidth(child);
            }
            else
            {
                    // Only a child that fits extends the current line; an overflowing child
                    // already starts the new one.
                    curr.setEndIndex(i);                    
            }
            
            // Both outer width and height go to whichever line now holds the child.
            curr.addSize(getOuterWidth(child), getOuterHeight(child));

        }
        return lines;
}

}
