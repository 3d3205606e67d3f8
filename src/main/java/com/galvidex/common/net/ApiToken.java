/*
 * Class-level annotation kept at runtime, so its key string can be read through reflection.
 */
package com.galvidex.common.net;

import java.lang.annotation.ElementType;
import java.lang.annotation.Retention;
import java.lang.annotation.RetentionPolicy;
import java.lang.annotation.Target;

@Target(ElementType.TYPE)
@Retention(RetentionPolicy.RUNTIME)
public @interface ApiToken {
    String key();
}
