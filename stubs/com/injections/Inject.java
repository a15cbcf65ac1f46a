/*
 * Stand-in for the outside com.injections library, which no package registry serves: marks a
 * field that Injector fills with the instance of the field's type.
 */
package com.injections;

import java.lang.annotation.ElementType;
import java.lang.annotation.Retention;
import java.lang.annotation.RetentionPolicy;
import java.lang.annotation.Target;

@Retention(RetentionPolicy.RUNTIME)
@Target(ElementType.FIELD)
public @interface Inject {
}
