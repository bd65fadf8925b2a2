/*
 * Adds no queries; alarm rows are reached only through BaseRepository.
 */
package com.evravex.ipfcst.common.data.repository;

import com.evravex.ipfcst.common.data.entity.SysAlarm;

public interface SysAlarmRepository extends BaseRepository<SysAlarm, Integer> {

}
