package org.fenmevex.moml.framework.pub.object;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.Iterator;
import java.util.Map;
import java.util.Set;

import org.fenmevex.moml.core.framework.BaseObject;
import org.fenmevex.moml.core.framework.ScriptEvaluator;
import org.fenmevex.moml.framework.core.MOMLElement;
import org.fenmevex.moml.framework.pub.core.CallContext;
import org.fenmevex.moml.framework.pub.core.MOMLContext;
import org.fenmevex.moml.framework.pub.objectapi.ObjectApiInfo;
import org.fenmevex.moml.framework.pub.ui.MOMLUIContainer;
import org.fenmevex.moml.framework.pub.ui.MOMLUIFrameLayout;
import org.fenmevex.moml.framework.util.MOMLMisc;

/**
 * MOMLRes 객체 사용을 위한 API
 * 
 */
public class MOMLRes extends BaseObject {
	public static final String CLASS_NAME = "org.fenmevex.moml.framework.pub.object.MOMLRes";
	public static final String OBJ_NAME = "res";
	public static ObjectApiInfo objApiInfo;

	/**
	 * Maps language to a map of key to text. It stays null until the first load.
	 */
	private HashMap resMap = null;
	private String lang = null;
	private String systemLang;
	
	public String getDefaultName() {
		return OBJ_NAME;
	}
    
	/**
	 * 생성자
	 * 
	 * @param context
	 *            컨텍스트
	 */
	public MOMLRes(MOMLContext context) {
		super(context);
		systemLang = getMomlContext().getMomlView().getResources().getConfiguration().locale.getLanguage();
	}

	public static ObjectApiInfo getObjectApiInfo() {
		if (MOMLRes.objApiInfo == null) {
			MOMLRes.objApiInfo = ObjectApiInfo.createObjectApiInfo(
					OBJ_NAME, "1.1.8", "1.1.8", "", MOMLRes.class
							.getSuperclass());

			MOMLRes.objApiInfo.registerMethod("load", null, true, 1, "1.1.8",
					"1.1.8", "");
			MOMLRes.objApiInfo.registerMethod("str", null, true, 1, "1.1.8",
					"1.1.8", "");
			MOMLRes.objApiInfo.registerMethod("paramStr", null, -1, "1.1.8",
					"1.1.8", "");

			MOMLRes.objApiInfo.registerProperty("lang", null, "1.1.8",
					"1.1.8", "");

		}
		return MOMLRes.objApiInfo;
	}

	/**
	 * Whole numbers lose their fraction: 3.0 gives "3", while 2.5 stays "2.5". Out of int range,
	 * the cast saturates and the check fails, so 1e10 gives "1.0E10".
	 */
	private static String formatNumber(Object num) {
		if (num instanceof Double) {
			double d = ((Double) num).doubleValue();
			int high = (int) d;
			if (d == high)return Integer.toString(high);
		}else if (num instanceof Float) {
			float f = ((Float) num).floatValue();
			int high = (int) f;
			if (f == high)return Integer.toString(high);
		}
		
		return num.toString();
	}

	/**
	 * Looks only in the current language. There is no fallback to another language. Returns null
	 * when the map, the language or the key is missing.
	 */
	private String lookupLang(HashMap langResMap, String key) {
		if (langResMap == null)return null;
		HashMap keyResMap = (HashMap) langResMap.get(getLang());
		if (keyResMap == null)return null;
		
		
		String result = (String) keyResMap.get(key); 
		
		return result;
	}

	/**
	 * Two forms are accepted. The first uses lang/key/value attributes, where lang and key can be
	 * inherited from the parent element. The second, used when there is no value, treats every
	 * other attribute as a language code, e.g. key="ok" en="OK" fr="Oui". A later entry overwrites
	 * an earlier one with the same language and key.
	 */
	private static void putLangEntry(HashMap langResMap, MOMLElement element,
			String defaultLang, String defaultKey) {
		HashMap attrMap = element.getAttributes();

		String lang = (String) attrMap.get("lang");
		String key = (String) attrMap.get("key");
		String value = (String) attrMap.get("value");

		if (lang == null)lang = defaultLang;
		if (key == null)key = defaultKey;

		if (lang != null && key != null && value != null) {
			HashMap keyResMap = (HashMap) langResMap.get(lang);
			if (keyResMap == null) {
				keyResMap = new HashMap();
				langResMap.put(lang, keyResMap);
			}

			keyResMap.put(key, value);
		}

		if (value == null && key != null) {
			Set entrys = attrMap.entrySet();
			Iterator it = entrys.iterator();
			while (it.hasNext()) {
				Map.Entry en = (Map.Entry) it.next();
				String eLang = (String) en.getKey();
				if (!(eLang.equals("key") || eLang.equals("value") || eLang
						.equals("lang"))) {
					HashMap keyResMap = (HashMap) langResMap.get(eLang);
					if (keyResMap == null) {
						keyResMap = new HashMap();
						langResMap.put(eLang, keyResMap);
					}

					keyResMap.put(key, (String) en.getValue());
				}
			}
		}
	}

