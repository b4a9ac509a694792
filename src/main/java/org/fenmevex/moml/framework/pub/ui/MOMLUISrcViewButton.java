package org.fenmevex.moml.framework.pub.ui;

import android.content.Context;
import android.graphics.Color;
import android.view.Gravity;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.FrameLayout;
import android.widget.LinearLayout;
import android.widget.TextView;

import java.io.BufferedReader;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;

import org.fenmevex.moml.core.framework.ComponentElement;
import org.fenmevex.moml.framework.pub.core.MOMLContext;
import org.fenmevex.moml.framework.pub.object.MOMLApplication;

/**
 * Button that opens an overlay showing the element's UI source file. In embed mode the file is
 * copied from assets into the application data path, with a .bak copy kept beside it.
 */
public class MOMLUISrcViewButton extends MOMLUIButton implements View.OnClickListener {


	private static String logTag2 = "EmbedSrcCopyState";
	/**
	 * Toolbar height. Its buttons are 10 smaller, 40, which fits the toolbar's 5 top and 5 bottom
	 * padding.
	 */
	private static int buttonHeight = 50;

	private String resourcePath = null;
	private String embedFileName = null;
	/**
	 * UP raises the size only while it is at most 13, and DOWN lowers it only while it is at least
	 * 6, so the size stays within 5 to 14.
	 */
	private int textSizeLevel = 8;

	private	EditText sourceEditor = null;
	private Button backButton = null;
	private Button upButton = null;
	private Button downButton = null;
	private FrameLayout parentLayout = null;
	private LinearLayout overlayLayout = null;
	private LinearLayout toolbarLayout = null;
	private FrameLayout editorContainer = null;
	private boolean embedMode = false;
	
	
	public MOMLUISrcViewButton(MOMLContext momlContext, MOMLUIFrameLayout parent, ComponentElement uiElement) {
		super(momlContext, parent, uiElement);
	}
	
	/** 어플리케이션 데이터의 디렉토리를 적용한다.
	 */
	private String applyEffect(String src) {
		MOMLApplication momlApplication = getMomlContext().getApplicationInfo();
		int index;
		if(momlApplication != null) {
			// This skips the ':' and one more character. For example, "embed:/a.xml" gives index 7
			// and the name "a.xml". With no ':' the index is 0 and the whole string is kept.
			index = src.indexOf(":") + 1;

			if ( index != 0 ) {
				index++;
			}
			
			embedFileName = src.substring(index, src.length());

			src =  momlApplication.getDataPath() + embedFileName;
		}
		return src;
	}

	
	/**
	 * Builds the toolbar (back button, title, up and down buttons) at the top of the overlay layout.
	 * 
	 */
	private void updateLayoutAttr() {
		Context windowContext = getMomlContext().getMomlView().getContext();
		MOMLUIContainer rootContainer = (MOMLUIContainer)getMomlContext().getUIManager().findRootUIView("root");
		
		toolbarLayout = new LinearLayout(windowContext);
		android.widget.FrameLayout.LayoutParams toolbarLayoutParams = new  FrameLayout.LayoutParams(rootContainer.getWidth(), buttonHeight);
		toolbarLayout.setLayoutParams(toolbarLayoutParams);
		toolbarLayout.setOrientation(LinearLayout.HORIZONTAL);
		toolbarLayout.setPadding(10, 5, 10, 5);
		int toolbarColor = Color.parseColor("#ffffff");
		toolbarLayout.setBackgroundColor(toolbarColor);

		// Back Button
		backButton = new Button(windowContext);
		FrameLayout.LayoutParams backButtonLayoutParams = new FrameLayout.LayoutParams(100, buttonHeight-10);
		backButton.setLayoutParams(backButtonLayoutParams);
		backButton.setText("BACK");
		backButton.setTextSize(8);
		backButton.setGravity(Gravity.CENTER);

		// Title View
		TextView titleView = new TextView(windowContext);
		FrameLayout.LayoutParams efLayoutParams = new FrameLayout.LayoutParams(200, buttonHeight-10);
		titleView.setLayoutParams(efLayoutParams);
		titleView.setPadding(5, 0, 0, 0);
		titleView.setTextColor(Color.parseColor("#000000"));
		titleView.setText(embedFileName);

		// Up Button
		upButton = new Button(windowContext);
		FrameLayout.LayoutParams upButtonLayoutParams = new FrameLayout.LayoutParams(70, buttonHeight-10);
		upButton.setLayoutParams(upButtonLayoutParams);
		upButton.setText("UP");
		upButton.setTextSize(8);
		upButton.setGravity(Gravity.CENTER);
		upButton.setOnClickListener(this);

		// Down Button
		downButton = new Button(windowContext);
		FrameLayout.LayoutParams downButtonLayoutParams = new FrameLayout.LayoutParams(70, buttonHeight-10);
		downButton.setLayoutParams(downButtonLayoutParams);
		downButton.setText("DOWN");
		downButton.setTextSize(8);
		downButton.setGravity(Gravity.CENTER);
		downButton.setOnClickListener(this);

		toolbarLayout.addView(backButton);
		toolbarLayout.addView(titleView);
		toolbarLayout.addView(upButton);
		toolbarLayout.addView(downButton);

		// Sets an OnClickListener on toolbar items
		backButton.setOnClickListener(this);


		// overlay에 edittext 상단에 들어가는 Layout을 추가한다.
		android.widget.LinearLayout.LayoutParams linearLayoutParams = new android.widget.LinearLayout.LayoutParams(LinearLayout.LayoutParams.FILL_PARENT, buttonHeight);
		if(overlayLayout != null) {
			overlayLayout.addView(toolbarLayout, linearLayoutParams);
		}
	}
	
