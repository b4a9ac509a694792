/*
 * Keeps script variables that must outlive the app, as a map from key to a small info map holding
 * a "type" code and a "value" string, cached in memory per data-file path. getValue and setValue
 * both reach the map through getSaveMap, which calls load the first time a path is used. Every
 * setValue, including a removal, sets saveScheduled and posts one SaveVariableTask on the main UI
 * handler. save writes the whole map for the path to disk, but only while that flag is set.
 */
package org.fenmevex.moml.framework.pub.object;

import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.ObjectInputStream;
import java.io.ObjectOutputStream;
import java.util.HashMap;

import org.fenmevex.moml.core.framework.BaseObject;
import org.fenmevex.moml.core.framework.FileUtils;
import org.fenmevex.moml.core.framework.FrameworkConstants;
import org.fenmevex.moml.core.framework.SaveVariableTask;
import org.fenmevex.moml.framework.pub.core.MOMLContext;

public class MOMLSaveVariable extends BaseObject {
	
	/**
	 * Static, so every instance that resolves to the same data path shares one map; keys are file
	 * paths, values are the key-to-info maps.
	 */
	private static HashMap saveVariables = new HashMap();
	
	/**
	 * Set when a task is posted and cleared by save, so a burst of setValue calls posts one task
	 * instead of one per change.
	 */
	private boolean saveScheduled = false;
	
	/**
	 * After load runs, the lookup cannot return null, because load always stores a map for the
	 * path, even an empty one when the file is missing or unreadable.
	 */
	private HashMap getSaveMap() {
		String filePath = getFilePath();
		
		HashMap saveMap = (HashMap) saveVariables.get(filePath);
		if (saveMap == null) {
			load();
			
			saveMap = (HashMap) saveVariables.get(filePath);
		}
		
		return saveMap;
	}

	private String getFilePath() {
		return getMomlContext().getApplicationInfo().getDataPath() + "saveVariable.dat";
	}
	
	private void scheduleSave() {
		if (this.saveScheduled == false) {
			this.saveScheduled = true;
			
			// The 100 ms delay lets several changes made in quick succession share one disk write.
			getMomlContext().mainUIHandler.postDelayed(new SaveVariableTask(this), 100L);
		}
	}

	public MOMLSaveVariable(MOMLContext momlContext) {
		super(momlContext);
	}
	
	@SuppressWarnings("rawtypes")
	public Object[] getValue(String scope, String key, Object[] asArray) {
		HashMap saveMap = getSaveMap();
		
		Object[] result = new Object[FrameworkConstants.RESULT_SIZE];
		// 0 in slot 0 tells the caller the key was not found; the class and value slots stay null
		// then.
		result[0] = 0;	//false
		
		HashMap valueInfo = (HashMap) saveMap.get(key);
		if ( valueInfo != null ) {
			result[0] = FrameworkConstants.RESULT_OK;
			
			// Type codes come from setValue: 0 String, 1 Integer, 2 Long, 3 Double. All numeric
			// codes come back as a Double, so an Integer 7 stored as "7" with type "1" reads back
			// as 7.0. Code 5, used for any other class, still reports OK but leaves the class and
			// value slots empty.
			int valueType = Integer.parseInt((String) valueInfo.get("type"));
			if (0 == valueType) {
				result[FrameworkConstants.CLASS_INDEX] = String.class.getName();
				result[FrameworkConstants.VALUE_INDEX] = valueInfo.get("value");
			} else if (1 == valueType || 3 == valueType || 2 == valueType) {
				result[FrameworkConstants.CLASS_INDEX] = Double.class.getName();
				result[FrameworkConstants.VALUE_INDEX] = Double.parseDouble((String) valueInfo.get("value"));
			}
		}

		return result;
	}

	@SuppressWarnings("rawtypes")
	public void load() {
		String filePath = getFilePath();
		HashMap saveMap = new HashMap();
		
		FileInputStream istream = null;
		ObjectInputStream oistream = null;
		
		try {
			if (FileUtils.fileExists(filePath)) {
				istream = new FileInputStream(getFilePath());
				
				oistream = new ObjectInputStream(istream);
				Object obj = oistream.readObject();
				if (obj != null) {
					saveMap = (HashMap) obj;
				}
			}
		} catch (Exception e) {
			e.printStackTrace();
		} finally {
			try {
				if (istream != null) istream.close();
				if (oistream != null) oistream.close();
			} catch (Exception e) {
				e.printStackTrace();
			}
		}
		
		saveVariables.put(filePath , saveMap);
	}
	
	/**
	 * Returns at once unless a save is pending. Clearing the flag first means a later setValue
	 * posts a fresh task.
	 */
	public void save() {
		if (this.saveScheduled == false) {
			return;
		}
		
		this.saveScheduled = false;
		String filePath = getFilePath();		
		HashMap saveMap = (HashMap) saveVariables.get(filePath);
		
		// Parent directories are created first so opening the output stream does not fail on a new
		// data path.
		FileUtils.makeParentDirs(filePath);
		FileOutputStream fostream = null;
		ObjectOutputStream oostream = null;
		try {
			fostream = new FileOutputStream(filePath);
			oostream = new ObjectOutputStream(fostream);
			
			oostream.writeObject(saveMap);
			
		} catch (Exception e) {
			e.printStackTrace();
		} finally {
			try {
				if (fostream != null) fostream.close();
				if (oostream != null) oostream.close();
			} catch (Exception e) {
			}
		}
	}

	@SuppressWarnings("rawtypes")
	public Object[] setValue(String scope, String key, Object value) {
		HashMap saveMap = getSaveMap();
		
		Object[] result = new Object[FrameworkConstants.RESULT_SIZE];
		
		HashMap valueInfo = (HashMap) saveMap.get(key);
		if (value == null)
		{
			if (valueInfo != null) {
				saveMap.remove(key);
			}
			result[0] = 0;
			
		} else {
			if (valueInfo == null) {
				valueInfo = new HashMap();
				saveMap.put(key , valueInfo);
			}
			
			int valueType = 5;
			if (value.getClass().getName().equals(Double.class.getName())) {
				valueType = 3;
			} else if (value.getClass().getName().equals(Integer.class.getName())) {
				valueType = 1;
			} else if (value.getClass().getName().equals(Long.class.getName())) {
				valueType = 2;
			} else if (value.getClass().getName().equals(String.class.getName())) {
				valueType = 0;
			}
			
			valueInfo.put("type", Integer.toString(valueType));
			if (value.getClass().getName().equals(Double.class.getName())) {
				String realValue = Double.toString((Double)value);
				valueInfo.put("value", realValue);
			} else if (value.getClass().getName().equals(Integer.class.getName())) {
				String realValue = Integer.toString((Integer)value);
				valueInfo.put("value", realValue);
			} else if (value.getClass().getName().equals(Long.class.getName())) {
				String realValue = Long.toString((Long)value);
				valueInfo.put("value", realValue);
			} else if (value.getClass().getName().equals(String.class.getName())) {
				valueInfo.put("value", (String)value);
			}
			
			result[0] = FrameworkConstants.RESULT_OK;
		}
		
		scheduleSave();
		
		return result;
	}
}
