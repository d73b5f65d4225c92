// Stand-in for the maker's foundation rpc annotation: interceptors a service's (or a method's)
// requests pass through, in order, the service's first.
package com.didichuxing.foundation.rpc.annotation;

import com.didichuxing.foundation.rpc.f;

import java.lang.annotation.ElementType;
import java.lang.annotation.Retention;
import java.lang.annotation.RetentionPolicy;
import java.lang.annotation.Target;

@Retention(RetentionPolicy.RUNTIME)
@Target({ElementType.METHOD, ElementType.TYPE})
public @interface Interception {

    Class<? extends f>[] value();
}
