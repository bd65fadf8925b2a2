/*
 * Spring Data repository for CustomReportForm rows keyed by Integer. Equals is the default
 * comparison, so both finders match the same property path the same way and return the same rows.
 */
package com.evravex.ipfcst.repository;

import com.evravex.ipfcst.common.data.entity.CustomReportForm;
import com.evravex.ipfcst.common.data.repository.BaseRepository;

import java.util.List;

public interface CustomReportFormRepository extends BaseRepository<CustomReportForm, Integer> {

    List<CustomReportForm> findByTimingRealTime(String realTime);

    List<CustomReportForm> findByTimingRealTimeEquals(String realTime);
}
