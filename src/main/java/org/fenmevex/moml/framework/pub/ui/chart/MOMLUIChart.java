/*
 * Shows a chart element as a ChartView inside an attributed frame layout. The view is built lazily
 * from the "type", "legendAlign" and "axis" attributes. setChildElement turns DATAGROUPLIST and
 * LEGENDLIST children into series and legends, and can overlay values read through XPath from each
 * node of the bound data source. setMOMLAttribute binds the data source first and then sets min
 * and max, where NaN means "auto". Setting a data source re-parses the children only after the
 * initial update; onInitialUpdate then starts the animations selected by "effect".
 */
package org.fenmevex.moml.framework.pub.ui.chart;

import android.graphics.Color;
import android.view.View;
import android.widget.FrameLayout;

import java.util.ArrayList;

import org.fenmevex.moml.core.framework.AnimatedPointChartView;
import org.fenmevex.moml.core.framework.AttributedFrameLayout;
import org.fenmevex.moml.core.framework.BarChartView;
import org.fenmevex.moml.core.framework.ChartView;
import org.fenmevex.moml.core.framework.ComponentElement;
import org.fenmevex.moml.core.framework.PieChartView;
import org.fenmevex.moml.framework.pub.core.CallContext;
import org.fenmevex.moml.framework.pub.core.MOMLContext;
import org.fenmevex.moml.framework.pub.datasource.DataSourceManager;
import org.fenmevex.moml.framework.pub.datasource.XpathManager;
import org.fenmevex.moml.framework.pub.objectapi.ObjectApiInfo;
import org.fenmevex.moml.framework.pub.ui.MOMLUIFrameLayout;
import org.fenmevex.moml.framework.pub.util.MOMLColor;
import org.fenmevex.moml.framework.util.MOMLMisc;

/**
 * MOMLUIChart (Chart 엘리먼트)
 */
public class MOMLUIChart extends AttributedFrameLayout {	
	/**
	 * Chart형태의 MOMLUIControl을 만들기 위한 java 생성자
	 * @param context MOMLContext
	 * @param parent 부모 MOMLUIFrameLayout
	 * @param element 관련 {@link ComponentElement}
	 */
	public MOMLUIChart(MOMLContext context, MOMLUIFrameLayout parent, ComponentElement element) {
		super(context, parent, element);
	}
	
	/**
	 * Empty, missing or unparseable text gives NaN, so the data point keeps its position. For
	 * example, "3.5" gives 3.5 and "abc" gives NaN.
	 */
	private static Float parseFloatOrNaN(String value) {
		if(MOMLMisc.isNotEmpty(value)) {
			try {
				return Float.parseFloat(value);
			} catch(Exception e) {
			} 
		}
		return Float.NaN;
	}
	
	/**
	 * Created by rebuildChart and null until getCtrlView is first called.
	 */
	private ChartView chart;
	
	/**
	 * The "max" default "auto" is not a number, so when it reaches setMax it is parsed to NaN,
	 * which means no fixed maximum.
	 */
	@Override
	protected final String getDefaultAttrValue(String attrName) { 
		if(attrName.equals("effect")) return "all"; 
		else if(attrName.equals("min")) return "0"; 
		else if(attrName.equals("max")) return "auto"; 
		else if(attrName.equals("legendAlign")) return "auto"; 
		else if(attrName.equals("axis")) return "true"; 				
		else return null; 
	} 
	
	@Override
	public final void onInitialUpdate() {
		super.onInitialUpdate();
		String effectString = getAttrValue("effect");
		// "all" gets the three option names appended, so each of the checks below also matches it.
		if(MOMLMisc.isOptionTrue(effectString, "all")) {
			effectString += "|start|ambient|redraw";
		}
		if(MOMLMisc.isOptionTrue(effectString, "start")) {
			getChart().startAnimation();
		}
		if(MOMLMisc.isOptionTrue(effectString, "ambient")) {
			getChart().startPulse();
		}
		if(MOMLMisc.isOptionTrue(effectString, "redraw")) {
			getChart().startIdleTimer();
		}
	}
	
	/**
	 * Going through getCtrlView makes sure the chart has been built before the cast.
	 */
	public ChartView getChart() {
		return (ChartView)getCtrlView();		
	}

	@Override
	public View getCtrlView() {
		// the chart view is created lazily on first access
		if(chart == null) rebuildChart();
		return chart;
	}
	
	// Object Api Information Object
	public static ObjectApiInfo objApiInfo = null;	

