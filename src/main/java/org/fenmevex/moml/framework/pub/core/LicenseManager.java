/*
 * Decides license status per product name. On first use it reads an embedded licenses file through
 * ScriptEvaluator and builds one LicenseChecker2 per LICENSE entry that has both a name and a key.
 * The checkers are cached by name. getLicenseInfo asks the product's checker for a verdict. If
 * that verdict is fail, it grants trial while this manager's creation time lies within the given
 * number of days after the APK's classes.dex timestamp. The static accessors expose package name,
 * build date, dex time and start time for a given instance.
 */
package org.fenmevex.moml.framework.pub.core;

import java.io.IOException;
import java.util.ArrayList;
import java.util.Date;
import java.util.Enumeration;
import java.util.HashMap;
import java.util.zip.ZipEntry;
import java.util.zip.ZipFile;

import org.fenmevex.moml.core.framework.LicenseChecker2;
import org.fenmevex.moml.core.framework.ScriptEvaluator;
import org.fenmevex.moml.framework.core.MOMLElement;
import org.fenmevex.moml.framework.util.MOMLMisc;

public class LicenseManager {
	private static String licensesPath = "org_fenmevex_moml_framework/application/licenses.xml";
	private static String embedPrefix = "embed:/";
	
	private MOMLContext context;
	private HashMap licenses;
	private long dexTime;
	private long buildDate;
	private long startTime;
	
	public LicenseManager(MOMLContext context) {
		// Captured once at construction; the trial window is measured against this moment, not the
		// time of each check.
		this.startTime = new Date().getTime();
		this.context = context;
	}
	
	private long getDexTimestamp() {
		// 0 means not yet read. A failed read leaves it 0, so the APK is opened again on the next
		// call.
		if (this.dexTime == 0) {
			String apkPath = context.getMomlView().getContext().getPackageResourcePath();
			try {
				ZipFile ze = new ZipFile(apkPath);
				Enumeration e = ze.entries();
				while (e.hasMoreElements()) {
					ZipEntry ze2 = (ZipEntry) e.nextElement();
					if (ze2.getName().equals("classes.dex")) {
						dexTime = ze2.getTime();
					}
				}
			} catch (IOException e) {
				e.printStackTrace();
			}
		}
		return this.dexTime;
	}
	
	private long getBuildDate() {
		if (buildDate == 0) {
			long dexTime = this.getDexTimestamp();
			Date date = new Date(dexTime);
			// Date.getYear counts from 1900 and getMonth from 0, so a time in year Y, month index
			// M and day D gives Y*10000 + M*100 + D.
			buildDate = (date.getYear()+1900)*10000 + date.getMonth()*100 + date.getDate();
		}
		return buildDate;
	}
	
	private String getPackageName2() {
		String apkPath = context.getMomlView().getContext().getPackageName();
		return apkPath;
	}
	
	public static String packageNameOf(LicenseManager self) {
		return self.getPackageName2();
	}
	
	public static long buildDateOf(LicenseManager self) {
		return self.getBuildDate();
	}
	
	public static long dexTimeOf(LicenseManager self) {
		// Returns the field without reading the APK, so it is 0 until getDexTimestamp or
		// getBuildDate has run.
		return self.dexTime;
	}
	
	public static long startTimeOf(LicenseManager self) {
		return self.startTime;
	}
	
	private HashMap getLicenses() {
		// Built once. A missing file or a root other than LICENSES leaves an empty map that is
		// still cached, so the file is not looked for again.
		if (this.licenses == null) {
			this.licenses = new HashMap();
			
			if (context.getResFileManager().isResourceExist(embedPrefix+licensesPath)) {
				// licenses 파일이 있을 경우
				CallContext callContext = new CallContext(context.getMomlView().getRootContainer());
				ScriptEvaluator scriptEvaluator = new ScriptEvaluator(context, callContext);
				ArrayList items = scriptEvaluator.loadList(embedPrefix, licensesPath);
				ScriptEvaluator.doNothing();
				
				if (items == null || items.size() == 0) return this.licenses;
				MOMLElement element = (MOMLElement)items.get(0);
				if (!element.getName().equals("LICENSES")) return this.licenses;
				
				for (MOMLElement childElement : (ArrayList<MOMLElement>)element.getChilds()) {
					if (childElement.getName().equals("LICENSE")) {
						String productName = childElement.getAttrValue("name");
						String productKey = childElement.getAttrValue("key");
						// Entries missing a name or key are skipped; a repeated name replaces the
						// earlier checker.
						if (MOMLMisc.isNotEmpty(productName) && MOMLMisc.isNotEmpty(productKey)) {
							LicenseChecker2 checker = new LicenseChecker2(this, productName, productKey);
							this.licenses.put(productName, checker);
						}
					}
				}
			}
		}
		
		return this.licenses;
	}
	
	public LicenseManager.LicenseInfo getLicenseInfo(String product, int trialPeriod) {
		// An unknown product keeps the fail verdict.
		String verdict = "fail";
		LicenseChecker2 checker = (LicenseChecker2)getLicenses().get(product);
		if (checker != null) {
			verdict = checker.checkLicense();
		}
		
		if (verdict.equals("fail") && trialPeriod > 0) {
			// Integer.MAX_VALUE grants trial without checking the time. Otherwise the day count
			// becomes milliseconds in long arithmetic; for example, 30 days adds 2,592,000,000 ms,
			// beyond the int range, which the L suffixes keep from overflowing.
			if ( trialPeriod==Integer.MAX_VALUE || this.startTime < this.getDexTimestamp() + trialPeriod*24L*60L*60L*1000L) {
				verdict = "trial";
			}
		}
		
		return new LicenseManager.LicenseInfo(verdict);
	}

	public static class LicenseInfo {
		public String type;
	
		public LicenseInfo(String type) {
			this.type = type;
		}
	
		public boolean isFail() {
			return this.type=="fail";
		}
	
		public boolean isTrial() {
			return this.type=="trial";
		}
	
		public boolean isValid() {
			return this.type=="valid";
		}
	}
}
