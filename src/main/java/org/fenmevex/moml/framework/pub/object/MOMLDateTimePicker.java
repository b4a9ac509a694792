/*
 * Exposes a script-level "datetimePicker" object whose two calls set fields on a date-time picker
 * view. Each call finds the view by id within the caller's context, casts it to
 * MOMLUIDateTimePicker and pushes its arguments into it in a fixed order.
 */
package org.fenmevex.moml.framework.pub.object;

import org.fenmevex.moml.core.framework.BaseObject;
import org.fenmevex.moml.core.framework.MOMLUIManager;
import org.fenmevex.moml.framework.pub.core.CallContext;
import org.fenmevex.moml.framework.pub.core.MOMLContext;
import org.fenmevex.moml.framework.pub.objectapi.ObjectApiInfo;
import org.fenmevex.moml.framework.pub.ui.MOMLUIDateTimePicker;

public class MOMLDateTimePicker extends BaseObject {

    public static final String CLASS_NAME = "org.fenmevex.moml.framework.pub.object.MOMLDateTimePicker";
    public static final String OBJ_NAME = "datetimePicker";

    public static ObjectApiInfo objApiInfo;

    public MOMLDateTimePicker(MOMLContext momlContext) {
        super(momlContext);
    }

    @Override
    public String getDefaultName() {
        return OBJ_NAME;
    }

    public static ObjectApiInfo getObjectApiInfo() {
        // Built on the first call and cached in the static field for later calls.
        if (objApiInfo == null) {
            objApiInfo = ObjectApiInfo.createObjectApiInfo(OBJ_NAME, "1.1.0.dev", "1.1.0", "", MOMLDateTimePicker.class.getSuperclass());

            // The count 4 matches the values after the CallContext parameter: the id plus three
            // date or time values.
            objApiInfo.registerMethod("setDate", null, true, 4, "1.1.0.dev", "1.1.0", "");
            objApiInfo.registerMethod("setTime", null, true, 4, "1.1.0.dev", "1.1.0", "");
        }
        return objApiInfo;
    }

    public void setDate(CallContext callContext, String id, int year, int month, int day) {
        getMomlContext().getUIManager();
        // If the view found under this id is not a MOMLUIDateTimePicker, the cast throws
        // ClassCastException.
        MOMLUIDateTimePicker dateTimePicker = (MOMLUIDateTimePicker) MOMLUIManager.findViewInContext(callContext, id, false);
        // Year, month and day are passed as given, with no range check here.
        dateTimePicker.setYear(year);
        dateTimePicker.setMonth(month);
        dateTimePicker.setDay(day);
    }

    public void setTime(CallContext callContext, String id, String ampm, int hour, int min) {
        getMomlContext().getUIManager();
        MOMLUIDateTimePicker dateTimePicker = (MOMLUIDateTimePicker) MOMLUIManager.findViewInContext(callContext, id, false);
        // The am/pm string, hour and minute are likewise passed through unchanged.
        dateTimePicker.setAmPm(ampm);
        dateTimePicker.setHour(hour);
        dateTimePicker.setMinute(min);
    }
}