	/**
	 * Sets the resource path. In embed mode the given path (or the file name of uiElement when it is null)
	 * is resolved into the application data directory; otherwise the file name of uiElement is used.
	 * 
	 */
	private void applyColor(String src) {

		// In embed mode, a missing path falls back to the element's own UI file name, resolved
		// into the data directory.
		if(embedMode){
			if ( src == null) {
				src = uiElement.getUiFileName();
			}
			src = applyEffect(src);
			resourcePath = src;
		}
		else {
			resourcePath = uiElement.getUiFileName();
		}
		
	}
	
	/**
	 * Sets a editor of sourceviewbutton.
	 * Sets a background color and area, and the source code will be shown with the text.
	 * 
	 * 
	 */
	private void resetImages() {
		
		Context windowContext = getMomlContext().getMomlView().getContext();
		MOMLUIContainer rootContainer = (MOMLUIContainer)getMomlContext().getUIManager().findRootUIView("root");

		editorContainer = new FrameLayout(windowContext);
		android.widget.FrameLayout.LayoutParams linearLayoutParams = new  android.widget.FrameLayout.LayoutParams(rootContainer.getWidth(), rootContainer.getHeight()); 
		editorContainer.setLayoutParams(linearLayoutParams);
		editorContainer.setPadding(10, 10, 10, 10);
		int color = Color.parseColor("#D6D3CE");
		editorContainer.setBackgroundColor(color);
		
		// EditView
		int editColor = Color.parseColor("#ffffff");
		sourceEditor = new EditText(windowContext);
		
		sourceEditor.setBackgroundColor(editColor);
		sourceEditor.setGravity(Gravity.LEFT);
		sourceEditor.setLayoutParams(new FrameLayout.LayoutParams(FrameLayout.LayoutParams.FILL_PARENT, FrameLayout.LayoutParams.FILL_PARENT));
		sourceEditor.setPadding(10, 5, 10, 5);
		sourceEditor.setScrollBarStyle(android.view.View.SCROLLBARS_INSIDE_INSET);
		sourceEditor.setScrollContainer(true);
		sourceEditor.setScrollbarFadingEnabled(true);
		// Disabled so the source is shown for reading only.
		sourceEditor.setEnabled(false);
		
		// In embed mode this refreshes the data-directory copy from the asset. readXml reads
		// resourcePath whatever the result.
		getResourcePath(embedFileName);
		final String sourceData = readXml(resourcePath);
		
		sourceEditor.setText(sourceData);		
		int textColor = Color.parseColor("#000000");
		sourceEditor.setTextColor(textColor);
		int temp = 10;
		sourceEditor.setTextSize(temp);

		
		editorContainer.addView(sourceEditor);

		// overlay에 edittext layout을 추가한다.
		LinearLayout.LayoutParams linearLayoutParams2 = new android.widget.LinearLayout.LayoutParams(LinearLayout.LayoutParams.FILL_PARENT, LinearLayout.LayoutParams.WRAP_CONTENT);
		if(overlayLayout != null) {
			overlayLayout.addView(editorContainer, linearLayoutParams2);
		}
	}
	
