package com.didi.aam.oil.model.entity;

/**
 * Response of OilApiService.matchRecord; the app reads none of its fields.
 */
public class MatchRecordEntity {
}