	/**
	 * The first call creates the shared info and registers eight properties on it. Later calls
	 * return that same object.
	 */
	public static ObjectApiInfo getObjectApiInfo() {
		if(objApiInfo == null) {
			objApiInfo = ObjectApiInfo.createObjectApiInfo("CHART", "1.1.0.dev", "1.1.0", "", MOMLUIChart.class.getSuperclass());
			objApiInfo.registerProperty("type", null, "1.1.0.dev", "1.1.0", "");
			objApiInfo.registerProperty("effect", null, "1.1.0.dev", "1.1.0", "");
			objApiInfo.registerProperty("axis", null, "1.1.0.dev", "1.1.0", "");
			objApiInfo.registerProperty("legendAlign", null, "1.1.0.dev", "1.1.0", "");
			objApiInfo.registerProperty("min", null, "1.1.0.dev", "1.1.0", "");
			objApiInfo.registerProperty("max", null, "1.1.0.dev", "1.1.0", "");
			objApiInfo.registerProperty("dataSource", null, "1.1.0.dev", "1.1.0", "");
			objApiInfo.registerProperty("dataList", null, "1.1.0.dev", "1.1.0", "");
		}
		return objApiInfo;
	}
			
	@Override
	protected void onLayout(boolean changed, int l, int t, int r, int b) {
		super.onLayout(changed, l, t, r, b);
	}
	
	
	
	/**
	 * Replaces the element at the index when it exists. Otherwise it pads the gap with
	 * paddingValue and appends. For example, a list of size 2 with index 4 gets padding at indices
	 * 2 and 3 and the value at 4, giving size 5.
	 */
	private static void setWithPadding(ArrayList list, int index, Object value, Object paddingValue) {
		if(list.size() > index) {
			list.set(index, value);
		} else {
			for(int i = list.size(); i < index; i++) {
				list.add(paddingValue);
			}
			list.add(value);
		}
	}

	@Override
	public void setChildElement(ComponentElement node, String tag, int order) {
		// Every call rebuilds all series and legends from the element, so the chart is cleared
		// first.
		getChart().reset();
		
		// parse chart data
		ArrayList<String> legendList = new ArrayList<String>();
		ArrayList<Integer> legendColorList = new ArrayList<Integer>();
		ComponentElement element = (ComponentElement)node;
		for(int i = 0; i < element.getItemSize() ; i++) {
			ComponentElement child = (ComponentElement)element.getItem(i);
			String childName = child.getName();
			if(childName.equals("DATAGROUPLIST")) {
				int groupSize = child.getItemSize();
				for(int j = 0; j < groupSize; j++) {
					ComponentElement grpElem = (ComponentElement)child.getItem(j);
					ArrayList<Float> valueList = new ArrayList<Float>();
					
					// Children not named DATAGROUP add no series.
					if(grpElem.getName().equals("DATAGROUP")) {
						String title = grpElem.getAttrValue("title");
						String colorString = grpElem.getAttrValue("color");
						// A missing or empty color falls back to white.
						int color = Color.WHITE;
						if(colorString != null && !colorString.equals(""))
							color = MOMLColor.parseColor(colorString);
						
						int valueSize = grpElem.getItemSize();
						for(int k = 0; k < valueSize; k++) {
							ComponentElement dataValueElem = (ComponentElement)grpElem.getItem(k);
							valueList.add(parseFloatOrNaN(dataValueElem.getAttrValue("value")));
						}
						
						// XPATH: datasource 조정
						String valuePath = grpElem.getAttrValue("valuePath");			
					    // For each data source node l, the node is selected and valuePath is
					    // evaluated, and the result is written at index l. With 3 static values
					    // and 5 nodes, indices 0 to 2 are replaced and 3 to 4 are appended. Static
					    // values beyond the node count stay.
					    if(MOMLMisc.isNotEmpty(valuePath)) {							
							int size = DataSourceManager.getDataSourceNodeSize(this.getMomlContext().getId(), dataSourceId);
							XpathManager xpathManager = new XpathManager();
							for(int l = 0 ; l < size; l++) {
								xpathManager.xpathSaveDataSource(this.getMomlContext().getId(), dataSourceId, l);
								setWithPadding(valueList, l, parseFloatOrNaN(xpathManager.xpathEvaluate(this.getMomlContext().getId(), valuePath)), Float.NaN);
							}
						}						
						
						// Values are passed in element order, followed by any XPath additions.
						getChart().addSeries(title, color, valueList.toArray(new Float[valueList.size()]));
					}
				}
			} else if(childName.equals("LEGENDLIST")) {
				int legendSize = child.getItemSize();
				if(legendSize > 0) 
				for(int j = 0; j < legendSize; j++) {
					ComponentElement legend = (ComponentElement)child.getItem(j);
					String legendName = "";
					String legendColor = "";
					// Items not named LEGEND still add an entry: an empty title and white. This
					// keeps the legend positions aligned.
					if(legend.getName().equals("LEGEND")) {
						legendName = legend.getAttrValue("title");
						legendColor = legend.getAttrValue("color");
					}

					
					if(legendName != null) {
						legendList.add(legendName);
					} else {
						legendList.add("");
					}
					if(legendColor != null && !legendColor.equals("")) {					
						legendColorList.add(MOMLColor.parseColor(legendColor));
					} else {					
						legendColorList.add(Color.WHITE);
					}
				}
				
				// XPATH: datasource 조정
				String legendPath = child.getAttrValue("titlePath");			
			    // Legend titles get the same per-node overlay, padded with empty strings. Colors
			    // are then padded with white so both lists keep the same length.
			    if(MOMLMisc.isNotEmpty(legendPath)) {							
					int size = DataSourceManager.getDataSourceNodeSize(this.getMomlContext().getId(), dataSourceId);
					XpathManager xpathManager = new XpathManager();
					for(int j = 0; j < size; j++) {
						xpathManager.xpathSaveDataSource(this.getMomlContext().getId(), dataSourceId, j);
						setWithPadding(legendList, j, xpathManager.xpathEvaluate(this.getMomlContext().getId(), legendPath), "");
					}
					while(legendColorList.size() < legendList.size()) legendColorList.add(Color.WHITE);
				}				
			}
		}
		
		// bind data to control
		getChart().setData(legendList, legendColorList);
		
	}

