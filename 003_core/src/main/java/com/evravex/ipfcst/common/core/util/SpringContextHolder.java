/*
 * Keeps the ApplicationContext that Spring hands this component in a static field, so static
 * methods can look up beans from code the container does not manage.
 */
package com.evravex.ipfcst.common.core.util;

import org.springframework.beans.BeansException;
import org.springframework.context.ApplicationContext;
import org.springframework.context.ApplicationContextAware;
import org.springframework.stereotype.Component;

/**
 * 持有 Spring 容器，供非容器管理的对象取 bean
 */
@Component
public class SpringContextHolder implements ApplicationContextAware {

    /**
     * Null until Spring calls setApplicationContext; any getBean before then throws
     * NullPointerException.
     */
    private static ApplicationContext applicationContext;

    @Override
    public void setApplicationContext(ApplicationContext context) throws BeansException {
        applicationContext = context;
    }

    public static ApplicationContext getApplicationContext() {
        return applicationContext;
    }

    public static <T> T getBean(Class<T> clazz) {
        return applicationContext.getBean(clazz);
    }

    @SuppressWarnings("unchecked")
    public static <T> T getBean(String name) {
        // The cast is checked only where the caller assigns the result, so a wrong type fails
        // there with ClassCastException.
        return (T) applicationContext.getBean(name);
    }
}
