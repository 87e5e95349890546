/*
 * Spring creates this bean and calls setApplicationContext, which stores the context in a static
 * field so static code such as CommonUtil's initializer can look up beans by name; until that
 * call, getCtx returns null.
 */
package com.bridator.dataproc.common.util;

import org.springframework.beans.BeansException;
import org.springframework.context.ApplicationContext;
import org.springframework.context.ApplicationContextAware;
import org.springframework.stereotype.Service;

@Service("appCtxUtil")
public class AppCtxUtil implements ApplicationContextAware {

	/** 上下文 */
	private static ApplicationContext ctx;

	/**
	 * @return the ctx
	 */
	public static ApplicationContext getCtx() {
		return ctx;
	}

	/**
	 * @param ctx
	 *            the ctx to set
	 */
	public static void setCtx(ApplicationContext ctx) {
		AppCtxUtil.ctx = ctx;
	}

	/* (non-Javadoc)
	 * @see org.springframework.context.ApplicationContextAware#setApplicationContext(org.springframework.context.ApplicationContext)
	 */
	@Override
	public void setApplicationContext(ApplicationContext applicationContext) throws BeansException {
		setCtx(applicationContext);
	}
}
