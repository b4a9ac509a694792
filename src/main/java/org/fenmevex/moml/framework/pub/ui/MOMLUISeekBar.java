package org.fenmevex.moml.framework.pub.ui;

import org.fenmevex.moml.core.framework.AttributedFrameLayout;
import org.fenmevex.moml.core.framework.ComponentElement;
import org.fenmevex.moml.core.framework.SeekBarControl;
import org.fenmevex.moml.framework.pub.core.MOMLContext;
import org.fenmevex.moml.framework.pub.objectapi.ObjectApiInfo;
import org.fenmevex.moml.framework.pub.util.MOMLColor;

/**
 * 트랙바 뷰
 */
public class MOMLUISeekBar extends AttributedFrameLayout {
	/**
	 * 객체 API 정보
	 */
	public static ObjectApiInfo objApiInfo = null;

	/**
	 * 트랙바 컨트롤
	 */
	private SeekBarControl seekBar;

	/**
	 * 트랙바의 스타일
	 */
	private String style;

	/**
	 * 생성자
	 */
	public MOMLUISeekBar(MOMLContext context, MOMLUIFrameLayout superView, ComponentElement uiElement) {
		super(context, superView, uiElement);
	}

	/**
	 * 트랙바의 스타일을 적용한다.
	 */
	private void applyStyle(String style) {
		// Any style other than "iOS", including "android", is treated as "android" and draws
		// defaultImg as a background colour.
		if (style.equals("iOS"))
			this.style = "iOS";
		else {
			this.style = "android";

			// defaultImg 색상을 배경색으로 지정한다.
			final String defaultImg = getAttrValue("defaultImg");
			if (defaultImg != null)
				setBackgroundColor(MOMLColor.parseColor(defaultImg));
		}

		// 트랙바 컨트롤이 없으면 생성한다.
		getSeekBar();
	}

	/**
	 * 객첵 레퍼런스 정보를 생성한다.
	 */
	public static ObjectApiInfo getObjectApiInfo() {
		if (objApiInfo == null) {
			objApiInfo = ObjectApiInfo.createObjectApiInfo("SLIDER", "1.1.2", "1.0.2", "", MOMLUISeekBar.class.getSuperclass());

			objApiInfo.registerProperty("progress", null, "1.0.2", "1.0.2", "");
			objApiInfo.registerProperty("max", null, "1.1.2", "1.1.2", "");
		}

		return objApiInfo;
	}

	/**
	 * style 속성에 대해 기본값을 제공하도록 한다.
	 */
	@Override
	protected final String getDefaultAttrValue(String attrName) {
		if (attrName.equals("style"))
			return "android";

		return super.getDefaultAttrValue(attrName);
	}

	/**
	 * 트랙바의 진행값을 반환한다.
	 * @return 진행값
	 */
	public int getProgress() {
		// Creates the control on first use if setMOMLAttribute has not run yet, in which case
		// style is still null.
		return getSeekBar().getProgress3();
	}

	/**
	 * 트랙바 컨트롤을 반환한다.
	 */
	public SeekBarControl getSeekBar() {
		if (seekBar == null)
			seekBar = new SeekBarControl(this, style);
		return seekBar;
	}

	/**
	 * 환경 속성 정보를 설정한다.
	 */
	@Override
	protected void setMOMLAttribute() {
		super.setMOMLAttribute();

		// Applying the style first makes the SeekBarControl get its style. max and progress
		// default to 100, so an unset slider starts full.
		applyStyle(getAttrValue("style"));

		String maxValue = parseLayoutAttrScript("max");
		String progressValue = parseLayoutAttrScript("progress");

		if (maxValue != null && !maxValue.equals(""))
			getSeekBar().setMax3(Integer.parseInt(maxValue));
		else
			getSeekBar().setMax3(100);

		if (progressValue != null && !progressValue.equals(""))
			getSeekBar().setProgress3(Integer.parseInt(progressValue));
		else
			getSeekBar().setProgress3(100);

		getSeekBar();

		// progressImg
		setProgressImg(parseLayoutAttrScript("progressImg"));
	}

	/**
	 * 트랙바의 최대 진행값을 설정한다.
	 * @param max 최대 진행값
	 */
	public void setMax(int max) {
		// The attribute is rewritten only when the control reports a change, so a value the
		// control leaves unchanged is not stored.
		boolean isChange = getSeekBar().setMax3(max);

		/* 값이 변경 되었으면 속성값도 갱신한다. */
		if (isChange) {
			setAttrValue("max", String.valueOf(max));
		}
	}

	/**
	 * 트랙바의 진행값을 설정한다.
	 * @param progress 진행값
	 */
	public void setProgress(int progress) {
		boolean isChange = getSeekBar().setProgress3(progress);

		/* 값이 변경 되었으면 속성값도 갱신한다. */
		if (isChange) {
			setAttrValue("progress", String.valueOf(progress));
		}
	}

	/**
	 * 트랙바 배경 이미지를 설정한다.
	 * @param imgName 이미지 이름
	 */
	public void setProgressImg(String imgName) {
		setAttrValue("progressImg", imgName);
		// Only colour values take effect here. The attribute is stored even when it is not a
		// colour.
		if (MOMLColor.isColor(imgName))
		{
			int r = MOMLColor.parseColor(imgName);
			getSeekBar().setProgressColor(r);
		}
	}
}
