// Stand-in for the maker's foundation SPI annotation: marks a class that the service loader
// (com.didichuxing.foundation.b.a_2) may hand out as a provider of an interface it implements.
package com.didichuxing.foundation.spi.annotation;

import java.lang.annotation.ElementType;
import java.lang.annotation.Retention;
import java.lang.annotation.RetentionPolicy;
import java.lang.annotation.Target;

@Retention(RetentionPolicy.RUNTIME)
@Target(ElementType.TYPE)
public @interface ServiceProvider {
}
