/*
 * Helpers for the evaluator: a longest-common-substring search that Operation.hasOperation uses to
 * test whether a call name occurs in a text, and conversion of text arguments to the parameter
 * types of a named Operation method.
 */
package com.bridator.dataproc.common.util.expression.bak;

public class ExpressionUtil {
	
   /**
    * Brute force: from every pair of equal characters the match is extended while both strings
    * agree; among equal lengths the first found is kept, and no common character gives an empty
    * string.
    */
   public static String getMaxMatch(String str1, String str2) {// str1是原串，str2是子串
		StringBuffer tmp = new StringBuffer();
		String maxString = "";// 最长匹配子串
		int max = 0;// 保存最长匹配字符的长度
		int len = 0;
		char[] chars1 = str1.toCharArray();
		char[] chars2 = str2.toCharArray();
		int x = 0, y = 0;// x是str1的索引,y是str2的索引
		// A start closer than max to the end cannot beat the best so far, so the bounds shrink as
		// max grows.
		for (x = 0; x < chars1.length - max; x++) {
			for (y = 0; y < chars2.length - max; y++) {
				if (chars1[x] == chars2[y]) {
					// 开始匹配
					len = 1;// 存放匹配的长度
					tmp = new StringBuffer();
					tmp.append(chars1[x]);
					while ((x + len) < chars1.length && (y + len) < chars2.length && chars1[x + len] == chars2[y + len]) {
						tmp.append(chars1[x + len]);
						len++;
					}
					if (len > max) {
						max = len;
						maxString = tmp.toString();
					}
				}
			}
		}
		return maxString;
	}
   
   /**
    * Uses the first public Operation method with the name: Double or double parameters via
    * parseDouble, Integer or int via parseInt, others left as text; for f0003 with 1, 6.0, 5 this
    * gives Integer 1, Double 6.0, Double 5.0, and with no such method every slot stays null.
    */
   public static Object[] parseParams(String methodName, String []params){
	   Object []paramValues = new Object[params.length];
	   
	   java.lang.reflect.Method[] methods = Operation.class.getMethods();
	   
	   for(int i=0; i<methods.length; i++) { 
		   if(methods[i].getName().equals(methodName)) { 
			   Class[] argsClass = methods[i].getParameterTypes();
			   for(int j=0;j<argsClass.length;j++){
				   if(argsClass[j].toString().equals("class java.lang.Double")||argsClass[j].toString().equals("double")){
					   paramValues[j] = Double.parseDouble(params[j]);
				   }else if(argsClass[j].toString().equals("class java.lang.Integer")||argsClass[j].toString().equals("int")){
					   paramValues[j] = Integer.parseInt(params[j]);
				   } else {
					   paramValues[j] = params[j];
				   }
			   }
			   break;
	   	   }
	   }
	   
	   return paramValues;
   }
   
   public static void main(String[] args) {
	   System.out.println(getMaxMatch("f0006(f0001(TEST),END)", "f0001"));
	   System.out.println(Operation.hasOperation("f0006(f0001(TEST),END)"));
   }
    
}
