/*
 * Lazily builds one Spring context from every applicationContext*.xml under META-INF/spring on the
 * classpath and returns beans from it by name.
 */
package com.bridator.dataproc.common.util;

import org.springframework.context.ApplicationContext;
import org.springframework.context.support.ClassPathXmlApplicationContext;
import org.springframework.context.support.ResourceBundleMessageSource;

public class SpringUtil {
	
	private static SpringUtil instance;
	private static ApplicationContext ac;
	
	private SpringUtil(){
		// The constructor fills the static ac field, so creating the instance is what loads the
		// context.
		ac = new ClassPathXmlApplicationContext("classpath*:META-INF/spring/applicationContext*.xml");
	}
	
	public static Object getBean(String beanName){
		// Only the first call loads the context; later calls reuse ac.
		if(ac == null){
			instance = getInstance();
		}
		return ac.getBean(beanName);
	}
	
	private static SpringUtil getInstance(){
		if(instance == null){
			instance = new SpringUtil();
		}
		return instance;
	}

	public static void main(String[] args) {
		ResourceBundleMessageSource rb = (ResourceBundleMessageSource)SpringUtil.getBean("messageSource");
		
		System.out.println(rb);
	}

}
