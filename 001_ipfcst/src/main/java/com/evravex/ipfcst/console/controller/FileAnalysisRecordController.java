/*
 * Returns the file-analysis records created within the one-day window that starts at a given
 * epoch-millisecond time.
 */
package com.evravex.ipfcst.console.controller;

import com.evravex.ipfcst.common.core.web.vo.ResponseVO;
import com.evravex.ipfcst.common.data.entity.FileAnalysisRecord;
import com.evravex.ipfcst.console.service.FileAnalysisRecordService;

import java.util.Date;
import java.util.List;

import org.springframework.beans.factory.annotation.Autowired;
import org.springframework.web.bind.annotation.GetMapping;
import org.springframework.web.bind.annotation.PathVariable;
import org.springframework.web.bind.annotation.RestController;

/**
 * @Description: 解析
 */
@RestController
public class FileAnalysisRecordController {
    @Autowired
    FileAnalysisRecordService fileAnalysisRecordService;

    @GetMapping("/FileAnalysisRecord/{startTime}")
    public ResponseVO findByCreateTimeBetween(@PathVariable  Long startTime){
        // The end bound is startTime plus 24*60*60*1000 = 86,400,000 ms; for startTime 0 the
        // window runs from 0 to 86400000. The product is computed as an int, fits within int
        // range, and widens to long when added to the start.
        List<FileAnalysisRecord> fileAnalysisRecords=fileAnalysisRecordService.findByCreateTimeBetween(new Date(startTime),new Date(startTime+24*60*60*1000));
        return  ResponseVO.success(fileAnalysisRecords);
    }
}
