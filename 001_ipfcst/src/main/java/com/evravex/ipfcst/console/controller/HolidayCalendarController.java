/*
 * Create, update, delete and listing endpoints under holidayCalendar for HolidayCalendar entries,
 * each delegating to the constructor-injected HolidayCalendarService. Add, update and delete carry
 * the SaveValidate annotation. Every handler's catch block rethrows unchanged, so errors reach the
 * framework as if the try blocks were absent.
 */
package com.evravex.ipfcst.console.controller;

import com.evravex.ipfcst.aop.SaveValidate;
import com.evravex.ipfcst.common.core.web.vo.ResponseVO;
import com.evravex.ipfcst.common.data.entity.HolidayCalendar;
import com.evravex.ipfcst.console.service.HolidayCalendarService;

import java.util.List;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;
import org.springframework.beans.factory.annotation.Autowired;
import org.springframework.data.domain.Page;
import org.springframework.web.bind.annotation.DeleteMapping;
import org.springframework.web.bind.annotation.GetMapping;
import org.springframework.web.bind.annotation.PathVariable;
import org.springframework.web.bind.annotation.PostMapping;
import org.springframework.web.bind.annotation.PutMapping;
import org.springframework.web.bind.annotation.RequestBody;
import org.springframework.web.bind.annotation.RequestMapping;
import org.springframework.web.bind.annotation.RestController;

/**
 * @Description: 节假日信息日历
 */
@RestController
@RequestMapping("holidayCalendar")
public class HolidayCalendarController {

    private static final Logger log = LoggerFactory.getLogger(HolidayCalendarController.class);

    private final HolidayCalendarService holidayCalendarService;

    @Autowired
    public HolidayCalendarController(HolidayCalendarService holidayCalendarService) {
        this.holidayCalendarService = holidayCalendarService;
    }

    /**
     * Answers 1 on success; the saved entity is not returned to the caller.
     */
    @SaveValidate
    @PostMapping
    public ResponseVO add(@RequestBody HolidayCalendar holidayCalendar) {
        try {
            holidayCalendarService.save(holidayCalendar);
            return ResponseVO.success(1);
        } catch (Throwable ex) {
            throw ex;
        }
    }

    /**
     * Unlike add, this calls the service's update method rather than save.
     */
    @SaveValidate
    @PutMapping
    public ResponseVO update(@RequestBody HolidayCalendar holidayCalendar) {
        try {
            holidayCalendarService.update(holidayCalendar);
            return ResponseVO.success(1);
        } catch (Throwable ex) {
            throw ex;
        }
    }

    /**
     * The delete request carries the whole entity in the body, but only its id is passed to the
     * service; the entity is also printed to standard output first.
     */
    @SaveValidate
    @DeleteMapping
    public ResponseVO delete(@RequestBody HolidayCalendar holidayCalendar) {
        try {
            System.out.println(holidayCalendar);
            holidayCalendarService.delete(holidayCalendar.getId());
            return ResponseVO.success(1);
        } catch (Throwable ex) {
            throw ex;
        }
    }

    /**
     * page and size are passed as given to the service, and the resulting Spring Data Page is
     * returned as is.
     */
    @GetMapping("/{page}/{size}")
    public ResponseVO get(@PathVariable("page") Integer page,
                          @PathVariable("size") Integer size) {
        try {
            // A fresh HolidayCalendar with no fields set is passed as the first argument,
            // alongside page and size.
            HolidayCalendar holidayCalendar = new HolidayCalendar();
            Page<HolidayCalendar> holidayCalendarPage = holidayCalendarService.get(holidayCalendar, page, size);
            return ResponseVO.success(holidayCalendarPage);
        } catch (Throwable ex) {
            throw ex;
        }
    }

    /**
     * The same base path with no segments returns the unpaged list from getAll.
     */
    @GetMapping
    public ResponseVO get() {
        try {
            List<HolidayCalendar> list = holidayCalendarService.getAll();
            return ResponseVO.success(list);
        } catch (Throwable ex) {
            throw ex;
        }
    }
}
