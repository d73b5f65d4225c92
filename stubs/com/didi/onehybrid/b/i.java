// Stand-in for OneHybrid's @JsExport under its scrambled name (a = the exported method name).
package com.didi.onehybrid.b;

import java.lang.annotation.ElementType;
import java.lang.annotation.Retention;
import java.lang.annotation.RetentionPolicy;
import java.lang.annotation.Target;

@Retention(RetentionPolicy.RUNTIME)
@Target(ElementType.METHOD)
public @interface i {

    String a();
}
