/*
 * Turns a prepared forecast series into a CSV download written straight to the HTTP response. The
 * caller supplies parallel times and datas lists. Each row pairs the station name from the base
 * service with one time and its value, and the bytes are sent as UTF-8 after a byte-order mark.
 */
package com.evravex.ipfcst.service;

import com.evravex.ipfcst.common.data.entity.ElectricField;
import com.evravex.ipfcst.common.data.service.BaseService;

import java.io.BufferedOutputStream;
import java.io.IOException;
import java.net.URLEncoder;
import java.util.List;
import java.util.Map;

import javax.servlet.http.HttpServletResponse;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;
import org.springframework.stereotype.Service;

@Service
public class ExportFileService extends BaseService {
    private static final Logger log = LoggerFactory.getLogger(ExportFileService.class);

    /**
     * 导出：实时短期数据
     *
     * @param map      包含 times 和 datas 的数据
     * @param response 响应
     */
    public void exportForForecastPowerShortTerm(Map<String, Object> map, HttpServletResponse response) throws Exception {
        BufferedOutputStream bos = null;
        try {
            StringBuilder templateContent = new StringBuilder();
            response.setCharacterEncoding("UTF-8");
            ElectricField electricField = this.getElectricField();
            String header = "\"场站名称\",\"时间\",\"预测功率\"\r\n";
            // The unchecked casts assume the map holds List<String> under "times" and List<Float>
            // under "datas", with datas at least as long as times, which is the shape the forecast
            // history series methods return; a missing key or a shorter datas list fails inside
            // the try and surfaces as a RuntimeException.
            List<String> times = (List<String>) map.get("times");
            List<Float> datas = (List<Float>) map.get("datas");
            templateContent.append(header);
            for (int i = 0; i < times.size(); i++) {
                StringBuilder content = new StringBuilder();
                content.append(electricField.getName() + ",");
                content.append(times.get(i) + ",");
                // A null value leaves the power column empty, so the row still has three columns.
                if (datas.get(i) == null) {
                    content.append(",\r\n");
                } else {
                    content.append(datas.get(i) + "\r\n");
                }
                templateContent.append(content.toString());
            }
            response.setContentType("application/x-msdownload;charset=UTF-8");
            // The file name is URL-encoded so its non-ASCII characters survive in the header.
            response.setHeader("Content-disposition", "attachment; filename=" + URLEncoder.encode("实时短期数据.csv", "UTF-8"));
            byte[] templateContentBytes = templateContent.toString().getBytes("UTF-8");
            bos = new BufferedOutputStream(response.getOutputStream());
            // UTF-8 BOM
            bos.write(new byte[]{(byte) 0xef, (byte) 0xbb, (byte) 0xbf});
            bos.write(templateContentBytes);
            response.flushBuffer();
            templateContent = null;
        } catch (Exception e) {
            log.error("系统错误：" + e.getMessage(), e);
            // Any failure is logged and rethrown unchecked; the finally block still closes the
            // stream, and a failure while closing is only logged.
            throw new RuntimeException(e);
        } finally {
            if (bos != null) {
                try {
                    bos.close();
                } catch (IOException e) {
                    log.error("系统错误：" + e.getMessage(), e);
                }
            }
        }
    }
}
