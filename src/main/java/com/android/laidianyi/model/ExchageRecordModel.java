package com.android.laidianyi.model;

/**
 * A points exchange record (key pointExchageList); no screen reads its fields.
 */
public class ExchageRecordModel {
}
