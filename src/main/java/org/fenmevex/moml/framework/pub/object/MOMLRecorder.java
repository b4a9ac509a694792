/*
 * Records microphone audio into an AMR-NB file named by timestamp in the converted "storage:"
 * directory. recorderStart, recorderStop and playBack share the storageDir and fileName of the
 * most recent start. The static getObjectApiInfo maps the script names start, stop and playBack to
 * these methods.
 */
package org.fenmevex.moml.framework.pub.object;

import android.media.MediaPlayer;
import android.media.MediaRecorder;
import android.os.Environment;

import java.sql.Date;
import java.text.SimpleDateFormat;

import org.fenmevex.moml.core.framework.BaseObject;
import org.fenmevex.moml.core.framework.FileUtils;
import org.fenmevex.moml.framework.pub.core.MOMLContext;
import org.fenmevex.moml.framework.pub.objectapi.ObjectApiInfo;

/**
 * 
 * 녹음기능제공.<br>
 * amr파일 녹음가능.<br> 
 *
 */
public class MOMLRecorder extends BaseObject {
    
    public static final String CLASS_NAME = "org.fenmevex.moml.framework.pub.object.MOMLRecorder";
    public static ObjectApiInfo objApiInfo;
    private MediaRecorder mediaRecorder = null;
    
    private String fileName;
    private String storageDir;
    

    public MOMLRecorder(MOMLContext context){
		super(context);
	}
    
    public static ObjectApiInfo getObjectApiInfo() {
		// The description is built once and cached in the static field for all instances.
		if (MOMLRecorder.objApiInfo == null) {
			MOMLRecorder.objApiInfo = ObjectApiInfo.createObjectApiInfo(
					"recorder", "1.1.0", "1.1.0", "", MOMLRecorder.class
							.getSuperclass());
			MOMLRecorder.objApiInfo.registerMethod("start", "recorderStart", 0, "1.1.0", "1.1.0", ""); 
			MOMLRecorder.objApiInfo.registerMethod("stop", "recorderStop", 0, "1.1.0", "1.1.0", "");
			MOMLRecorder.objApiInfo.registerMethod("playBack", null, 0, "1.1.0", "1.1.0", "");
		}
		return MOMLRecorder.objApiInfo;
	}
    
    /**
     * Builds a directory path under external storage, for example dir "rec" gives
     * "<external>/rec/". If mkdirs fails, the result becomes "-1/" instead.
     */
    public static String makeDir(String dir) {
		String result = new StringBuilder().append(
				Environment.getExternalStorageDirectory().getAbsolutePath()).append(
				java.io.File.separator).append(dir).toString();
	
		try {
			java.io.File f = new java.io.File(result);
			if (!f.exists()) {
				if (!f.mkdirs()) {
					throw new Exception("");
				}
			}
		} catch (Exception e) {
			result = "-1";
		}
	
		result += "/";
		return result;
	}
    
    public String getDefaultName() {
		return "recorder";
	}
    
    public void playBack() {
    	try {
    		// Each call creates a new player for the last recorded file.
    		MediaPlayer mp = new MediaPlayer();
    		mp.setDataSource(new StringBuilder().append(storageDir).append(fileName).toString());
			mp.prepare();
			mp.start();
    	}catch(Exception e) {
    		e.printStackTrace();
    	}
    }
  
    
	public String recorderStart() {
		storageDir = getMomlContext().getResFileManager().convertStoragePathToAbolutePath("storage:");
		FileUtils.makeParentDirs(storageDir);
		
		// The name has one-second resolution, so two starts within the same second produce the
		// same file name.
		SimpleDateFormat dft = new SimpleDateFormat("yyMMddHHmmss");
		Date tempDate = new Date(System.currentTimeMillis());
		fileName = dft.format(tempDate)+".amr";

		if(mediaRecorder == null) {
			mediaRecorder = new MediaRecorder();
		}
		
		// reset returns a reused recorder to its initial state; the setters below must then run in
		// this order, source, format, encoder and output file, before prepare and start.
		mediaRecorder.reset();
		try {
			// 원본오디오를 입력 마이크    
			mediaRecorder.setAudioSource(MediaRecorder.AudioSource.MIC);
			
			//오디오 출력 파일 포맷  3 : amr 
			mediaRecorder.setOutputFormat(MediaRecorder.OutputFormat.AMR_NB);
			
			//오디오 인코더 0 : DEFAULT 
			mediaRecorder.setAudioEncoder(MediaRecorder.AudioEncoder.DEFAULT);
			
			// 파일 저장
			mediaRecorder.setOutputFile(new StringBuilder().append(storageDir).append(fileName).toString());
			mediaRecorder.prepare();
			mediaRecorder.start();
		} catch (Exception e) {
			e.printStackTrace();
			// An empty string reports failure, while success returns the full output path.
			return "";
		}

		return new StringBuilder().append(storageDir).append(fileName).toString();
	}

	public String recorderStop() {
		try {
			// A failing stop is ignored; finally always releases the recorder and clears it, so
			// the next start creates a new one.
			mediaRecorder.stop();
		} catch (Exception e) {
		} finally {
			mediaRecorder.release();
			mediaRecorder = null;
		}

		return new StringBuilder().append(storageDir).append(fileName).toString();
	}
}
