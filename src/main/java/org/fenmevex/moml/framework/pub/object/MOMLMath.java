/*
 * Gives scripts under the name "math" arithmetic, rounding, trigonometry, logarithm and random
 * helpers. Each Object argument goes through toNumber first, so strings, boxed numbers and null
 * all become doubles before the java.lang.Math call. The degree variants convert with toRadian or
 * toDegree and pass results through roundDecimal, which snaps values lying at or just under a
 * number with at most two decimals. getObjectApiInfo registers the script names and their argument
 * counts once and caches the table.
 */
package org.fenmevex.moml.framework.pub.object;

import org.fenmevex.moml.core.framework.BaseObject;
import org.fenmevex.moml.framework.pub.core.MOMLContext;
import org.fenmevex.moml.framework.pub.objectapi.ObjectApiInfo;
import org.fenmevex.moml.framework.util.MOMLMisc;

public class MOMLMath extends BaseObject
{
	public final static String CLASS_NAME="org.fenmevex.moml.framework.pub.object.MOMLMath";
	
	public static ObjectApiInfo objApiInfo = null;
	
	
	
	public MOMLMath(MOMLContext context)
	{
		super(context);
	}
	
	public static ObjectApiInfo getObjectApiInfo(){
		
		if (objApiInfo == null){
			objApiInfo = ObjectApiInfo.createObjectApiInfo("math", "1.1.2", "1.0.6", "", MOMLMath.class.getSuperclass());
			
			objApiInfo.registerMethod("abs", null, 1, "1.1.2", "1.1.2", "");
			objApiInfo.registerMethod("num", null, 1, "1.0.6", "1.0.6", "");
			objApiInfo.registerMethod("floor", null, 1, "1.1.2", "1.1.2", "");
			objApiInfo.registerMethod("ceil", null, 1, "1.1.2", "1.1.2", "");
			objApiInfo.registerMethod("nearInt", null, 1, "1.1.2", "1.1.2", "");
			objApiInfo.registerMethod("add", null, 2, "1.0.6", "1.0.6", "");
			objApiInfo.registerMethod("sub", null, 2, "1.0.6", "1.0.6", "");
			objApiInfo.registerMethod("mul", null, 2, "1.0.6", "1.0.6", "");
			objApiInfo.registerMethod("div", null, 2, "1.0.6", "1.0.6", "");
			objApiInfo.registerMethod("rem", null, 2, "1.0.6", "1.0.6", "");
			objApiInfo.registerMethod("mod", null, 2, "1.0.6", "1.0.6", "");
			objApiInfo.registerMethod("sin", null, 1, "1.1.2", "1.1.2", "");
			objApiInfo.registerMethod("cos", null, 1, "1.1.2", "1.1.2", "");
			objApiInfo.registerMethod("tan", null, 1, "1.1.2", "1.1.2", "");
			objApiInfo.registerMethod("asin", null, 1, "1.1.2", "1.1.2", "");
			objApiInfo.registerMethod("acos", null, 1, "1.1.2", "1.1.2", "");
			objApiInfo.registerMethod("atan", null, 1, "1.1.2", "1.1.2", "");
			objApiInfo.registerMethod("atan2", null, 2, "1.1.2", "1.1.2", "");
			objApiInfo.registerMethod("pi", null, 0, "1.1.2", "1.1.2", "");
			objApiInfo.registerMethod("toRadian", null, 1, "1.1.2", "1.1.2", "");
			objApiInfo.registerMethod("toDegree", null, 1, "1.1.2", "1.1.2", "");
			objApiInfo.registerMethod("sind", null, 1, "1.1.2", "1.1.2", "");
			objApiInfo.registerMethod("cosd", null, 1, "1.1.2", "1.1.2", "");
			objApiInfo.registerMethod("tand", null, 1, "1.1.2", "1.1.2", "");
			objApiInfo.registerMethod("asind", null, 1, "1.1.2", "1.1.2", "");
			objApiInfo.registerMethod("acosd", null, 1, "1.1.2", "1.1.2", "");
			objApiInfo.registerMethod("atand", null, 1, "1.1.2", "1.1.2", "");
			objApiInfo.registerMethod("atan2d", null, 2, "1.1.2", "1.1.2", "");
			objApiInfo.registerMethod("rand", null, 1, "1.1.2", "1.1.2", "");
			objApiInfo.registerMethod("min", null, 2, "1.1.2", "1.1.2", "");
			objApiInfo.registerMethod("max", null, 2, "1.1.2", "1.1.2", "");
			objApiInfo.registerMethod("pow", null, 2, "1.1.2", "1.1.2", "");
			objApiInfo.registerMethod("sqrt", null, 1, "1.1.2", "1.1.2", "");
			objApiInfo.registerMethod("log", null, 1, "1.1.2", "1.1.2", "");
			objApiInfo.registerMethod("log10", null, 1, "1.1.2", "1.1.2", "");
			
		}
		return objApiInfo;
	}
	
	@Override
	public String getDefaultName() {
		return "math";
	}
	
	/**
	 * null counts as 0.0 and Double, Float and Integer are unboxed directly; strings go through
	 * MOMLMisc.parseDoubleLenient, and any other type, such as Long, goes through it via toString.
	 */
	private static double toNumber(Object obj)
	{
		if( obj == null )
			return 0.0;
		else if( obj instanceof String )
			return MOMLMisc.parseDoubleLenient((String)obj);
		else if( obj instanceof Double )
			return (Double)obj;
		else if( obj instanceof Float )
			return (Float)obj;
		else if( obj instanceof Integer )
			return (Integer)obj;
		else
			return MOMLMisc.parseDoubleLenient(obj.toString());
	}
	
