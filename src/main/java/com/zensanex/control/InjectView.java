/*
 * Field annotation kept at runtime, so reflection can read the view id it carries.
 */
package com.zensanex.control;

import java.lang.annotation.ElementType;
import java.lang.annotation.Retention;
import java.lang.annotation.RetentionPolicy;
import java.lang.annotation.Target;

/**
 * <B>说明：</B>标注在需要自动注入的域上。 <br>
 * <br>
 */

@Target(ElementType.FIELD)
@Retention(RetentionPolicy.RUNTIME)
public @interface InjectView {
	/**
	 * When no id is given, it defaults to 0.
	 */
	int id() default 0;
}
