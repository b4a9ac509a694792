/*
 * Validates a license key once per instance and caches the result as fail, valid or trial. The
 * check compares an app id, the installed package name and build or start times. The key is
 * decoded by MOMLScriptManager.parseKey and split on $$. Only two layouts are accepted: five
 * fields, or seven fields with version 1. Any other layout leaves the status at fail.
 */
package org.fenmevex.moml.core.framework;

import org.fenmevex.moml.framework.pub.core.LicenseManager;
import org.fenmevex.moml.framework.pub.core.MOMLScriptManager;

public final class LicenseChecker2 {

    private LicenseManager licenseManager;

    private boolean checked;

    private String status;

    private String appId;

    private String key;

    public LicenseChecker2(final LicenseManager licenseManager, String appId, String key) {
        this.licenseManager = licenseManager;
        checked = false;
        status = "fail";
        this.appId = appId;
        this.key = key;
    }

    /**
     * Splits on commas and compares exactly, without trimming, so item b matches a,b but not a, b.
     */
    private static boolean containsItem(String items, String item) {
       String args[] = items.split(",");      
       for (int i = 0; i < args.length; i++) {
          String str = args[i];
          if (item.equals(str)) {
             return true;
          }
       }
       return false;
    }

    public final String checkLicense() {
        if (checked) {
            return status;
        }
        
        // Only one time check    
        checked = true;
        // Set before parsing, so if a numeric field throws NumberFormatException, later calls
        // return the cached fail.
        status = "fail";
        
        String ivStr = "";
        MOMLScriptManager momlScriptManager = new MOMLScriptManager();
        ivStr = momlScriptManager.parseKey(key);
        
        String[] tempAry = ivStr.split("\\$\\$");
        
        // (1)appId $$(2)package list $$(3)build date limit $$(4)trial days
        if (tempAry.length == 5) {
           if (appId.equals(tempAry[1])) {
              if (containsItem(tempAry[2], LicenseManager.packageNameOf(licenseManager))) {
                 // A build date limit above the build date gives valid; otherwise the trial window
                 // is tried.
                 if (Integer.parseInt(tempAry[3]) > LicenseManager.buildDateOf(licenseManager)) {
                     status = "valid";
                 } else {
                     // The L suffixes keep the product in long. For example, 30 days is
                     // 2,592,000,000 ms, which would overflow an int.
                     long diffTime = (Integer.parseInt(tempAry[4]) * 24L * 60L * 60L * 1000L);
                     // Trial holds while the start time is before the dex time plus the trial
                     // length; otherwise the status stays fail.
                     if (LicenseManager.startTimeOf(licenseManager) < (LicenseManager.dexTimeOf(licenseManager) + diffTime)) {
                        status = "trial";
                     }
                 }            
              }
           }
        }
      
        // (0)version $$(2)appId $$(3)package list $$(4)license type $$(5)build date limit $$(6)trial days
        if (tempAry.length == 7 && tempAry[0].equals("1") && appId.equals(tempAry[2])) {
           // Only license types 1 and 3 pass in this layout.
           if (tempAry[4].equals("1") || tempAry[4].equals("3")) {
              if (containsItem(tempAry[3], LicenseManager.packageNameOf(licenseManager))) {
                 if (Integer.parseInt(tempAry[5]) > LicenseManager.buildDateOf(licenseManager)) {
                     status = "valid";
                 } else {
                     long diffTime = (Integer.parseInt(tempAry[6]) * 24L * 60L * 60L * 1000L);
                     if (LicenseManager.startTimeOf(licenseManager) < (LicenseManager.dexTimeOf(licenseManager) + diffTime)) {
                        status = "trial";
                     }
                 }
              }
           }
        }
        
        return status;
    }

}
