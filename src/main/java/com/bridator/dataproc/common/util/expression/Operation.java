package com.bridator.dataproc.common.util.expression;

import com.bridator.dataproc.common.util.AppCtxUtil;
import com.bridator.dataproc.service.ProcCommonService;

/**
 * 表达使用方法.
 */
public class Operation {
	
	/**
	 * Resolved on every construction, so the application context must be up before any instance is
	 * made.
	 */
	private ProcCommonService procCommonService = (ProcCommonService)AppCtxUtil.getCtx().getBean("procCommonService");
	
	/**
	 * 获取字段的值.
	 * @param colName
	 * @return
	 */
	public String getColVal(String colName){
		// Returns the name itself. No lookup happens here.
		return colName;
	}
	
	/**
	 * 获取工作日期.
	 * @return
	 */
	public String getWorkDate(){
		String workDate = procCommonService.queryWorkDate();
		return workDate;
	}
	
	/**
	 * 输入字符串.
	 * @param str
	 * @return
	 */
	public String inputSepeStr(String str){
		return str;
	}
	
	/**
	 * 字符串连接.
	 * @param first
	 * @param second
	 * @return
	 */
	public String linkStr(String first, String second){
		// Null parts are skipped: linkStr(null, "b") is "b", and two nulls give "".
		String result = "";
		if(first!=null){
			result += first;
		}
		if(second!=null){
			result += second;
		}
		return result;
	}
	
	/**
	 * 加法运算.
	 * @param left
	 * @param right
	 * @return
	 */
	public double addition(double left, double right){
		// All arithmetic here is in double.
		return left+right;
	}
	
	/**
	 * 减法运算.
	 * @param left
	 * @param right
	 * @return
	 */
	public double substruction(double left, double right){
		return left-right;
	}
	
	/**
	 * 乘法运算.
	 * @param left
	 * @param right
	 * @return
	 */
	public double multiplication(double left, double right){
		return left*right;
	}
	
	/**
	 * 除法运算.
	 * @param left
	 * @param right
	 * @return
	 */
	public double division(double left, double right){
		// Dividing by zero gives Infinity or NaN, not an exception, e.g. 1/0 is Infinity.
		return left/right;
	}
}
