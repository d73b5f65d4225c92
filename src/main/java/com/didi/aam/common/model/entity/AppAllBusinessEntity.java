package com.didi.aam.common.model.entity;

/**
 * Response of ApiService; the app reads none of its fields.
 */
public class AppAllBusinessEntity {
}
