package org.fenmevex.moml.framework.pub.core;

/**
 * Carries the verdict string from LicenseManager.
 */
public class LicenseManager$LicenseInfo {
	public String type;
	
	public LicenseManager$LicenseInfo(String type) {
		this.type = type;
	}
	
	/**
	 * Compares by reference, which matches only when the same literal given by LicenseManager is
	 * passed in.
	 */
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
