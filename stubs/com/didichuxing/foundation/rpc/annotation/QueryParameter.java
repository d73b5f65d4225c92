// Stand-in for the maker's foundation rpc annotation: a parameter sent in the URL's query under
// the given name; an empty name sends the value's own fields (a Map's entries, a bean's fields).
package com.didichuxing.foundation.rpc.annotation;

import java.lang.annotation.ElementType;
import java.lang.annotation.Retention;
import java.lang.annotation.RetentionPolicy;
import java.lang.annotation.Target;

@Retention(RetentionPolicy.RUNTIME)
@Target(ElementType.PARAMETER)
public @interface QueryParameter {

    String value();
}
