/*
 * Binds a component name to the object system. The constructor wraps itself in a
 * MOMLBaseObjectComponent, ensures a MOMLObject exists, and registers both through the context's
 * component manager. Every other method then delegates to the component that registration returns.
 */
package org.fenmevex.moml.framework.pub.object;

import org.fenmevex.moml.core.framework.BaseObject;
import org.fenmevex.moml.framework.pub.core.MOMLContext;
import org.fenmevex.moml.framework.pub.core.MOMLObject;
import org.fenmevex.moml.framework.pub.objectapi.ObjectApiInfo;

public class MOMLObjectComponent extends BaseObject {
    
    private String defaultName;
    
    private MOMLComponent component = null;  //component
    private MOMLBaseObjectComponent baseComponent = null;

    public MOMLObjectComponent(MOMLContext context, String customName) {
	super(context);
	
	this.defaultName = customName;	
	
	// The base component and obj must both exist before createComponent, since both are passed
	// into it.
	this.baseComponent = new MOMLBaseObjectComponent(this);
	if (this.obj == null) 
	    this.obj = new MOMLObject(context, this);

	//component 등록
	this.component = context.getComponentManager().createComponent(this.defaultName, this.baseComponent, this.obj);
    }
    
    /**
     * @category method
     */
    public String callFunction(String functionName, Object... arguments) {
	// The result string is whatever the registered component returns; no conversion happens here.
	return this.component.callFunction(functionName, arguments);
    }
    
    public MOMLComponent getBase() {
	return this.component.getBase();
    }
    
    public MOMLComponent getComponent() {
	return this.component;
    }

    public ObjectApiInfo getComponentObjectApiInfo() {
	return this.component.getObjectApiInfo();
    }
    
    public String getDefaultName() {
	return this.defaultName;
    }

}
