/*
 * Serves numerical weather prediction records from NwpOneService over four GET routes: a
 * time-range query, a paged time-range query, a CSV download and a day count. Both query routes
 * pass the millisecond path values straight to the service and wrap its map in ResponseVO.success.
 * They turn any exception into ResponseVO.fail carrying the exception text. The export builds the
 * whole CSV in memory, then writes a UTF-8 byte-order mark and the bytes directly to the servlet
 * response. The injected service is the only state.
 */
package com.evravex.ipfcst.controller;

import com.evravex.ipfcst.common.core.web.vo.ResponseVO;
import com.evravex.ipfcst.common.data.entity.NwpOne;
import com.evravex.ipfcst.service.NwpOneService;

import java.io.BufferedOutputStream;
import java.io.IOException;
import java.net.URLEncoder;
import java.text.SimpleDateFormat;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import javax.servlet.http.HttpServletResponse;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;
import org.springframework.beans.factory.annotation.Autowired;
import org.springframework.web.bind.annotation.GetMapping;
import org.springframework.web.bind.annotation.PathVariable;
import org.springframework.web.bind.annotation.RestController;

@RestController
public class NwpOneController {
    private static final Logger log= LoggerFactory.getLogger(NwpOneController.class);

    private final NwpOneService nwpOneService;

    @Autowired
    public NwpOneController(NwpOneService nwpOneService) {
        this.nwpOneService = nwpOneService;
    }

    /**
     * nwp查询
     * @param startTime 开始时间戳，单位：毫秒
     *  @param endTime 结束时间戳，单位：毫秒
     * @return
     */
    @GetMapping("/nwpOne/{startTime}/{endTime}")
    public ResponseVO findByForecastTimeBetween(@PathVariable("startTime") Long startTime, @PathVariable("endTime") Long endTime) {
        Map<String, Object> map = new HashMap<>();
        try {
            // startTime and endTime stay epoch milliseconds here. A non-numeric path segment is
            // rejected during Spring's Long conversion before this method runs, so this catch
            // never sees it.
            map = nwpOneService.findByForecastTimeBetween(startTime, endTime);
            return ResponseVO.success(map);
        }catch (Exception e){
            e.printStackTrace();
            log.error("nwp实时查询错误");
            // toString gives the exception class name followed by its message, so the client sees
            // the type even when the message is null.
            return ResponseVO.fail(e.toString());
        }
    }

    /**
     * nwp分页查询
     * @param startTime 开始时间戳，单位：毫秒
     * @param endTime 结束时间戳，单位：毫秒
     * @param page 页号
     * @param size 页大小
     * @param sortOrder 排序(asc,desc)
     * @return
     */
    @GetMapping("/nwpOne/{startTime}/{endTime}/{page}/{size}")
    public ResponseVO findByTimeBetweenForPaging(@PathVariable("startTime") Long startTime,
                                                 @PathVariable("endTime") Long endTime,
                                                 @PathVariable("page") Integer page,
                                                 @PathVariable("size") Integer size,
                                                 String sortOrder) {
        Map<String, Object> map = new HashMap<>();
        try {
            // sortOrder carries no annotation, so Spring binds it from the optional request
            // parameter of the same name and passes null when that parameter is absent.
            map = nwpOneService.findByTimeBetweenAndNoForPaging(startTime, endTime, page, size, sortOrder);
            return ResponseVO.success(map);
        }catch (Exception e){
            e.printStackTrace();
            log.error("nwp实时分页查询错误");
            return ResponseVO.fail(e.toString());
        }
    }

