/*
 * Maintains holiday calendar entries through the repository, with single-entry writes, paged or
 * full reads and a bulk replace. The bulk replace clears the table and saves the given list in one
 * transaction that rolls back on any exception. findByNextTime loads every entry and picks, in
 * memory, the one whose start time is nearest after the current clock.
 */
package com.evravex.ipfcst.console.service;

import com.evravex.ipfcst.common.core.exception.BusinessException;
import com.evravex.ipfcst.common.data.entity.HolidayCalendar;
import com.evravex.ipfcst.common.data.repository.HolidayCalendarRepository;
import com.evravex.ipfcst.common.data.service.BaseService;

import java.util.List;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;
import org.springframework.beans.factory.annotation.Autowired;
import org.springframework.data.domain.Example;
import org.springframework.data.domain.ExampleMatcher;
import org.springframework.data.domain.Page;
import org.springframework.data.domain.PageRequest;
import org.springframework.data.domain.Pageable;
import org.springframework.stereotype.Service;
import org.springframework.transaction.annotation.Propagation;
import org.springframework.transaction.annotation.Transactional;

/**
 * 节假日日历维护Service
 */
@Service
public class HolidayCalendarService extends BaseService {

    private static final Logger log = LoggerFactory.getLogger(HolidayCalendarService.class);

    private final HolidayCalendarRepository holidayCalendarRepository;

    @Autowired
    public HolidayCalendarService(HolidayCalendarRepository holidayCalendarRepository) {
        this.holidayCalendarRepository = holidayCalendarRepository;
    }


    /**
     * 保存
     */
    public void save(HolidayCalendar holidayCalendar) throws BusinessException {

        holidayCalendarRepository.save(holidayCalendar);

    }

    /**
     * 根据id删除实体
     */
    @Transactional(rollbackFor = Exception.class, propagation = Propagation.SUPPORTS)
    public void delete(Integer id) throws BusinessException {
        holidayCalendarRepository.deleteById(id);
    }

    /**
     * 修改数据
     */
    @Transactional(rollbackFor = Exception.class, propagation = Propagation.SUPPORTS)
    public void update(HolidayCalendar holidayCalendar) throws BusinessException {

        // An entry without an id is rejected with BusinessException before anything is saved.
        if (holidayCalendar.getId() == null) {
            throw new BusinessException("日历编号不能为空");
        }

        holidayCalendarRepository.save(holidayCalendar);

    }

    /**
     * 分页查询数据
     */
    @Transactional(rollbackFor = Exception.class, propagation = Propagation.SUPPORTS, readOnly = true)
    public Page<HolidayCalendar> get(HolidayCalendar holidayCalendar, Integer page, Integer size) {
        // Non-null fields of the probe entity become filters. id is matched with contains, and the
        // other fields use the default exact match.
        ExampleMatcher matcher = ExampleMatcher.matching()
                .withMatcher("id", ExampleMatcher.GenericPropertyMatchers.contains());
        Example<HolidayCalendar> example = Example.of(holidayCalendar, matcher);
        // Callers pass a one-based page, which is converted to Spring's zero-based index, so page
        // 1 asks for index 0. A page below 1 gives a negative index, which PageRequest rejects.
        Pageable pageable = PageRequest.of(page - 1, size);
        return holidayCalendarRepository.findAll(example, pageable);
    }

    /**
     * 查询所有数据
     */
    @Transactional(rollbackFor = Exception.class, propagation = Propagation.SUPPORTS, readOnly = true)
    public List<HolidayCalendar> getAll() {
        return holidayCalendarRepository.findAll();
    }


    /**
     * 每日更新节假日历信息
     */
    @Transactional(propagation = Propagation.REQUIRED, rollbackFor = Exception.class)
    public void saveCloud(List<HolidayCalendar> beans) {
        // The delete and the save share one transaction that rolls back on any exception, so a
        // failure during the save leaves the previous calendar in place.
        holidayCalendarRepository.deleteAll();
        holidayCalendarRepository.saveAll(beans);
    }

    /**
     * 查询最近一条未开始的节假日信息
     */
    public HolidayCalendar findByNextTime() {
        List<HolidayCalendar> holidayCalendarList = holidayCalendarRepository.findAll();
        // The result starts as a new calendar with start time 0. If no entry starts after now,
        // that object is returned rather than null.
        HolidayCalendar holidayCalendar1 = new HolidayCalendar();
        holidayCalendar1.setStartTime(0L);
        if (holidayCalendarList.size() > 0) {
            Long time = System.currentTimeMillis();
            Long difference;
            for (HolidayCalendar holidayCalendar : holidayCalendarList) {
                // getStartTime is unboxed here, so an entry with a null start time throws.
                difference = holidayCalendar.getStartTime() - time;
                if (holidayCalendar.getStartTime() > time) {
                    // The first future entry met becomes the initial pick. It is then compared
                    // with itself below, which changes nothing.
                    if (holidayCalendar1.getStartTime() == 0) {
                        holidayCalendar1 = holidayCalendar;
                    }
                    // 与当前已选中记录距今的时间差比较，取最近的一条
                    if (difference > 0 && difference < holidayCalendar1.getStartTime() - time) {
                        holidayCalendar1 = holidayCalendar;
                    }
                }
            }
        }
        return holidayCalendar1;
    }

}