	private void rebuildChart() {
		// Detaches any previous view from this layout before a new one replaces it.
		if(chart != null) removeView(chart);
		
		chart = null;
		
		String type = getAttrValue("type");
		if(type == null) type = "";
		String legendAlign = getAttrValue("legendAlign");
		// bar3d makes a bar chart in display mode 1 with layout 0 under auto. bar3dGroup, pie3d
		// and any other or missing type use layout 1. line makes an animated point chart in
		// display mode 0. An unknown type falls back to the same bar setup as bar3dGroup.
		if(type.equals("bar3d")) {
			chart = new BarChartView(getContext());
			chart.setDisplayMode(1);
			if(legendAlign.equals("auto")) {
				chart.setLayoutMode(0);				
			}
		} else if(type.equals("bar3dGroup")) {
			chart = new BarChartView(getContext());
			chart.setDisplayMode(1);
			if(legendAlign.equals("auto")) {
				chart.setLayoutMode(1);				
			}		
		} else if(type.equals("pie3d")) {
			chart = new PieChartView(getContext());
			chart.setDisplayMode(1);	
			if(legendAlign.equals("auto")) {
				chart.setLayoutMode(1);				
			}		
		} else if(type.equals("line")) {
			chart = new AnimatedPointChartView(getContext());
			chart.setDisplayMode(0);
			if(legendAlign.equals("auto")) {
				chart.setLayoutMode(1);				
			}
		} else {
			chart = new BarChartView(getContext());
			chart.setDisplayMode(1);
			if(legendAlign.equals("auto")) {
				chart.setLayoutMode(1);				
			}
		}
					

		// The axis is hidden only when the attribute reads "false". The default "true" keeps it.
		if(MOMLMisc.equalsOrBothEmpty(getAttrValue("axis"), "false")) {
			chart.hideAxis();
		}
		// An explicit legendAlign overrides the per-type choice above: "right" gives layout 1 and
		// "none" gives layout 0. Other values keep whatever the chart already has.
		if(legendAlign.equals("right")) {
			chart.setLayoutMode(1);
		} else if(legendAlign.equals("none")) {
			chart.setLayoutMode(0);			
		}
		
		// The chart fills the base group view.
		getBaseGroupView().addView(chart);
		chart.setLayoutParams(new FrameLayout.LayoutParams(
        		FrameLayout.LayoutParams.MATCH_PARENT,
        		FrameLayout.LayoutParams.MATCH_PARENT));		

		chart.setFocusable(false);
	}
	
	@Override
	public void setMOMLAttribute() {
		super.setMOMLAttribute();		
		
		// The data source is bound before min and max are applied. The children are re-parsed only
		// if the initial update has already run.
		setDataSource(new CallContext(this), this.getAttrValue("dataSource"));
		
		this.setMin(this.getAttrScriptResult("min"));
		this.setMax(this.getAttrScriptResult("max"));
	}
	
	@Override
	public void setDataSource(CallContext ctx, String value) {
		super.setDataSource(ctx, value);
		
		// Before the initial update the chart is not repopulated here.
		if(isInitialUpdated) this.setChildElement(uiElement, null, 0);		
	}

	@Override
	public void remove() {
		// The chart is destroyed before the layout itself is removed.
		getChart().destroy();
		super.remove();
	}
	
	/**
	 * NaN is reported as "auto". Any other value uses Float's text form, for example 10 becomes
	 * "10.0".
	 */
	public String getMax() {
		Float value = getChart().getFixedMax();
		if(Float.isNaN(value)) return "auto";
		return value.toString();
	}

	/**
	 * Text that is not a number, such as "auto", becomes NaN, which clears the fixed maximum.
	 */
	public void setMax(String value) {
		Float fValue;
		try {
			fValue = Float.parseFloat(value);
		} catch (NumberFormatException e) { 
			fValue = Float.NaN;
		}
		getChart().setFixedMax(fValue);
	}

	public String getMin() {
		Float value = getChart().getFixedMin();
		if(Float.isNaN(value)) return "auto";
		return value.toString();
	}

	/**
	 * Uses the same parsing as setMax: non-numeric text such as "auto" becomes NaN and clears the
	 * fixed minimum.
	 */
	public void setMin(String value) {
		Float fValue;
		try {
			fValue = Float.parseFloat(value);
		} catch (NumberFormatException e) { 
			fValue = Float.NaN;
		}
		getChart().setFixedMin(fValue);
	}	

}
