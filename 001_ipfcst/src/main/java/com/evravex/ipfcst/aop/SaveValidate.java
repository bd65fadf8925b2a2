/*
 * Marker annotation that makes ControllerAspect check the station status before the annotated
 * method runs; desc only feeds that aspect's log.
 */
package com.evravex.ipfcst.aop;

import java.lang.annotation.Documented;
import java.lang.annotation.ElementType;
import java.lang.annotation.Inherited;
import java.lang.annotation.Retention;
import java.lang.annotation.RetentionPolicy;
import java.lang.annotation.Target;

/**
 * @Description：注解：只允许为类、接口和方法添加注解
 */
@Inherited
@Target({ElementType.TYPE, ElementType.METHOD})
@Retention(RetentionPolicy.RUNTIME)
@Documented
public @interface SaveValidate {
    String desc() default "";
}
