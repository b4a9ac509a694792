/*
 * Action names for local broadcasts that report the stages of device token registration.
 */
package com.fennonia.mobile;

public class QuickstartPref {
    public static final String REGISTRATION_GENERATING = "registrationGenerating";
    public static final String REGISTRATION_COMPLETE = "registrationComplete";
    public static final String REGISTRATION_READY = "registrationReady";
}
