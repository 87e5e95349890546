/*
 * Wraps an SLF4J logger bound to the class given to the constructor. It turns any message object
 * into text with String.valueOf and emits it only when that level is enabled.
 */
package com.bridator.dataproc.common.util;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

public class LogUtil {
	
	private Logger log = null;
	public LogUtil(Class<?> clazz){
		log = LoggerFactory.getLogger(clazz);
	}
	
	public void debug(Object msg){
		// The level check comes first, so the message's toString is not called for disabled
		// levels; a null message is logged as "null".
		if(log.isDebugEnabled()){
			log.debug(String.valueOf(msg));
		}
	}
	
	public void debug(Object msg, Throwable t){
		if(log.isDebugEnabled()){
			log.debug(String.valueOf(msg), t);
		}
	}
	
	public void info(Object msg){
		if(log.isInfoEnabled()){
			log.info(String.valueOf(msg));
		}
	}
	
	public void info(Object msg, Throwable t){
		if(log.isInfoEnabled()){
			log.info(String.valueOf(msg), t);
		}
	}
	
	public void warn(Object msg){
		if(log.isWarnEnabled()){
			log.warn(String.valueOf(msg));
		}
	}
	
	public void warn(Object msg, Throwable t){
		if(log.isWarnEnabled()){
			log.warn(String.valueOf(msg), t);
		}
	}
	
	public void error(Object msg){
		if(log.isErrorEnabled()){
			log.error(String.valueOf(msg));
		}
	}
	
	public void error(Object msg, Throwable t){
		if(log.isErrorEnabled()){
			log.error(String.valueOf(msg), t);
		}
	}
	
	/**
	 * Demo run: an Integer message at info, a null message at error, and a StringBuffer at debug,
	 * which appears only if debug is enabled.
	 */
	public static void main(String[] args) {
		LogUtil log_current = new LogUtil(LogUtil.class);
		log_current.info(1);
		log_current.error(null);
		log_current.debug(new StringBuffer("sewfa"));
	}

}
