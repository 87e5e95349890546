/*
 * Shared constants for the data processing code: punctuation strings, a multi-character separator,
 * parameter type codes and the yes/no flag values. YES, NO and the error-text cap are read when
 * the class is first loaded.
 */
package com.bridator.dataproc.common.constants;

import com.bridator.dataproc.common.util.CommonUtil;
import com.bridator.dataproc.common.util.PropertiesUtil;

import java.io.Serializable;

/**
 * 公用常量类
 */
public class CommonConst implements Serializable {

	private static final long serialVersionUID = -3386933585964314347L;
	/**
	 * Resolved once through CommonUtil.getMaxErrmsgLength, so loading this class also initializes
	 * CommonUtil and needs the Spring context to be set already.
	 */
	public static final int max_errmsg_length = CommonUtil.getMaxErrmsgLength();//回写最大长度
	public static final String YES = PropertiesUtil.getPropertiesValue("YES");//是
	public static final String NO = PropertiesUtil.getPropertiesValue("NO");//否
	
	public static final String WHITE_SPACE = " ";//空格
	public static final String DASH = "-";//减号
	public static final String UNDERLINE = "_";//下划线
	public static final String STOKE = "|";//竖线
	public static final String COMMA = ",";//逗号
	public static final String SEMICOLON = ";";//分号
	public static final String SLASH = "/";//正斜杠
	public static final String BACKSLASH = "\\";//反斜杠
	public static final String DEFAULT_LINE_END = "\r\n";//默认行尾标志

	public static final String SEPERATOR = "@!$";
	/**
	 * The same separator with every character backslash-escaped, for APIs that take a regular
	 * expression.
	 */
	public static final String UNSEPERATOR = "\\@\\!\\$";
	//左右括号
	public static final String parenth_left = "(";
	public static final String parenth_right = ")";

	public static String paramType_str = "1";//字符串
	public static String paramType_col = "2";//字段
	public static String paramType_expr = "3";//嵌套表达式
	
	public static final String applicationContext = "org.springframework.web.context.WebApplicationContext.ROOT";//spring上下文模型
}