	public double neg(Object arg1)
	{
		return -toNumber(arg1);
	}
	
	public double num(Object arg1)
	{
		return toNumber(arg1);
	}
	
	public double abs(Object arg1)
	{
		return Math.abs(toNumber(arg1));
	}
	
	public double floor(Object arg1)
	{
		return Math.floor(toNumber(arg1));
	}
	
	public double ceil(Object arg1)
	{
		return Math.ceil(toNumber(arg1));
	}
	
	public int nearInt(Object arg1)
	{
		// Math.round rounds halves upward, so 2.5 gives 3 and -2.5 gives -2, and the long result
		// is then cast to int.
		return (int)Math.round(toNumber(arg1));
	}
	
	public double add(Object arg1, Object arg2)
	{
		return toNumber(arg1) + toNumber(arg2);
	}
	
	public double sub(Object arg1, Object arg2)
	{
		return toNumber(arg1) - toNumber(arg2);
	}
	
	public double mul(Object arg1, Object arg2)
	{
		return toNumber(arg1) * toNumber(arg2);
	}
	
	public double div(Object arg1, Object arg2)
	{
		// Plain double division, so dividing by zero yields Infinity or NaN instead of throwing.
		return toNumber(arg1) / toNumber(arg2);
	}
	
	public double rem(Object arg1, Object arg2)
	{
		// rem and mod give the same result; both names are registered for scripts.
		return mod(arg1, arg2);
	}
	
	public double mod(Object arg1, Object arg2)
	{
		// Java's % keeps the sign of the dividend: mod(-7, 3) is -1 and mod(7, -3) is 1.
		return toNumber(arg1) % toNumber(arg2);
	}
	
	public double sin(Object arg1)
	{
		return Math.sin(toNumber(arg1));
	}
	
	public double cos(Object arg1)
	{
		return Math.cos(toNumber(arg1));
	}
	
	public double tan(Object arg1)
	{
		return Math.tan(toNumber(arg1));
	}
	
	public double asin(Object arg1)
	{
		return Math.asin(toNumber(arg1));
	}
	
	public double acos(Object arg1)
	{
		return Math.acos(toNumber(arg1));
	}
	
	public double atan(Object arg1)
	{
		return Math.atan(toNumber(arg1));
	}
	
	public double atan2(Object arg1, Object arg2)
	{
		return Math.atan2(toNumber(arg1), toNumber(arg2));
	}
	
	public double pi()
	{
		return Math.PI;
	}
	
	public double toRadian(Object arg1)
	{
		// No rounding here, unlike toDegree, so sind, cosd and tand work on the raw radian value.
		return toNumber(arg1) * (Math.PI / 180.0);
	}
	
	public double toDegree(Object arg1)
	{
		return (roundDecimal(toNumber(arg1) * (180.0 / Math.PI)));
	}
	
	// Snaps the value to its 1e-6 truncation when that truncation has at most two decimals
	private static double roundDecimal(double degree){
		// Adds 1e-10 and then truncates to millionths. For sin of 30 degrees, 0.49999999999999994
		// becomes 500000, a multiple of 10000, so 0.5 is returned. 0.7071067811865476 gives
		// 707106, which is not a multiple, so the input is returned unchanged. Truncation goes
		// toward zero, so -0.5 gives -499999 and stays as is. Values above about 2147.48 hit the
		// int limit, which is not a multiple of 10000, so they come back unchanged.
		int temp = (int)((degree + 0.0000000001) * 1000000);
		if (temp == temp/10000*10000){
			degree = (double) temp / 1000000;
		}
		return degree;
	}
	
	public double sind(Object arg1)
	{
		// sind(30) runs 30 to 0.5235987755982988 rad, then to 0.49999999999999994, then snaps to
		// 0.5.
		return roundDecimal(Math.sin(toRadian(arg1)));
	}
	
	public double cosd(Object arg1)
	{
		return roundDecimal(Math.cos(toRadian(arg1)));
	}
	
	public double tand(Object arg1)
	{
		return roundDecimal(Math.tan(toRadian(arg1)));
	}
	
	public double asind(Object arg1)
	{
		// toDegree already rounds once, and the outer roundDecimal leaves a snapped value as it
		// is, so asind(1) gives 90.0.
		return roundDecimal(toDegree(Math.asin(toNumber(arg1))));
	}
	
	public double acosd(Object arg1)
	{
		return roundDecimal(toDegree(Math.acos(toNumber(arg1))));
	}
	
	public double atand(Object arg1)
	{
		return roundDecimal(toDegree(Math.atan(toNumber(arg1))));
	}
	
	public double atan2d(Object arg1, Object arg2)
	{
		return roundDecimal(toDegree(Math.atan2(toNumber(arg1), toNumber(arg2))));
	}
	
	public long rand(long range)
	{
		// Truncates a value in [0, range): rand(6) gives 0 to 5, and rand(0) gives 0.
		return (long)(Math.random() * range);
	}
	
	public double min(Object arg1, Object arg2)
	{
		return Math.min(toNumber(arg1), toNumber(arg2));
	}
	
	public double max(Object arg1, Object arg2)
	{
		return Math.max(toNumber(arg1), toNumber(arg2));
	}
	
	public double pow(Object arg1, Object arg2)
	{
		return Math.pow(toNumber(arg1), toNumber(arg2));
	}
	
	public double sqrt(Object arg1)
	{
		return Math.sqrt(toNumber(arg1));
	}
	
	public double log(Object arg1)
	{
		// Natural logarithm: 0 gives -Infinity and negative input gives NaN.
		return Math.log(toNumber(arg1));
	}
	
	public double log10(Object arg1)
	{
		return Math.log10(toNumber(arg1));
	}
}
