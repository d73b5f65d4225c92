// Stand-in for OneHybrid's @JsExport: a module method callable from pages under this name.
package com.didi.onehybrid.bridge;

import java.lang.annotation.ElementType;
import java.lang.annotation.Retention;
import java.lang.annotation.RetentionPolicy;
import java.lang.annotation.Target;

@Retention(RetentionPolicy.RUNTIME)
@Target(ElementType.METHOD)
public @interface JsExport {

    String name();
}