	/**
	 * Resource element를 langResMap에 업데이트 한다. <br>
	 * 
	 * 예> <RESOURCES> <STRING lang="ko" key="ex1" value="value ex1" /> <STRING
	 * key="ex1" ko="value ex1" en="value ex1"> <STRING lang="ko"
	 * value="value ex1" /> </STRING> </RESOURCES> 의 형태로 update가 된다.
	 * element들은 resource element의 자식 element들이다.
	 * 
	 * @param langResMap
	 * @param elements
	 */
	public static void updateLangResMap(HashMap langResMap, ArrayList elements) {
		// Only STRING and STRINGS elements are read. Each one is stored itself, and then its
		// STRING children inherit its lang and key.
		if (elements == null) return;

		int elementSize = elements.size();
		for (int i = 0; i < elementSize; i++) {
			MOMLElement element = (MOMLElement) elements.get(i);
			if (!(element.getName().equals("STRING") || element.getName().equals("STRINGS"))) continue;

			putLangEntry(langResMap, element, null, null);
			String defaultLang = element.getAttrValue("lang");
			String defaultKey = element.getAttrValue("key");

			ArrayList childs = element.getChilds();
			int childSize = childs.size();
			for (int j = 0; j < childSize; j++) {
				MOMLElement child = (MOMLElement) childs.get(j);
				if (child.getName().equals("STRING"))
					putLangEntry(langResMap, child, defaultLang, defaultKey);
			}
		}
	}

	/**
	 * 리소스 파일 로드.
	 * 
	 * @category method
	 * @param path
	 *            리소스 파일 경로
	 */
	public void load(CallContext context, String path) {
		// Merges into the existing map. Repeated loads add or overwrite entries but never clear
		// them.
		ArrayList elements = new ScriptEvaluator(
				getMomlContext(), context).loadList(context.getRelativePath(),
				path);
		if (resMap == null) resMap = new HashMap();

		updateLangResMap(resMap, elements);
	}

	/**
	 * lang 속성값을 읽어와서 적합한 로케일을 돌려줌.
	 * 
	 * @category property
	 * @return 언어 로케일
	 */
	public String getLang() {
		// A null or empty lang falls back to the system language read at construction.
		if (MOMLMisc.isNotEmpty(lang)) {
			return lang;
		} else {
			return systemLang;
		}
	}

	/**
	 * lang속성값 설정
	 * 
	 * @category property
	 * @param lang
	 *            언어 로케일
	 */
	public void setLang(String lang) {
		this.lang = lang;
	}

	/**
	 * Lang 계층을 따라 검색 후문자열이 변역이 가능할 경우 locale 에 맞는 스트링을 반환함 <br>
	 * 
	 * @category method
	 * @param context
	 *            콜 컨텍스트
	 * @param word
	 *            문자열
	 * @return 다국어 처리한 문자열
	 */
	public String str(CallContext context, String word) {
		// Searches from the caller's nearest container outwards through its parent containers,
		// then the map loaded here. The first hit wins. An untranslated word is returned
		// unchanged.
		String str = null;
		MOMLUIContainer restorer = null;
		MOMLUIFrameLayout obj = context.getParent();
		if (obj != null) {
			if (obj instanceof MOMLUIContainer)
				restorer = (MOMLUIContainer) obj;
			else
				restorer = obj.getParentContainer();
		}

		while (restorer != null && str == null) {
			str = lookupLang(restorer.getLangResMap(), word);
			restorer = restorer.getParentContainer();
		}

		if (str == null)
			str = lookupLang(resMap, word);

		if (str != null)
			word = str;

		return word;
	}

	/**
	 * Lang 계층을 따라 검색 후 파라미터 문자열이 변역이 가능할 경우 locale 에 맞는 스트링을 반환함 <br>
	 * 
	 * @category method
	 * @param context
	 *            콜 컨텍스트
	 * @param params
	 *            첫 번째는 문자열, 나머지는 %1, %2 ... 에 들어갈 인자
	 */
	public String paramStr(CallContext context, Object... params) {
		// The first parameter is the word to translate, and %1, %2 and so on take the rest. "%%"
		// is shielded as "\1" so it is not read as a placeholder, and it ends up as "%". For
		// example, "%1 of %2 (100%%)" with 3 and 5.0 gives "3 of 5 (100%)".
		if (params.length == 0) 
			return null;
		
		String word = str(context, formatNumber(params[0]));
		if (word.indexOf("%") >= 0) {
			word = word.replace("%%", "\1");
			for (int i = 1; i < params.length; i++) {
				word = word.replace("%" + i, formatNumber(params[i]));

			}
			word = word.replace("\1", "%");
		}

		return word;
	}
}
