/*
 * Offers the same endpoints as EnvironmentalDataController under the environmentalDataOne path,
 * backed by EnvironmentalDataOneService and passing 2 as getData's fourth argument. The JSON query
 * and the Excel export read the same getData map. export turns its tableColumn metadata into
 * header rows and its dayList, monthList, yearList and footerData into the rows of sheets named 日,
 * 月 and 年, streamed to the response. Header and row layouts come from separate loops and must
 * change together.
 */
package com.evravex.ipfcst.controller;

import cn.hutool.core.collection.CollUtil;
import cn.hutool.core.io.IoUtil;
import cn.hutool.poi.excel.ExcelUtil;
import cn.hutool.poi.excel.ExcelWriter;

import com.evravex.ipfcst.common.core.web.vo.ResponseVO;
import com.evravex.ipfcst.service.EnvironmentalDataOneService;
import com.evravex.ipfcst.service.EnvironmentalDataService;

import java.io.IOException;
import java.io.UncheckedIOException;
import java.math.BigDecimal;
import java.net.URLEncoder;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.List;
import java.util.Map;

import javax.servlet.ServletOutputStream;
import javax.servlet.http.HttpServletResponse;

import lombok.extern.slf4j.Slf4j;
import org.springframework.beans.factory.annotation.Autowired;
import org.springframework.web.bind.annotation.GetMapping;
import org.springframework.web.bind.annotation.PathVariable;
import org.springframework.web.bind.annotation.RequestMapping;
import org.springframework.web.bind.annotation.RestController;

/**
 * Every request goes through the one service field, set by the constructor.
 */
@Slf4j
@RestController
@RequestMapping("environmentalDataOne")
public class EnvironmentalDataOneController {

    /**
     * 服务对象
     */
    private final EnvironmentalDataOneService environmentalDataOneService;


    /**
     * Only environmentalDataOneService is kept; it is the service every handler here calls.
     */
    @Autowired
    public EnvironmentalDataOneController(EnvironmentalDataService environmentalDataService, EnvironmentalDataOneService environmentalDataOneService) {
        this.environmentalDataOneService = environmentalDataOneService;
    }


    @GetMapping("/findEnvironmentalData/{startTime}/{endTime}/{eqId}")
    public ResponseVO findEnvironmentalData(@PathVariable Long startTime,@PathVariable  Long endTime,@PathVariable Integer eqId){
        // The fourth argument is 2, while the sibling controller passes 1; the service decides
        // what that changes in the returned map.
        Map<String,Object> byRealTime = environmentalDataOneService.getData(startTime,endTime,eqId,2);
        return ResponseVO.success(byRealTime);
    }

    @GetMapping("/findEnvironmentalData")
    public ResponseVO getEqAttribute(){

        return ResponseVO.success(environmentalDataOneService.eqAttribute());
    }

    /**
     * A single path segment tells this mapping apart from the three-segment range query on the
     * same base path.
     */
    @GetMapping("/findEnvironmentalData/{eqId}")
    public ResponseVO getEqAttributeById(@PathVariable Integer eqId){

        return ResponseVO.success(environmentalDataOneService.getEqAttributeById(eqId));
    }