	/**
	 * Sets a overlay layout.
	 * Overlay layout is where the source code will be displayed and attach next to the parent frame layout.  
	 * 
	 * 
	 */
	private void showLoadingProgress() {

        // The overlay is built only on the first open; later clicks only toggle its visibility.
        if(parentLayout == null) {
			MOMLUIContainer rootContainer = (MOMLUIContainer)getMomlContext().getUIManager().findRootUIView("root");
			parentLayout = (FrameLayout) getMomlContext().getMomlView().getParent();
			
			// overlayLayout must exist before the toolbar and the editor are built, because both
			// add their views only when it is non-null. It is vertical, so the toolbar, added
			// first, sits on top.
			overlayLayout = new LinearLayout(getWindowContext());
			FrameLayout.LayoutParams overlayLayoutParams = new FrameLayout.LayoutParams(rootContainer.getWidth(), rootContainer.getHeight());
			overlayLayout.setLayoutParams(overlayLayoutParams);
			overlayLayout.setOrientation(LinearLayout.VERTICAL);

			int color = Color.parseColor("#ffffff");
			overlayLayout.setBackgroundColor(color);

			// overlay에 top layout를 추가한다.
			updateLayoutAttr();

			// overlay에 edittext를 포함한 layout을 추가한다.
			resetImages();

			// FrameLayout에 overlay를 넣어준다.
			FrameLayout.LayoutParams layoutParams = new FrameLayout.LayoutParams(getMomlContext().getMomlView().getLayoutParams());
			// The MOML view's layout params are copied, then forced to full size with no side
			// margins so the overlay covers the parent.
			layoutParams.leftMargin = 0;
			layoutParams.rightMargin = 0;
			layoutParams.width = FrameLayout.LayoutParams.FILL_PARENT;
			layoutParams.height = FrameLayout.LayoutParams.FILL_PARENT;
			parentLayout.addView(overlayLayout, layoutParams);
        }
	}
	
	/** .bak 파일명으로 파일 백업본을 확인하고, 없거나 다르면 백업본을 복사한다.
	 */
	public void checkedBackupFile(String resourcePath) {
		// The .bak copy is rewritten from the asset when it is missing or differs from the
		// resource file.
		String sdcardPathBackupName = getSdCardPath() + resourcePath + ".bak";

		if ( checkedFile(new File(sdcardPathBackupName)) ) {
			if (!compareBackupFile(resourcePath)) {
				copyBackupFile(resourcePath);
			}
		} else {
			copyBackupFile(resourcePath);
		}
	}
	/**
	 * Checks File object exist in SD card.
	 * if path is valid, returns true or false 
	 * 
	 */
	public boolean checkedFile(File file)
	{	
		// 파일 유무 확인
		if(new File(file.toString()).isFile())
		{
			
			return true;
		}
		return false; 
	}
	
