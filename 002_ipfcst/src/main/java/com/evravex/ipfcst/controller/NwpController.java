/*
 * Serves NWP weather-forecast data for a time range from the URL path. It can return the whole
 * range, one page of it, a downloadable CSV, or a day count. The query handlers wrap the injected
 * service's result in a success response, or turn any exception into a failure response with a log
 * line. The export handler builds the CSV text in memory and writes it into the servlet response
 * after a UTF-8 byte-order mark. The service is injected once and shared by every handler.
 */
package com.evravex.ipfcst.controller;

import com.evravex.ipfcst.common.core.web.vo.ResponseVO;
import com.evravex.ipfcst.common.data.entity.Nwp;
import com.evravex.ipfcst.service.NwpService;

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
public class NwpController {

    private static final Logger log = LoggerFactory.getLogger(NwpController.class);

    private final NwpService nwpService;

    @Autowired
    public NwpController(NwpService nwpService) {
        this.nwpService = nwpService;
    }

    /**
     * 查询最新批次数据
     *
     * @param startTime 开始时间
     * @param endTime   结束时间
     * @return
     */
    @GetMapping({"/nwp/{startTime}/{endTime}"})
    public ResponseVO findByForecastTimeBetween(@PathVariable("startTime") Long startTime, @PathVariable("endTime") Long endTime) {
        Map<String, Object> map = new HashMap<>();
        try {
            // The start and end times stay as Long milliseconds here. Unlike the inverter
            // handlers, no conversion to Date happens before the service call.
            map = nwpService.findByForecastTimeBetween(startTime, endTime);
            return ResponseVO.success(map);
        } catch (Exception e) {
            e.printStackTrace();
            log.error("nwp实时查询错误");
            return ResponseVO.fail(e.toString());
        }
    }


    /**
     * 查询最新批次数据分页
     *
     * @param startTime 开始时间
     * @param endTime   结束时间
     * @param page      当前页
     * @param size      搜索条数
     * @return
     */
    @GetMapping({"/nwp/{startTime}/{endTime}/{page}/{size}"})
    public ResponseVO findByTimeBetweenForPaging(@PathVariable("startTime") Long startTime, @PathVariable("endTime") Long endTime,
                                                 @PathVariable("page") Integer page, @PathVariable("size") Integer size, String sortOrder) {
        Map<String, Object> map = new HashMap<>();
        try {
            // sortOrder is an optional query parameter that may be null, and it is forwarded
            // unchanged together with the page and size taken from the path.
            map = nwpService.findByTimeBetweenAndNoForPaging(startTime, endTime, page, size, sortOrder);
            return ResponseVO.success(map);
        } catch (Exception e) {
            e.printStackTrace();
            log.error("nwp实时分页查询错误");
            return ResponseVO.fail(e.toString());
        }
    }


    /**
     * nwp导出
     *
     * @param startTime 开始时间
     * @param endTime   结束时间
     * @param response  response
     * @return
     */
    @GetMapping("export/nwp/{startTime}/{endTime}")
    public ResponseVO export(@PathVariable("startTime") Long startTime, @PathVariable("endTime") Long endTime, HttpServletResponse response) {
        BufferedOutputStream bos = null;
        try {
            StringBuilder templateContent = new StringBuilder();
            response.setCharacterEncoding("UTF-8");
            // The export reads the rows through findByTimeBetween, a different service method from
            // the one used by the two query endpoints above.
            List<Nwp> nwpList = nwpService.findByTimeBetween(startTime, endTime);
            // A new SimpleDateFormat is made for each request, so the formatter is never shared
            // between threads.
            SimpleDateFormat sdf1 = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss");
            String header = "\"预测时间\",\"生成时间\",\"温度\",\"湿度\",\"气压\",\"总辐射\",\"直辐射\",\"散辐射\",\"10米风速\",\"30米风速\",\"50米风速\",\"70米风速\",\"80米风速\",\"90米风速\",\"100米风速\",\"170米风速\",\"10米风向\",\"30米风向\",\"50米风向\",\"70米风向\",\"80米风向\",\"90米风向\",\"100米风向\",\"170米风向\",\r\n";
            StringBuilder content = new StringBuilder();
            // Only the forecast time is formatted as yyyy-MM-dd HH:mm:ss. The generation time and
            // every weather value are appended through string conversion, so any null value is
            // written as the text null.
            nwpList.forEach(n -> content.append(sdf1.format(n.getPreTime()) + "," + n.getScTime() + "," + n.getT() + "," + n.getRh() + "," + n.getPressure() + "," + n.getSwr() + "," + n.getDirectRadiation() + "," +
                    n.getDiffuseRadiation() + "," + n.getWs10() + "," + n.getWs30() + "," + n.getWs50() + "," + n.getWs70() + "," + n.getWs80() + "," + n.getWs90() + "," + n.getWs100() + "," + n.getWs170() + "," + n.getWd10() + "," + n.getWd30() + "," + n.getWd50() + "," +
                    n.getWd70() + "," + n.getWd80() + "," + n.getWd90() + "," + n.getWd100() + "," + n.getWd170() + "\r\n"));
            templateContent.append(header);
            templateContent.append(content.toString());

            // sdf formats the Long start and end as milliseconds into yyyy-MM-dd day strings for
            // the download name, which is URL-encoded as UTF-8.
            SimpleDateFormat sdf = new SimpleDateFormat("yyyy-MM-dd");
            response.setContentType("application/x-msdownload;charset=UTF-8");
            // 设置下载文件名
            response.setHeader("Content-disposition", "attachment; filename=" + URLEncoder.encode(sdf.format(startTime) + "至" + sdf.format(endTime) + "nwp导出文件.csv", "UTF-8"));

            byte[] templateContentBytes = templateContent.toString().getBytes("UTF-8");

            // The BOM is written before the content so that readers that check for a byte-order
            // mark decode the Chinese header labels as UTF-8.
            bos = new BufferedOutputStream(response.getOutputStream());
            // UTF-8 BOM
            bos.write(new byte[]{(byte) 0xEF, (byte) 0xBB, (byte) 0xBF});
            bos.write(templateContentBytes);
            response.flushBuffer();
            templateContent = null;
        } catch (Exception e) {
            log.error("系统错误：" + e.getMessage(), e);
            // Export failures are rethrown wrapped in RuntimeException and left to the framework's
            // error handling, unlike the query handlers, which return a failure response.
            throw new RuntimeException(e);
        } finally {
            // 关闭
            if (bos != null) {
                try {
                    // Closing the buffered stream flushes it and closes the servlet output. An
                    // IOException during the close is only logged.
                    bos.close();
                } catch (IOException e) {
                    log.error("系统错误：" + e.getMessage(), e);
                }
            }
        }
        return ResponseVO.success();
    }


    /**
     * 返回nwp数据有几天
     *
     * @return
     */
    @GetMapping({"nwp/getNwpDay"})
    public ResponseVO getNwpDay() {
        // This handler has no try/catch, so any exception from getNwpDay propagates to the
        // framework instead of becoming a failure response.
        return ResponseVO.success(nwpService.getNwpDay());
    }


}
