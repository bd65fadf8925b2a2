/*
 * Fetches one integration record matching type, time and amPm together.
 */
package com.evravex.ipfcst.common.data.repository;

import com.evravex.ipfcst.common.data.entity.integration.IntegrationRecord;

/**
 * IntegrationRecord数据访问类
 */
public interface IntegrationRecordRepository extends BaseRepository<IntegrationRecord, Integer> {

  /**
   * Null when absent; throws IncorrectResultSizeDataAccessException when more than one row
   * matches.
   */
  IntegrationRecord findByTypeAndTimeAndAmPm(String type, Long time, String amPm);
}
