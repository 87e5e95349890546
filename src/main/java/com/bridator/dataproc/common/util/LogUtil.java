package com.bridator.dataproc.common.util;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

/**
 * Wraps an SLF4J logger. Every message goes through String.valueOf, so a null message is logged as
 * "null".
 */
public class LogUtil {
	
	private Logger log = null;
	public LogUtil(Class<?> clazz){
		log = LoggerFactory.getLogger(clazz);
	}
	
	public void debug(Object arg0){
		// The level check comes first, so toString is skipped on the message when the level is
		// off.
		if(log.isDebugEnabled()){
			log.debug(String.valueOf(arg0));
		}
	}
	
	public void debug(Object arg0, Throwable arg1){
		if(log.isDebugEnabled()){
			log.debug(String.valueOf(arg0), arg1);
		}
	}
	
	public void info(Object arg0){
		if(log.isInfoEnabled()){
			log.info(String.valueOf(arg0));
		}
	}
	
	public void info(Object arg0, Throwable arg1){
		if(log.isInfoEnabled()){
			log.info(String.valueOf(arg0), arg1);
		}
	}
	
	public void warn(Object arg0){
		if(log.isWarnEnabled()){
			log.warn(String.valueOf(arg0));
		}
	}
	
	public void warn(Object arg0, Throwable arg1){
		if(log.isWarnEnabled()){
			log.warn(String.valueOf(arg0), arg1);
		}
	}
	
	public void error(Object arg0){
		if(log.isErrorEnabled()){
			log.error(String.valueOf(arg0));
		}
	}
	
	public void error(Object arg0, Throwable arg1){
		if(log.isErrorEnabled()){
			log.error(String.valueOf(arg0), arg1);
		}
	}
	
	/**
	 * Manual check that an Integer, a null and a StringBuffer can each be logged.
	 */
	public static void main(String[] args) {
		LogUtil log_current = new LogUtil(LogUtil.class);
		log_current.info(1);
		log_current.error(null);
		log_current.debug(new StringBuffer("sewfa"));
	}

}
