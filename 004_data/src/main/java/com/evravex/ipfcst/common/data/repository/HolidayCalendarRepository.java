package com.evravex.ipfcst.common.data.repository;

import com.evravex.ipfcst.common.data.entity.HolidayCalendar;

/**
 * 节假日日历 数据访问类
 */
public interface HolidayCalendarRepository extends BaseRepository<HolidayCalendar, Integer> {

}
