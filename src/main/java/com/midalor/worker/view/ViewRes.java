/*
 * Marks fields with a view resource ID that stays readable at runtime by reflection; value
 * defaults to 0.
 */
package com.midalor.worker.view;

import java.lang.annotation.ElementType;
import java.lang.annotation.Retention;
import java.lang.annotation.RetentionPolicy;
import java.lang.annotation.Target;

/**
 * 组件资源ID
 */
@Target(ElementType.FIELD)
@Retention(RetentionPolicy.RUNTIME)
public @interface ViewRes {
    int value() default 0;
}
