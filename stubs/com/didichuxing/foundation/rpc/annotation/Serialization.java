// Stand-in for the maker's foundation rpc annotation: the serializer of a service method's body.
package com.didichuxing.foundation.rpc.annotation;

import com.didichuxing.foundation.codec.AbstractSerializer;

import java.lang.annotation.ElementType;
import java.lang.annotation.Retention;
import java.lang.annotation.RetentionPolicy;
import java.lang.annotation.Target;

@Retention(RetentionPolicy.RUNTIME)
@Target({ElementType.METHOD, ElementType.TYPE})
public @interface Serialization {

    Class<? extends AbstractSerializer> value();
}