	/** Asset에 해당 리소스 사용가능한지 확인한다. (SD카드 디렉토리에 파일이 있으면 true 아니면 false)
	 * (AssetManager를 사용하지 아니함.)
	 * @param resourcePath 자원파일의 경로 (Asset 위치로 ./data 디렉토리부터 시작된 경로)
	 * @return 해당 리소스가 사용가능하면 true, 아니면 false
	 */
	public boolean checkedResourceFile(String resourcePath) {	// AssetManager 사용 안함.
		// With no application data path, the resource counts as absent.
		String sdCardPath = getSdCardPath();
		if(sdCardPath != null)
		{
			String sdcardPathName = new StringBuilder(String.valueOf(sdCardPath)).append(resourcePath).toString();
			
			if (checkedFile(new File(sdcardPathName))) {
				
				return true;
			} else {
				
				return false;
			}
		}
		
		return false;
	}
	
	/** sdcard의 리소스 파일과 백업 파일(.bak)을 한 줄씩 비교한다.
     * @param resourcePath Asset 위치로서의 ./data 디렉토리부터 시작된 경로
     * @return 일치하면 true, 다르거나 읽기 실패시 false
     **/
	public boolean compareBackupFile(String resourcePath) {
		// 실제 파일 읽기
		int readEqual = 0;
		String sdcardPathName = new StringBuilder(String.valueOf(getSdCardPath())).append(resourcePath).toString();
		String sdcardPathBackupName = new StringBuilder(String.valueOf(getSdCardPath())).append(resourcePath).append(".bak").toString();
		
		try {   
            FileInputStream fis1 = new FileInputStream(new File(sdcardPathName));
            FileInputStream fis2 = new FileInputStream(new File(sdcardPathBackupName)); 

            BufferedReader reader1 = null;
            reader1 = new BufferedReader(new InputStreamReader(fis1), 8192);
            BufferedReader reader2 = null;
            reader2 = new BufferedReader(new InputStreamReader(fis2), 8192);

            String tempLine1;
            String tempLine2;
            // The result is true only when at least one line was compared and all compared lines
            // matched, so an empty resource file gives false. Lines after the end of the backup
            // are not compared.
            while( (tempLine1 = reader1.readLine()) != null ) {
            	if((tempLine2 = reader2.readLine()) != null) {
            		
            		if(tempLine1.equals(tempLine2))
            			readEqual = 1;
            		else {
            			readEqual = 0;
            			break;
            		}
            	}
            }
        }
        catch (IOException e) {
            e.printStackTrace();
            return false;
        }
	    
		
		if(readEqual==1)
			return true;
		else
			return false;
	}
	
	/** asset의 원본 리소스 파일과 sdcard의 리소스 파일을 한 줄씩 비교한다.
     * @param resourcePath Asset 위치로서의 ./data 디렉토리부터 시작된 경로
     * @return 일치하면 true, 다르거나 읽기 실패시 false
     **/
	public boolean compareResFile(String resourcePath) {	// Asset 위치로서의 ./data 디렉토리부터 시작된 경로
		// 실제 파일 읽기
		int readEqual = 0;
		String sdcardPathName = new StringBuilder(String.valueOf(getSdCardPath())).append(resourcePath).toString();
		
		try {   
			android.content.res.AssetManager am = getWindowContext().getResources().getAssets();
			String ff = resourcePath;
			InputStream is = am.open(ff);
			
			ff = sdcardPathName;
            FileInputStream fis = new FileInputStream(new File(ff));

            BufferedReader reader = null;
            reader = new BufferedReader(new InputStreamReader(is), 8192);
            BufferedReader reader2 = null;
            reader2 = new BufferedReader(new InputStreamReader(fis), 8192);

            String readLine;
            String original;
            // Same rule as the backup comparison. An empty data-directory file gives false, which
            // makes getResourcePath copy the asset again.
            while( (readLine = reader2.readLine()) != null ) {
            	if((original = reader.readLine()) != null) {
            		
            		if(readLine.equals(original))
            			readEqual = 1;
            		else {
            			readEqual = 0;
            			break;
            		}
            	}
            }
        }
        catch (IOException e) {
            e.printStackTrace();
            return false;
        }
	    
		
		if(readEqual==1)
			return true;
		else
			return false;
	}
	
