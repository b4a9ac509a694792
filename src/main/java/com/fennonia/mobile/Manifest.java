package com.fennonia.mobile;

/**
 * Wrapper class for the elements of the AndroidManifest
 */
public final class Manifest {

    /**
     * Wrapper class for the permissions elements of the AndroidManifest
     */
    public static final class permission {

        /**
         * permission for the GCM push messages
         */
        public static final String C2D_MESSAGE = "com.fennonia.mobile.permission.C2D_MESSAGE";
    }
}
