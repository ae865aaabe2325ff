// Stand-in for GrowingIO's com.growingio.android.sdk.instrumentation.Instrumented (analytics, not served): a marker
// its build step put on the methods it rewrote.
package com.growingio.android.sdk.instrumentation;

import java.lang.annotation.ElementType;
import java.lang.annotation.Retention;
import java.lang.annotation.RetentionPolicy;
import java.lang.annotation.Target;

@Target(ElementType.METHOD)
@Retention(RetentionPolicy.CLASS)
public @interface Instrumented {
}
