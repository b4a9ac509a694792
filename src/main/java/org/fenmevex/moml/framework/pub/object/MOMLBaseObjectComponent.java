/*
 * A MOMLComponent that keeps only the Context handed to initBase, so getContext returns null until
 * initBase runs. The constructor ignores its argument, and the other methods return null.
 */
package org.fenmevex.moml.framework.pub.object;

import android.content.Context;

import org.fenmevex.moml.framework.pub.core.MOMLObject;
import org.fenmevex.moml.framework.pub.objectapi.ObjectApiInfo;

public class MOMLBaseObjectComponent implements MOMLComponent {
    
    private Context context;

    public MOMLBaseObjectComponent(MOMLObjectComponent momlObjectComponent) {
        
    }

    public void initBase(Context context, MOMLComponent base, Object parent,
            MOMLObject objectInGroup) {
        this.context = context;
    }
    
    public ObjectApiInfo getObjectApiInfo() {
        return null;
    }
    
    public MOMLComponent getBase() {
        return null;
    }
    
    public Context getContext() {
        return context;
    }
    
    public String callFunction(String methodName, Object... params) {
        return null;
    }
}
