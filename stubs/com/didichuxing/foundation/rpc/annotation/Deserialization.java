// Stand-in for the maker's foundation rpc annotation: the deserializer of a service method's reply,
// made with the callback's result type.
package com.didichuxing.foundation.rpc.annotation;

import com.didichuxing.foundation.codec.AbstractDeserializer;

import java.lang.annotation.ElementType;
import java.lang.annotation.Retention;
import java.lang.annotation.RetentionPolicy;
import java.lang.annotation.Target;

@Retention(RetentionPolicy.RUNTIME)
@Target({ElementType.METHOD, ElementType.TYPE})
public @interface Deserialization {

    Class<? extends AbstractDeserializer> value();
}
