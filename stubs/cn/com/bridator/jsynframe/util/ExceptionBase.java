/*
 * 替身（stand-in）：批处理框架 cn.com.bridator.jsynframe 不在公开仓库中提供，
 * 此处只为让本项目的批处理步骤能够编译和运行，不是该框架本身。
 */
package cn.com.bridator.jsynframe.util;

/**
 * 批处理框架异常（替身）
 */
public class ExceptionBase extends Exception {

	private static final long serialVersionUID = 1L;
}