	/** asset에서 sdcard의 data 디렉토리쪽으로 백업 파일을 복사한다.
	 *   (sdcard/data/앱파일명/리소스파일명.bak)
     * @param src Asset 위치로서의 ./data 디렉토리부터 시작된 경로
     * @return 성공시 true, 실패시 false
     **/
	public boolean copyBackupFile(String src) {// Asset 위치로서의 ./data 디렉토리부터 시작된 경로
		String sdCardPath = getSdCardPath();
		if(sdCardPath != null)
		{
			String sdcardPathName = new StringBuilder(String.valueOf(sdCardPath)).append(src).append(".bak").toString();
			return saveFile(src, sdcardPathName);
		}
		
		return false;
	}
	
	/** asset에서 sdcard의 data 디렉토리쪽으로 리소스 파일을 복사한다.
	 *   (sdcard/data/앱파일명/리소스파일명)
     * @param src Asset 위치로서의 ./data 디렉토리부터 시작된 경로
     * @return 성공시 true, 실패시 false
     **/
	public boolean copyResourceFile(String src) {// Asset 위치로서의 ./data 디렉토리부터 시작된 경로
		String sdCardPath = getSdCardPath();
		if(sdCardPath != null)
		{
			String sdcardPathName = new StringBuilder(String.valueOf(sdCardPath)).append(src).toString();
			return saveFile(src, sdcardPathName);
		}
		
		return false;
	}
	
	/** 지정된 경로에서 리소스 파일의 유효성을 판단하여 백업을 수행하고, 리소스 파일을 획득한다.
	 * @param resourcePath 자원파일의 경로
	 * @return 수행 성공시 true, 실패시 false
	 */
	public boolean getResourcePath(String resourcePath) {// Asset 위치로서의 ./data 디렉토리부터 시작된 경로
		// Outside embed mode nothing is copied and false is returned.
		if(!this.embedMode)
			return false;
		
		boolean result = false;
		
		// PROC_CASE : resource 파일의 유효성을 판단한다.
		if(checkedResourceFile(resourcePath)) { // 유효하고, 
			if(compareResFile(resourcePath)) {	// asset 원본과 비교시 일치
				
				result = true;
			} else { // PROC_CASE : asset 원본과 비교시 변경됨.
				result = copyResourceFile(resourcePath);
			}
		}
		else { // PROC_CASE : resource 파일이 유효하지 않은 상태.
			result = copyResourceFile(resourcePath);
		}
		
		// The backup is checked only after the resource file is known to match the asset.
		if(result == true) {// PROC_CASE : 최신 버전 resource 파일을 확보하였으므로, backup도 확인한다.
			checkedBackupFile(resourcePath);
		}

		return result;
	}
	
	public String getSavePath(String fullPath) {
		String savePath;
		// Returns the text before the last '/', for example "/d/app/a.xml" gives "/d/app". A path
		// with no '/' makes substring throw StringIndexOutOfBoundsException.
		savePath = fullPath.substring(0,fullPath.lastIndexOf("/"));
		
		return savePath;
	}
	
	public String getSdCardPath() {
		String baseURL = null;
		MOMLApplication momlApplication = getMomlContext().getApplicationInfo();
		if(momlApplication != null) {
			baseURL = momlApplication.getDataPath();
		}
		
		return baseURL;
	}

