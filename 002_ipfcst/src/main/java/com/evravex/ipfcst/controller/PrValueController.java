/*
 * Serves PR-value statistics for a millisecond time range, either as JSON or as an xlsx workbook
 * download. Both endpoints call PrValueService.getData. The export reads the "dayList" and
 * "monthList" entries from the returned map and writes them to sheets named 日 and 月. It then
 * streams the finished workbook into the response.
 */
package com.evravex.ipfcst.controller;

import cn.hutool.core.collection.CollUtil;
import cn.hutool.core.io.IoUtil;
import cn.hutool.poi.excel.ExcelUtil;
import cn.hutool.poi.excel.ExcelWriter;

import com.evravex.ipfcst.common.core.web.vo.ResponseVO;
import com.evravex.ipfcst.service.PrValueService;

import java.io.IOException;
import java.math.BigDecimal;
import java.net.URLEncoder;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.List;
import java.util.Map;

import javax.servlet.ServletOutputStream;
import javax.servlet.http.HttpServletResponse;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;
import org.springframework.beans.factory.annotation.Autowired;
import org.springframework.web.bind.annotation.GetMapping;
import org.springframework.web.bind.annotation.PathVariable;
import org.springframework.web.bind.annotation.RequestMapping;
import org.springframework.web.bind.annotation.RestController;

@RestController
@RequestMapping("prValue")
public class PrValueController {
    private static final Logger log = LoggerFactory.getLogger(PrValueController.class);

    private final PrValueService prValueService;

    @Autowired
    public PrValueController(PrValueService prValueService) {
        this.prValueService = prValueService;
    }

    @GetMapping("/findPrValueData/{startTime}/{endTime}")
    public ResponseVO findPrValueData(@PathVariable Long startTime,@PathVariable Long endTime){
        // The whole service map goes back to the client unchanged, including both the day and the
        // month lists.
        Map<String, Object> byRealTime = prValueService.getData(startTime, endTime);
        return ResponseVO.success(byRealTime);
    }

    @RequestMapping(value = "/export")
    public void export(HttpServletResponse response,Long startTime,Long endTime) {
        try {
            Map<String, Object> maps = prValueService.getData(startTime,endTime);
            // These casts are unchecked. The service must put lists of maps with BigDecimal values
            // under exactly these two keys.
            List<Map< String,BigDecimal>> dayLists  = (List<Map<String,BigDecimal>>) maps.get("dayList");
            List<Map< String,BigDecimal>> monthLists  = (List<Map<String,BigDecimal>>) maps.get("monthList");
            List<String> header = new ArrayList<>();
            header.add("时间");
            header.add("容量(MW)");
            header.add("日照小时数(h)");
            header.add("系统效率");
            header.add("理论发电量(MW)");
            header.add("实际发电量(MW)");
            header.add("pr值(%)");

            List<String> headerDay = new ArrayList<>();
            headerDay.add("时间");
            headerDay.add("容量(MW)");
            headerDay.add("日照小时数(h)");
            headerDay.add("系统效率");
            headerDay.add("理论发电量(MW)");
            headerDay.add("实际发电量(MW)");
            headerDay.add("pr值(%)");
            // getWriter(true) creates an in-memory xlsx workbook. Renaming sheet 0 reuses the
            // default first sheet for the daily rows.
            ExcelWriter writer  = ExcelUtil.getWriter( true);
            ExcelWriter ExcelWriter = writer.renameSheet( 0,"日");

            List<String> rowHeather = CollUtil.newArrayList(header);
            List<String> rowHeatherDay = CollUtil.newArrayList(headerDay);

            List<List<String>> rowsDay = CollUtil.newArrayList();
            rowsDay.add(rowHeatherDay);
            for(Map<String, BigDecimal> dayList:dayLists){
                List<String> rowContent = CollUtil.newArrayList();
                // Each cell is built by concatenating with an empty string, so a key missing from
                // the row map shows up as the text "null".
                rowContent.add(dayList.get("time") + "");
                rowContent.add(dayList.get("capacity") + "");
                rowContent.add(dayList.get("hourDA") + "");
                // The ultraShortTermAccuracy value fills the 系统效率 column. Cell order must match
                // headerDay position by position.
                rowContent.add(dayList.get("ultraShortTermAccuracy") + "");
                rowContent.add(dayList.get("theoreticalPowerGeneration") + "");
                rowContent.add(dayList.get("actualPowerGeneration") + "");
                rowContent.add(dayList.get("prValue")+"");
                rowsDay.add(rowContent);
            }
            ExcelWriter.write(rowsDay, true);
            // setSheet switches the same writer to the sheet named 月, creating it if needed, so
            // the monthly rows do not overwrite the daily ones.
            ExcelWriter cdq = writer.setSheet("月");
            List<List<String>> rowsMonth = CollUtil.newArrayList();
            rowsMonth.add(rowHeather);
            for(Map<String, BigDecimal> monthList:monthLists){
                List<String> rowContent = CollUtil.newArrayList();
                rowContent.add(monthList.get("time") + "");
                rowContent.add(monthList.get("capacity") + "");
                rowContent.add(monthList.get("hourDA") + "");
                rowContent.add(monthList.get("ultraShortTermAccuracy") + "");
                rowContent.add(monthList.get("theoreticalPowerGeneration") + "");
                rowContent.add(monthList.get("actualPowerGeneration") + "");
                rowContent.add(monthList.get("prValue")+"");
                rowsMonth.add(rowContent);
            }
            cdq.write(rowsMonth, true);
            SimpleDateFormat simpleDateFormat = new SimpleDateFormat("yyyy-MM-dd");
            // The file name embeds both bounds formatted as yyyy-MM-dd. DateFormat accepts the
            // Long values because they are Numbers.
            String fileName = "pr值信息"+simpleDateFormat.format(startTime)+"至"+simpleDateFormat.format(endTime)+".xlsx";
            response.setContentType("application/x-msdownload;charset=utf-8");
            response.setHeader("Content-disposition", "attachment; filename=" + URLEncoder.encode(fileName, "UTF-8"));
            // response 为HttpServletResponse对象
            ServletOutputStream out=null;
            try {
                out = response.getOutputStream();
                // The workbook goes straight into the response stream. Only IOException is caught, and
                // it is logged.
                writer.flush(out, true);
            } finally {
                // The writer and the stream are closed even when flushing fails, before the outer
                // catch handles the error.
                writer.close();
                IoUtil.close(out);
            }
        } catch (IOException e) {
            log.error("prValue export failed", e);
            // The status can only change while nothing has been committed. Once workbook bytes
            // have reached the client, the failure is just logged.
            if (!response.isCommitted()) {
                response.setStatus(HttpServletResponse.SC_INTERNAL_SERVER_ERROR);
            }
        }
    }


}
