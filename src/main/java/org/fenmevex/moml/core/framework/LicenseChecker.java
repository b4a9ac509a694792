/*
 * Decides whether the app may keep running on this device and ends the process when it may not. A
 * device result of 1 passes at once, and 0 exits. Any other result passes only if the initializer
 * class cannot be loaded, or if the device's Android ID is in the fixed list.
 */
package org.fenmevex.moml.core.framework;

import android.content.Context;
import android.provider.Settings;

import org.fenmevex.moml.framework.pub.core.MOMLContext;
import org.fenmevex.moml.framework.util.MOMLMisc;

public final class LicenseChecker
{
    private static String initializerClassName = "MOMLUIInitializer";
    public static boolean verifyDevice(Context context)
    {
        int result = MOMLContext.checkDevice(context);

        if (result == 0)
        {
            // System.exit does not return normally; the return after it only lets the method end
            // with a value.
            System.exit(-1);
            return false;
        }

        if (result == 1)
        {
            return true;
        }

        // Device ids that are allowed when the initializer class is present
        String checkingDeviceHashes[] = { "~", "9774d56d682e549c", "84121a79dc669a08", "d845d8ce2ae92ec7", "c3d884c38321c993", "7edb4fc98099eb8e", "d63cf6ae638e1ee7"};
        Class initializerClz = null;
        try
        {
            Class clz = null;
            // The initializer's simple name comes from a static field and is joined to the
            // framework core package at run time. Any failure to load it lets the check pass.
            clz = Class.forName("org.fenmevex.moml.framework.core." + initializerClassName);
            initializerClz = clz;
        }
        catch (Exception e)
        {
            // Initializer class is not available
        }

        // Without the initializer class, skip device checking
        if (initializerClz == null)
        {
            return true;
        }

        // Check for authorized device
        String androidID = Settings.Secure.getString(context.getContentResolver(), Settings.Secure.ANDROID_ID);
        if (MOMLMisc.isNotEmpty(androidID))
        {
            // The bound 7 equals the list length. When isNotEmpty rejects the Android ID, the loop
            // is skipped and the process exits.
            for (int i = 0; i < 7; i++)
            {
                if (androidID.equals(checkingDeviceHashes[i]))
                {
                    return true;
                }
            }
        }

        System.exit(-1);
        return false;
    }
}
