/*
 * Exposes NwpTwoService's weather prediction data over GET routes for a time-range query, a paged
 * query, a CSV download and a day count. The two query routes catch every exception and answer
 * with ResponseVO.fail. The export route rethrows, and the day-count route has no handler at all.
 * The export reads the full entity list for the range, builds header and rows in one
 * StringBuilder, and streams the UTF-8 bytes behind a byte-order mark.
 */
package com.evravex.ipfcst.controller;

import com.evravex.ipfcst.common.core.web.vo.ResponseVO;
import com.evravex.ipfcst.common.data.entity.NwpTwo;
import com.evravex.ipfcst.service.NwpTwoService;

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
public class NwpTwoController {
    private static final Logger log= LoggerFactory.getLogger(NwpTwoController.class);

    private final  NwpTwoService nwpTwoService;

    @Autowired
    public NwpTwoController(NwpTwoService nwpTwoService) {
        this.nwpTwoService = nwpTwoService;
    }

    /**
     * nwp查询
     * @param startTime 开始时间戳，单位：毫秒
     *  @param endTime 结束时间戳，单位：毫秒
     * @return
     */
    @GetMapping("/nwpTwo/{startTime}/{endTime}")
    public ResponseVO findByForecastTimeBetween(@PathVariable("startTime") Long startTime, @PathVariable("endTime") Long endTime) {
        Map<String, Object> map = new HashMap<>();
        try {
            // Both bounds are epoch milliseconds passed unchanged, so the service receives Longs,
            // not Dates.
            map = nwpTwoService.findByForecastTimeBetween(startTime, endTime);
            return ResponseVO.success(map);
        }catch (Exception e){
            e.printStackTrace();
            log.error("nwp实时查询错误");
            // The failure body holds e.toString(), the exception class plus message. The stack
            // trace goes to standard error, and the log gets only a fixed text.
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
    @GetMapping("/nwpTwo/{startTime}/{endTime}/{page}/{size}")
    public ResponseVO findByTimeBetweenForPaging(@PathVariable("startTime") Long startTime,
                                                 @PathVariable("endTime") Long endTime,
                                                 @PathVariable("page") Integer page,
                                                 @PathVariable("size") Integer size,
                                                 String sortOrder) {
        Map<String, Object> map = new HashMap<>();
        try {
            // page, size and sortOrder go to the service as received. sortOrder comes from an
            // optional query parameter, so it is null when the client sends none.
            map = nwpTwoService.findByTimeBetweenAndNoForPaging(startTime, endTime, page, size, sortOrder);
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
    @GetMapping("export/nwpTwo/{startTime}/{endTime}")
    public ResponseVO export(@PathVariable("startTime") Long startTime, @PathVariable("endTime") Long endTime, HttpServletResponse response) {
        // Declared outside the try so the finally block can close it whichever step fails.
        BufferedOutputStream bos = null;
        try {
            StringBuilder templateContent = new StringBuilder();
            response.setCharacterEncoding("UTF-8");
            //数据库查询
            List<NwpTwo> nwpList = this.nwpTwoService.findByTimeBetween(startTime, endTime);
            // A per-request SimpleDateFormat avoids sharing one non-thread-safe instance between
            // concurrent downloads.
            SimpleDateFormat sdf1 = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss");
            // These are twenty-four quoted column names; keep them in step with the values
            // appended per row below, which follow the same order.
            String header = "\"预测时间\",\"生成时间\",\"温度\",\"湿度\",\"气压\",\"总辐射\",\"直辐射\",\"散辐射\",\"10米风速\",\"30米风速\",\"50米风速\",\"70米风速\",\"80米风速\",\"90米风速\",\"100米风速\",\"170米风速\",\"10米风向\",\"30米风向\",\"50米风向\",\"70米风向\",\"80米风向\",\"90米风向\",\"100米风向\",\"170米风向\",\r\n";
            StringBuilder content = new StringBuilder();
            // Each entity becomes one CRLF-terminated row. Apart from preTime, values are unquoted
            // and rendered by string concatenation, so a null humidity shows as null.
            nwpList.forEach(n -> content.append(sdf1.format(n.getPreTime()) + "," + n.getScTime() + "," + n.getT() + "," + n.getRh() + "," + n.getPressure() + "," + n.getSwr() + "," + n.getDirectRadiation() + "," + n.getDiffuseRadiation() + "," + n.getWs10() + "," + n.getWs30() + "," + n.getWs50() + "," + n.getWs70() + "," + n.getWs80() + "," + n.getWs90() + "," + n.getWs100() + "," + n.getWs170() + "," + n.getWd10() + "," + n.getWd30() + "," + n.getWd50() + "," + n.getWd70() + "," + n.getWd80() + "," + n.getWd90() + "," + n.getWd100() + "," + n.getWd170() + "\r\n"));
            templateContent.append(header);
            templateContent.append(content.toString());


            SimpleDateFormat sdf = new SimpleDateFormat("yyyy-MM-dd");
            response.setContentType("application/x-msdownload;charset=UTF-8");
            // The Long bounds are formatted as millisecond timestamps, giving start day, 至, end
            // day and the export suffix, all percent-encoded as UTF-8 so the header value stays
            // ASCII.
            response.setHeader("Content-disposition", "attachment; filename=" + URLEncoder.encode(sdf.format(startTime) + "至" + sdf.format(endTime) + "nwp导出文件.csv", "UTF-8"));
            byte[] templateContentBytes = templateContent.toString().getBytes("UTF-8");
            bos = new BufferedOutputStream(response.getOutputStream());
            // These three bytes are the UTF-8 byte-order mark, written ahead of the header so
            // spreadsheet tools detect the encoding.
            bos.write(new byte[]{(byte) 0xef, (byte) 0xbb, (byte) 0xbf});
            bos.write(templateContentBytes);
            // The servlet buffer is flushed here, yet bos's own buffer is emptied only by close in
            // the finally block.
            response.flushBuffer();
            templateContent=null;
        }catch (Exception e){
            log.error("系统错误："+e.getMessage(),e);
            // Wrapping the exception in RuntimeException hands the failure to Spring's error
            // handling rather than to a ResponseVO.
            throw new RuntimeException(e);
        }finally {
            if(bos!=null) {
                try {
                    // Runs only once the output stream was obtained; a failed close is logged, not
                    // rethrown.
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
    @GetMapping("nwpTwo/getNwpDay")
    public ResponseVO getNwpDay(){
        return ResponseVO.success(this.nwpTwoService.getNwpDay());
    }
}
