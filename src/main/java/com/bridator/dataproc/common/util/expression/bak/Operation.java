package com.bridator.dataproc.common.util.expression.bak;

import java.util.ArrayList;
import java.util.List;

public class Operation {
	
	/**
	 * Registry of callable names and return types. Names must be five characters for the parser's
	 * offsets, and results of type "String" are escaped.
	 */
	public static List<Method> methodList = new ArrayList<Method>();
	
	static {
		Method method = new Method();
		method.setMethodName("f0001");
		method.setReturnType("String");
		methodList.add(method);
		method = new Method();
		method.setMethodName("f0002");
		method.setReturnType("double");
		methodList.add(method);
		method = new Method();
		method.setMethodName("f0003");
		method.setReturnType("double");
		methodList.add(method);
		method = new Method();
		method.setMethodName("f0004");
		method.setReturnType("String");
		methodList.add(method);
		method = new Method();
		method.setMethodName("f0005");
		method.setReturnType("String");
		methodList.add(method);
		method = new Method();
		method.setMethodName("f0006");
		method.setReturnType("String");
		methodList.add(method);
	}
	
	/**
	 * Returns the first registered name that str starts with, or "".
	 */
	public static String isOperationIndex(String str){
		String retMethod = "";
		Method m = null;
		for(int i=0; i< methodList.size(); i++) { 
			m = methodList.get(i);
			if(str.indexOf(m.getMethodName())==0){
				retMethod = m.getMethodName();
				break;
			}
		}
		return retMethod;
	}
	
	//是否包含已配置的运算方法
	public static boolean hasOperation(String str){
		for(int i=0; i< methodList.size(); i++) { 
			Method m = methodList.get(i);
			String retM = ExpressionUtil.getMaxMatch(str, m.getMethodName());
			if(retM.equals(m.getMethodName())){
				return true;
			}
		}
		return false;
	}
	
	/**
	 * 对应配置表
	 * @param methodName
	 * @return
	 */
	public static String getMethodRetype(String methodName){
		// Returns "" when the name is not registered.
		String retType = "";
		Method m = null;
		for(int i=0; i< methodList.size(); i++) { 
			m = methodList.get(i);
			if(methodName.equals(m.getMethodName())){
				retType = m.getReturnType();
				break;
			}
		}
		return retType;
	}

	public String f0001(String metInt){
		// The result contains ")(,", which the placeholders keep from being parsed as syntax.
		return metInt+")(,";
	}
	
	public double f0002(double strDouble1,double strDouble2){
		return strDouble1+strDouble2;
	}
	
	public double f0003(int strDouble2,double strDouble3,double strDouble4){
		return strDouble2*strDouble3*strDouble4;
	}
	
	public String f0004(String metInt,String metString){
		String retVal = null;
		// Null or "null" in any case counts as absent. When both are absent the result is null.
		if(metInt != null && !"null".equals(metInt.toLowerCase())){
			retVal = metInt;
		}
		if(metString != null && !"null".equals(metString.toLowerCase())){
			if(retVal==null)
				retVal = metString;
			else retVal += metString;
		}
		return retVal;
	}
	
	public String f0005(String metInt,double metString1,double metString2){
		if(metString1>10){
			// The number is appended as text, so ("a", 5, 3) gives "a15.0".
			return metInt+2*metString2;
		} else {
			return metInt+3*metString1;
		}
	}
	
	public String f0006(String metInt,String metString2){
		// Throws when metInt has fewer than two characters.
		return metInt.substring(0,2)+metString2;
	}
}
