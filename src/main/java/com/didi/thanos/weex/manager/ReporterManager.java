/*
 * Declares an empty public class with no fields or methods.
 */
package com.didi.thanos.weex.manager;

public class ReporterManager {
}
