/*
 * Evaluates stored expressions keyed by sequence number. Each DpExprParaval is a literal string, a
 * column read from the data map, or a call text such as name(seq1,seq2) whose arguments are
 * further sequence numbers evaluated recursively. parseHandler replaces null maps,
 * analyticalBySeqNo picks the case by parameter type, and analyticalByParamValue splits the call
 * text. invokeMethod then finds a public method by name on the class named by
 * DataProcConst.DP_EXPR_CLASS_NAME, coerces the arguments with parseParams and invokes it on a new
 * instance.
 */
package com.bridator.dataproc.common.util.expression;

import com.bridator.dataproc.common.constants.CommonConst;
import com.bridator.dataproc.common.constants.DataProcConst;
import com.bridator.dataproc.common.util.StringUtil;
import com.bridator.dataproc.model.DpExprParaval;

import java.lang.reflect.Method;
import java.util.HashMap;
import java.util.Map;

/**
 * 表达式处理.
 */
public class ExpressionHandler {
	
	/**
	 * 入口
	 * @param seqNo - 序列号
	 * @param map - 数据
	 * @param map_paraval - 表达式
	 * @return
	 */
	public static Object parseHandler(String seqNo, Map<String, Object> map, Map<String, DpExprParaval> map_paraval) throws Exception{
		// Null maps are replaced with empty ones, so later lookups return null instead of
		// throwing.
		if(map == null){
			map = new HashMap<String, Object>();
		}
		if(map_paraval == null){
			map_paraval = new HashMap<String, DpExprParaval>();
		}
		return analyticalBySeqNo(seqNo, map, map_paraval);
	}
	
	/**
	 * 根据序列号解析.
	 * 
	 * @param seqNo
	 * @param map
	 * @param map_paraval
	 * @return
	 */
	public static Object analyticalBySeqNo(String seqNo, Map<String, Object> map, Map<String, DpExprParaval> map_paraval) throws Exception{
		Object result = null;
		// An unknown sequence number, or a parameter type matching none of the three branches,
		// yields null.
		DpExprParaval dep_value = map_paraval.get(seqNo);
		if(dep_value != null){
			String paramType = dep_value.getParamType();
			String paramValue = dep_value.getParamValue();
			if(CommonConst.paramType_str.equals(paramType)){//原始字符串
				result = paramValue;
			}else if(CommonConst.paramType_col.equals(paramType)){//字段
				// Reads the data map using paramValue as the key; a missing key gives null.
				result = map.get(paramValue);
			}else if(CommonConst.paramType_expr.equals(paramType)){//表达式
				result = analyticalByParamValue(paramValue, map, map_paraval);
			}
		}
		return result;
	}
	
	/**
	 * 根据参数解析.
	 * @param paramValue
	 * @param map
	 * @return
	 */
	public static Object analyticalByParamValue(String paramValue, Map<String, Object> map, Map<String, DpExprParaval> map_paraval) throws Exception{
		String methodName = null;
		Object[] paramValues = null;
		if(StringUtil.isNotTrimEmpty(paramValue)){
			// Example: for "addition(A, B)", the '(' is at 8 and the last ')' is at 13, giving the
			// method name "addition" and the argument text "A, B". That text splits into the
			// sequence numbers "A" and "B".
			int idx_left = paramValue.indexOf("(");
			int idx_right = paramValue.lastIndexOf(")");
			// A '(' at position 0 or no closing ')' after it leaves methodName null.
			if(idx_left>0 && idx_right>idx_left){
				methodName = paramValue.substring(0, idx_left);
				// For "name()" paramValues stays null, so the method is invoked with no arguments.
				if(idx_right>idx_left+1){
					String str_params = paramValue.substring(idx_left+1, idx_right).trim();
					if(StringUtil.isNotTrimEmpty(str_params)){
						String[] params = str_params.split(",");
						if(params != null){
							paramValues = new Object[params.length];
							for (int i = 0; i < params.length; i++) {
								String seqNo = params[i].trim();
								paramValues[i] = analyticalBySeqNo(seqNo, map, map_paraval);
							}
						}
					}
				}
			}
		}
		//调用方法
		return invokeMethod(methodName, paramValues);
	}
	
	/**
	 * 调用方法.
	 * @param methodName
	 * @param paramValues
	 * @return
	 */
	public static Object invokeMethod(String methodName, Object[] paramValues) throws Exception{
		methodName = methodName.trim();
		Class<?> ownerClass = Class.forName(DataProcConst.DP_EXPR_CLASS_NAME);
		Method method = null;
		// The first public method with a matching name wins, and getMethods returns methods in no
		// particular order, so overloads with the same name are not told apart.
		Method[] methods = ownerClass.getMethods();
		for(int i=0 ; i<methods.length ; i++){
			if(methods[i].getName().equals(methodName)){
				Class<?>[] argsClass = methods[i].getParameterTypes();
				// Looks the method up again by its exact parameter types; these same types drive
				// the argument coercion.
				method = ownerClass.getMethod(methodName, argsClass);
				paramValues = parseParams(argsClass, paramValues);
				break;
			}
		}
		// Each evaluation creates a fresh instance through the no-argument constructor.
		return method.invoke(ownerClass.newInstance(), paramValues);
	}
	
	/**
	 * 匹配变量类型.
	 * 
	 * @param argsClass
	 * @param paramValues
	 * @return
	 */
	public static Object[] parseParams(Class<?>[] argsClass, Object[] paramValues){
		//变量类型匹配
		for(int j=0 ; j< argsClass.length ; j++){
			// Each argument is converted through its toString to the declared type; for example,
			// "12.5" for a double parameter becomes 12.5. Null values and types outside this list
			// pass through unchanged. paramValues needs at least as many entries as the method has
			// parameters.
			Class<?> className = argsClass[j];
			Object value = paramValues[j];
			if(value == null) continue;
			
			if(StringBuffer.class.equals(className)){
				paramValues[j] = new StringBuffer(value.toString());
			}else if(String.class.equals(className)){
				paramValues[j] = value.toString();
			}else if(Double.class.equals(className) || Double.TYPE.equals(className)){
				paramValues[j] = Double.parseDouble(value.toString());
			}else if(Float.class.equals(className) || Float.TYPE.equals(className)){
				paramValues[j] = Float.parseFloat(value.toString());
			}else if(Long.class.equals(className) || Long.TYPE.equals(className)){
				paramValues[j] = Long.parseLong(value.toString());
			}else if(Integer.class.equals(className) || Integer.TYPE.equals(className)){
				paramValues[j] = Integer.parseInt(value.toString());
			}else if(Short.class.equals(className) || Short.TYPE.equals(className)){
				paramValues[j] = Short.parseShort(value.toString());
			}else if(Character.class.equals(className) || Character.TYPE.equals(className)){
				// A char parameter takes only the first character of the text.
				paramValues[j] = value.toString().toCharArray()[0];
			}else if(Byte.class.equals(className) || Byte.TYPE.equals(className)){
				paramValues[j] = Byte.parseByte(value.toString());
			}
		}

		return paramValues;
	}
}