    /**
     * 导出nwp
     * @param startTime 开始时间戳，单位：毫秒
     * @param endTime 结束时间戳，单位：毫秒
     * @param response
     * @return
     */
    @GetMapping("export/nwpOne/{startTime}/{endTime}")
    public ResponseVO export(@PathVariable("startTime") Long startTime, @PathVariable("endTime") Long endTime, HttpServletResponse response) {
        BufferedOutputStream bos = null;
        try {
            StringBuilder templateContent = new StringBuilder();
            response.setCharacterEncoding("UTF-8");
            //数据库查询
            List<NwpOne> nwpList = this.nwpOneService.findByTimeBetween(startTime, endTime);
            SimpleDateFormat sdf1 = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss");
            // The column order here must match the getter order in the row builder below. It runs
            // forecast time, generation time, temperature, humidity, pressure, three radiation
            // values, then wind speed and wind direction at 10 to 170 metres.
            String header = "\"预测时间\",\"生成时间\",\"温度\",\"湿度\",\"气压\",\"总辐射\",\"直辐射\",\"散辐射\",\"10米风速\",\"30米风速\",\"50米风速\",\"70米风速\",\"80米风速\",\"90米风速\",\"100米风速\",\"170米风速\",\"10米风向\",\"30米风向\",\"50米风向\",\"70米风向\",\"80米风向\",\"90米风向\",\"100米风向\",\"170米风向\",\r\n";
            StringBuilder content = new StringBuilder();
            // Only preTime goes through sdf1. Every other field, scTime included, is joined by
            // string concatenation, so a null field prints as the text null. Each row ends with
            // CRLF, like the header.
            nwpList.forEach(n -> content.append(sdf1.format(n.getPreTime()) + "," + n.getScTime() + "," + n.getT() + "," + n.getRh() + "," + n.getPressure() + "," + n.getSwr() + "," + n.getDirectRadiation() + "," + n.getDiffuseRadiation() + "," + n.getWs10() + "," + n.getWs30() + "," + n.getWs50() + "," + n.getWs70() + "," + n.getWs80() + "," + n.getWs90() + "," + n.getWs100() + "," + n.getWs170() + "," + n.getWd10() + "," + n.getWd30() + "," + n.getWd50() + "," + n.getWd70() + "," + n.getWd80() + "," + n.getWd90() + "," + n.getWd100() + "," + n.getWd170() + "\r\n"));
            templateContent.append(header);
            templateContent.append(content.toString());

            // DateFormat treats a Long as epoch milliseconds in the server's default time zone, so
            // the file name shows the start and end days.
            SimpleDateFormat sdf = new SimpleDateFormat("yyyy-MM-dd");
            response.setContentType("application/x-msdownload;charset=UTF-8");
            response.setHeader("Content-disposition", "attachment; filename=" + URLEncoder.encode(sdf.format(startTime) + "至" + sdf.format(endTime) + "nwp导出文件.csv", "UTF-8"));
            byte[] templateContentBytes = templateContent.toString().getBytes("UTF-8");
            bos = new BufferedOutputStream(response.getOutputStream());
            // The UTF-8 byte-order mark goes first so spreadsheet programs read the Chinese
            // headers as UTF-8.
            bos.write(new byte[]{(byte) 0xef, (byte) 0xbb, (byte) 0xbf});
            bos.write(templateContentBytes);
            // flushBuffer pushes out what the servlet container holds. Bytes still sitting in
            // bos's own buffer reach the client only when bos is closed in the finally block.
            response.flushBuffer();
            templateContent=null;
        }catch (Exception e){
            // Unlike the query routes, a failure here is logged and rethrown, leaving it to
            // Spring's error handling.
            log.error("系统错误："+e.getMessage(),e);
            throw new RuntimeException(e);
        }finally {
            if(bos!=null) {
                try {
                    bos.close();
                } catch (IOException e) {
                    log.error("系统错误："+e.getMessage(),e);
                }
            }
        }
        return ResponseVO.success();
    }

    /**
     * 获取nwp天数
     * @return
     */
    @GetMapping("nwpOne/getNwpDay")
    public ResponseVO getNwpDay(){
       // There is no try/catch here, so a service exception propagates instead of becoming
       // ResponseVO.fail.
       return ResponseVO.success(this.nwpOneService.getNwpDay());
    }
}
