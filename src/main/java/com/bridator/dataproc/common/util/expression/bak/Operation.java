/*
 * Holds the functions an expression can call and a static table naming them with the return type
 * each reports. The evaluator finds each function reflectively by name, while the table decides
 * which names count as calls. The table's return type also decides whether a result is a String
 * whose brackets and commas get masked. A new function therefore needs both a public method and a
 * table entry with the same name.
 */
package com.bridator.dataproc.common.util.expression.bak;

import java.util.ArrayList;
import java.util.List;

public class Operation {
	
	/**
	 * Shared and mutable; order matters for isOperationIndex, which returns the first match.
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
	 * Returns the first table name the text starts with, or an empty string.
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
		// True as soon as any table name occurs anywhere in the text, found as the longest common
		// substring being the whole name.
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
		// An empty string when the name is not in the table, so the caller's equals check treats
		// the result as not String.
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

	public String f0001(String str){
		// Its result holds every character the evaluator masks.
		return str+")(,";
	}
	
	public double f0002(double left,double right){
		return left+right;
	}
	
	public double f0003(int first,double second,double third){
		return first*second*third;
	}
	
	public String f0004(String first,String second){
		String retVal = null;
		// A null or the text null in any letter case counts as absent; with both absent the result
		// is null.
		if(first != null && !"null".equals(first.toLowerCase())){
			retVal = first;
		}
		if(second != null && !"null".equals(second.toLowerCase())){
			if(retVal==null)
				retVal = second;
			else retVal += second;
		}
		return retVal;
	}
	
	public String f0005(String str,double first,double second){
		// With str a and second 4, first 12 gives a8.0, while first 2 gives a6.0.
		if(first>10){
			return str+2*second;
		} else {
			return str+3*first;
		}
	}
	
	public String f0006(String str,String suffix){
		// Throws when str has fewer than two characters.
		return str.substring(0,2)+suffix;
	}
}
