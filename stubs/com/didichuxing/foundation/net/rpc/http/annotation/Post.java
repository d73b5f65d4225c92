// Stand-in for the maker's foundation HTTP rpc annotation: the service method sends a POST to the
// service's base URL plus this path; with no content type, the serializer decides (form or JSON).
package com.didichuxing.foundation.net.rpc.http.annotation;

import java.lang.annotation.ElementType;
import java.lang.annotation.Retention;
import java.lang.annotation.RetentionPolicy;
import java.lang.annotation.Target;

@Retention(RetentionPolicy.RUNTIME)
@Target(ElementType.METHOD)
public @interface Post {

    String value() default "";

    String contentType() default "";
}