    /**
     * No HTTP method is specified, so any method is accepted; the three arguments come from
     * request parameters, not from path variables.
     */
    @RequestMapping(value = "/export")
    public void export (HttpServletResponse response,Long startTime,Long endTime,Integer eqId) {
        // Kept outside the try so the finally block can close whatever workbook was created.
        ExcelWriter writer = null;
        try {
            Map<String,Object> maps = environmentalDataOneService.getData(startTime,endTime,eqId,2);
            // Each tableColumn map supplies a title, a unit and the key names (maxAvgValue, max,
            // maxTime, min, minTime, avg, optionally sum) that locate that column's values in
            // every data map. The casts check only the outer types; a mismatched element fails
            // with a ClassCastException when it is used.
            List<Map<String, String>> tableColumns= (List<Map<String, String>>) maps.get("tableColumn");
            List<Map<String, BigDecimal>> dayLists= (List<Map<String, BigDecimal>>) maps.get("dayList");
            List<Map<String, BigDecimal>> monthLists= (List<Map<String, BigDecimal>>) maps.get("monthList");
            List<Map<String, BigDecimal>> yearLists= (List<Map<String, BigDecimal>>) maps.get("yearList");
            // The footer map is keyed like the data maps, so the same tableColumn key names find
            // its values.
            Map<String, Object> footerDatas = (Map<String, Object>) maps.get("footerData");

            // rowFoot starts with a label cell and feeds the month and year sheets. rowFootDay also
            // starts with a label cell, then the sum for columns that have one, otherwise the six stats.
            List<String> rowFoot = CollUtil.newArrayList();
            List<String> rowFootDay = CollUtil.newArrayList();
            rowFoot.add("统计列极值");
            rowFootDay.add("统计列极值");
            // A column with a sum key adds seven cells to rowFoot but one to rowFootDay; a column
            // without one adds six to each. Example: columns X (sum) and Y (no sum) give rowFoot
            // 14 cells and rowFootDay 8, each counting the label.
            for (Map<String, String> tableColumn : tableColumns) {
                if(tableColumn.get("sum")!=null){
                    // A missing key yields null, and concatenation with "" writes it as the text
                    // "null" rather than throwing.
                    rowFootDay.add(footerDatas.get(tableColumn.get("sum"))+"");
                    rowFoot.add(footerDatas.get(tableColumn.get("maxAvgValue"))+"");
                    rowFoot.add(footerDatas.get(tableColumn.get("max"))+"");
                    rowFoot.add(footerDatas.get(tableColumn.get("maxTime"))+"");
                    rowFoot.add(footerDatas.get(tableColumn.get("min"))+"");
                    rowFoot.add(footerDatas.get(tableColumn.get("minTime"))+"");
                    rowFoot.add(footerDatas.get(tableColumn.get("avg"))+"");
                    rowFoot.add(footerDatas.get(tableColumn.get("sum"))+"");
                }else{
                    rowFoot.add(footerDatas.get(tableColumn.get("maxAvgValue"))+"");
                    rowFoot.add(footerDatas.get(tableColumn.get("max"))+"");
                    rowFoot.add(footerDatas.get(tableColumn.get("maxTime"))+"");
                    rowFoot.add(footerDatas.get(tableColumn.get("min"))+"");
                    rowFoot.add(footerDatas.get(tableColumn.get("minTime"))+"");
                    rowFoot.add(footerDatas.get(tableColumn.get("avg"))+"");
                    // The subList picks the six cells this column just appended, so the day footer
                    // copies them instead of reading footerDatas again.
                    rowFootDay.addAll(rowFoot.subList(rowFoot.size() - 6, rowFoot.size()));
                }
            }
            // header serves the month and year sheets, headerDay the day sheet; each starts with
            // the time column that matches the times cell in every row.
            List<String> header = new ArrayList<>();
            header.add("时间");

            List<String> headerDay = new ArrayList<>();
            headerDay.add("时间");

            for (Map<String, String> tableColumn : tableColumns) {
                header.add(tableColumn.get("title")+"极大值("+tableColumn.get("unit")+")");
                header.add(tableColumn.get("title")+"最大值("+tableColumn.get("unit")+")");
                header.add(tableColumn.get("title")+"最大值时刻");
                header.add(tableColumn.get("title")+"最小值("+tableColumn.get("unit")+")");
                header.add(tableColumn.get("title")+"最小值时刻");
                header.add(tableColumn.get("title")+"平均值("+tableColumn.get("unit")+")");
                // The header loops decide by title, from five fixed names, while the row and
                // footer loops decide by the presence of a sum key. The header and data columns
                // stay aligned only while those titles and the sum-keyed columns are the same set.
                if(tableColumn.get("title").equals("总辐射日累计") ||tableColumn.get("title").equals("直辐射日累计") || tableColumn.get("title").equals("散射辐射日累计")|| tableColumn.get("title").equals("斜面辐射日累计") || tableColumn.get("title").equals("日照小时数")){
                    headerDay.add(tableColumn.get("title")+"统计值("+tableColumn.get("unit")+")");

                    header.add(tableColumn.get("title")+"统计值("+tableColumn.get("unit")+")");
                }else {
                    headerDay.add(tableColumn.get("title")+"极大值("+tableColumn.get("unit")+")");
                    headerDay.add(tableColumn.get("title")+"最大值("+tableColumn.get("unit")+")");
                    headerDay.add(tableColumn.get("title")+"最大值时刻");
                    headerDay.add(tableColumn.get("title")+"最小值("+tableColumn.get("unit")+")");
                    headerDay.add(tableColumn.get("title")+"最小值时刻");
                    headerDay.add(tableColumn.get("title")+"平均值("+tableColumn.get("unit")+")");
                }
            }
            // true selects the xlsx format; the in-memory workbook starts with one sheet, which is
            // renamed 日 instead of a new one being added.
            writer = ExcelUtil.getWriter(true);
            /**
             * 日模板
             */

            writer.renameSheet(0,"日");
            // This one header list is written at the top of both the month sheet and the year
            // sheet.
            List<String> rowHeather = CollUtil.newArrayList(header);
            List<String> rowHeatherDay = CollUtil.newArrayList(headerDay);

            List<List<String>> rowsDay = CollUtil.newArrayList();
            rowsDay.add(rowHeatherDay);
            // Each day map becomes a row: its times cell, then per column either the sum alone or
            // the six stats, matching rowFootDay.
            for (Map<String, BigDecimal> dayList : dayLists) {
                List<String> rowContent = CollUtil.newArrayList();
                rowContent.add(dayList.get("times")+"");
                for (Map<String, String> tableColumn : tableColumns) {
                    if(tableColumn.get("sum")!=null) {
                        rowContent.add(dayList.get(tableColumn.get("sum")) + "");
                    }else {
                        rowContent.add(dayList.get(tableColumn.get("maxAvgValue")) + "");
                        rowContent.add(dayList.get(tableColumn.get("max")) + "");
                        rowContent.add(dayList.get(tableColumn.get("maxTime")) + "");
                        rowContent.add(dayList.get(tableColumn.get("min")) + "");
                        rowContent.add(dayList.get(tableColumn.get("minTime")) + "");
                        rowContent.add(dayList.get(tableColumn.get("avg")) + "");
                    }
                }
                rowsDay.add(rowContent);
            }
            // Appended after every data row, so the footer comes last even when dayList is empty.
            rowsDay.add(rowFootDay);
            writer.write(rowsDay, true);

            /**
             * 月模板
             */

            ExcelWriter monthSheet = writer.setSheet("月");
            // setSheet on the line above makes 月 the writer's current sheet, so the day sheet is
            // left as written.
            List<List<String>> rowsMonth = CollUtil.newArrayList();
            rowsMonth.add(rowHeather);
            for (Map<String, BigDecimal> monthList : monthLists) {
                List<String> rowContent = CollUtil.newArrayList();
                rowContent.add(monthList.get("times")+"");
                for (Map<String, String> tableColumn : tableColumns) {
                    // Six stats for every column, with a seventh cell only where a sum key exists,
                    // the same order as header.
                    rowContent.add(monthList.get(tableColumn.get("maxAvgValue")) + "");
                    rowContent.add(monthList.get(tableColumn.get("max")) + "");
                    rowContent.add(monthList.get(tableColumn.get("maxTime")) + "");
                    rowContent.add(monthList.get(tableColumn.get("min")) + "");
                    rowContent.add(monthList.get(tableColumn.get("minTime")) + "");
                    rowContent.add(monthList.get(tableColumn.get("avg")) + "");
                    if(tableColumn.get("sum")!=null) {
                        rowContent.add(monthList.get(tableColumn.get("sum")) + "");
                    }


                }
                rowsMonth.add(rowContent);
            }

            // The month and year sheets both end with the same rowFoot list.
            rowsMonth.add(rowFoot);
            monthSheet.write(rowsMonth, true);

            /**
             * 年模板
             */
            ExcelWriter yearSheet = writer.setSheet("年");
            List<List<String>> rowsYear = CollUtil.newArrayList();
            rowsYear.add(rowHeather);
            for (Map<String, BigDecimal> yearList : yearLists) {
                List<String> rowContent = CollUtil.newArrayList();
                rowContent.add(yearList.get("times")+"");
                for (Map<String, String> tableColumn : tableColumns) {
                    rowContent.add(yearList.get(tableColumn.get("maxAvgValue")) + "");
                    rowContent.add(yearList.get(tableColumn.get("max")) + "");
                    rowContent.add(yearList.get(tableColumn.get("maxTime")) + "");
                    rowContent.add(yearList.get(tableColumn.get("min")) + "");
                    rowContent.add(yearList.get(tableColumn.get("minTime")) + "");
                    rowContent.add(yearList.get(tableColumn.get("avg")) + "");
                    if(tableColumn.get("sum")!=null) {
                        rowContent.add(yearList.get(tableColumn.get("sum"))+"");
                    }
                }
                rowsYear.add(rowContent);
            }
            rowsYear.add(rowFoot);
            yearSheet.write(rowsYear, true);
            SimpleDateFormat simpleDateFormat = new SimpleDateFormat("yyyy-MM-dd");
            // format treats the Long as epoch milliseconds in the server's default zone; a
            // startTime of 0 under UTC prints 1970-01-01.
            String fileName = "环境数据信息"+simpleDateFormat.format(startTime)+"至" + simpleDateFormat.format(endTime)+".xlsx";
            response.setContentType("application/x-msdownload;charset=utf-8");
            // URL-encoding in UTF-8 turns the Chinese file name into ASCII that fits the
            // Content-disposition header.
            response.setHeader("Content-disposition", "attachment; filename=" + URLEncoder.encode(fileName, "UTF-8"));
            ServletOutputStream out = null;
            out = response.getOutputStream();
            // true closes out once the workbook bytes are written; the IoUtil.close that follows
            // repeats the close and ignores any error.
            writer.flush(out, true);
            IoUtil.close(out);
        } catch (IOException e) {
            // Wraps an IOException from encoding or the response stream so the method needs no
            // throws clause.
            throw new UncheckedIOException(e);
        } finally {
            if (writer != null) {
                // Closes the workbook on both the normal and the failing path.
                writer.close();
            }
        }
    }
}