	@Override
	public void onClick(View v) {
		
		// Back only hides the overlay; a later click on the button shows it again.
		if(this.backButton == v) {
			if(parentLayout != null) {
				overlayLayout.setVisibility(View.GONE);
			}			
		} else if(this.upButton == v) {
			if(textSizeLevel <= 13) {
				textSizeLevel++;
				sourceEditor.setTextSize(textSizeLevel);
			}
		} else if(this.downButton == v) {
			if(textSizeLevel >= 6) {
				textSizeLevel--;
				sourceEditor.setTextSize(textSizeLevel);
			}
		} else {
			// Any other view is the button itself.
			if(parentLayout != null) {
				overlayLayout.setVisibility(View.VISIBLE);
			} else {
				showLoadingProgress();
			}
		}
		return;
	}
	
	
	/**
     * Opens xml resource file, then read line by line.
     * 
     */
	public String readXml(String sourcepath){
        String strTxt = "";
        try{
	        InputStream is;
	        BufferedReader reader;
	        
	        if(this.embedMode){
				FileInputStream fis = new FileInputStream(new File(sourcepath));
	        reader = null;
			reader = new BufferedReader(new InputStreamReader(fis), 8192);
	        }
	        else{
		        android.content.res.AssetManager am = getWindowContext().getAssets();
		        
					// The "embed:" prefix is cut at the first '/', or else at the ':'. For
					// example, "embed:/x.xml" and "embed:x.xml" both give "x.xml".
					if(sourcepath.startsWith("embed:")) {
						int index = sourcepath.indexOf("/");
						
						if(-1 == index) {
							index = sourcepath.indexOf(":");
						}
						
						if(-1 != index) {
							sourcepath = sourcepath.substring(index + 1);						
						}
					}		        
		        
		        is = am.open(sourcepath);
		        
		        reader = null;
				reader = new BufferedReader(new InputStreamReader(is), 8192);
	        }
	        
	        String readLine;
	        while ((readLine = reader.readLine()) != null) {
				// Each line is prefixed with a newline, so non-empty text starts with "\n". If
				// opening fails the result is "".
				strTxt = strTxt + "\n" + readLine;
	        }
        } catch (IOException e) {
	    	e.printStackTrace();
	    }
        return strTxt;
	}

	/** asset의 파일을 sdcard의 지정된 경로로 복사한다.
     * @param src Asset 위치로서의 ./data 디렉토리부터 시작된 경로
     * @param sdcardPathName 저장할 파일의 전체 경로
     * @return 성공시 true, 실패시 false
     **/
	public boolean saveFile(String src, String sdcardPathName) {// Asset 위치로서의 ./data 디렉토리부터 시작된 경로
		
		
	    try {
        	android.content.res.AssetManager am = getWindowContext().getAssets();
        	InputStream is = am.open(src);

        	File file = new File(getSavePath(sdcardPathName)); //경로를 생성합니다.

        	// Parent directories are created first so FileOutputStream can open the target file.
        	if(!file.isDirectory())
    	        file.mkdirs(); //저장할 파일의 상위 디렉토리를 생성합니다.
    						
    		FileOutputStream fos = new FileOutputStream(sdcardPathName); // 저장할 파일 스트림을 설정합니다.
    		int inBufLength = is.available(); //데이터 크기를 구합니다.
            byte[] data = new byte[inBufLength]; //데이터 크기만한 바이트 배열을 구합니다.
            int len; 
             
            // Reads repeat until read returns 0 or -1.
            while ((len = is.read(data)) > 0) //인풋 스트림으로부터 바이트 배열의 크기만큼 데이터를 읽습니다.
                fos.write(data, 0, len); // 데이터를 아웃풋스트림에 씁니다. 파일로 기록됩니다.

            is.close(); //인풋스트림을 닫습니다.
            fos.close(); //아웃풋스트림을 닫습니다.
            
            return true;

	    } catch (FileNotFoundException e) {
	        e.printStackTrace();
	    } catch (IOException e) {
	        e.printStackTrace();
	    }
	    return false;
		
	}
	
	/**
	 * Binds attribute to Object.
	 */
	@Override
	protected void setMOMLAttribute() {
		super.setMOMLAttribute();
		
		MOMLApplication momlApplication = getMomlContext().getApplicationInfo();
		if(momlApplication != null) {
			
			// Embed mode is on only when embedSrcCopy is exactly "true". It must be set before
			// applyColor, which branches on it.
			embedMode = momlApplication.getEmbedSrcCopy().equals("true");
		}
		
		String path = getAttrValue("path");
		applyColor(path);
	}

}
