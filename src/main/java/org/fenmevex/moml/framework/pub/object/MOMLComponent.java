/*
 * Contract for components: they are set up with a context, base component, parent and group
 * object, then queried for API info and context, and given calls by method name with variable
 * arguments.
 */
package org.fenmevex.moml.framework.pub.object;

import android.content.Context;

import org.fenmevex.moml.framework.pub.core.MOMLObject;
import org.fenmevex.moml.framework.pub.objectapi.ObjectApiInfo;

public interface MOMLComponent {
    public void initBase(Context context, MOMLComponent base, Object parent, MOMLObject objectInGroup);
    public ObjectApiInfo getObjectApiInfo();
    public MOMLComponent getBase();
    public Context getContext();
    public String callFunction(String methodName, Object... params);
}
