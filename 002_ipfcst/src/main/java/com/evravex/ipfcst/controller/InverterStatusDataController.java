/*
 * Serves inverter status records for a time range from the path, either as a page of results or as
 * a downloadable CSV file. The paging handlers convert the epoch-millisecond path values to Date
 * and pass them to the status service. The export handler first reads every inverter info record
 * to map equipment numbers to names. It then fetches the status rows, sorts them, and writes them
 * as a UTF-8 CSV directly into the servlet response. Query failures come back as failure
 * responses, while export failures are rethrown.
 */
package com.evravex.ipfcst.controller;

import com.evravex.ipfcst.common.core.web.vo.ResponseVO;
import com.evravex.ipfcst.common.data.abst.equipmentstatus.AbstractEquipmentStatusData;
import com.evravex.ipfcst.common.data.entity.InverterInfo;
import com.evravex.ipfcst.common.data.entity.InverterStatusData;
import com.evravex.ipfcst.service.InverterInfoService;
import com.evravex.ipfcst.service.InverterStatusDataService;

import java.io.BufferedOutputStream;
import java.io.IOException;
import java.net.URLEncoder;
import java.text.SimpleDateFormat;
import java.util.Comparator;
import java.util.Date;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.stream.Collectors;

import javax.servlet.http.HttpServletResponse;

import org.apache.commons.lang.time.DateFormatUtils;
import org.slf4j.Logger;
import org.slf4j.LoggerFactory;
import org.springframework.beans.factory.annotation.Autowired;
import org.springframework.web.bind.annotation.GetMapping;
import org.springframework.web.bind.annotation.PathVariable;
import org.springframework.web.bind.annotation.RestController;

@RestController
public class InverterStatusDataController {

    private static final Logger log = LoggerFactory.getLogger(InverterStatusDataController.class);

    private final InverterStatusDataService inverterStatusDataService;
    private final InverterInfoService inverterInfoService;


    @Autowired
    public InverterStatusDataController(InverterStatusDataService inverterStatusDataService, InverterInfoService inverterInfoService) {
        this.inverterStatusDataService = inverterStatusDataService;
        this.inverterInfoService = inverterInfoService;
    }


    /**
     * 逆变器功率状态分页
     *
     * @param startTime
     * @param endTime
     * @param page
     * @param size
     * @return
     */
    @GetMapping({"/inverterStatusData/{startTime}/{endTime}/{page}/{size}"})
    public ResponseVO findByTimeBetweenForPaging(@PathVariable("startTime") Long startTime, @PathVariable("endTime") Long endTime,
                                                 @PathVariable("page") Integer page, @PathVariable("size") Integer size, String timeSortOrder, String noSortOrder) {
        Map<String, Object> map = new HashMap<>();
        try {
            // The sort-order strings are optional query parameters and may be null. Page and size
            // come from the path and are forwarded without bounds checks.
            map = inverterStatusDataService.findByTimeBetweenForPaging(new Date(startTime), new Date(endTime), page, size, timeSortOrder, noSortOrder);
            return ResponseVO.success(map);
        } catch (Exception e) {
            e.printStackTrace();
            log.error("逆变器功率状态分页查询错误");
            return ResponseVO.fail(e.toString());
        }
    }


    /**
     * 根据设备编号逆变器功率状态分页
     *
     * @param startTime
     * @param endTime
     * @param page
     * @param size
     * @return
     */
    @GetMapping({"/inverterStatusData/{startTime}/{endTime}/{page}/{size}/{no}"})
    public ResponseVO findByTimeBetweenForPaging(@PathVariable("startTime") Long startTime, @PathVariable("endTime") Long endTime,
                                                 @PathVariable("page") Integer page, @PathVariable("size") Integer size, @PathVariable("no") Integer[] no,
                                                 String sortOrder, String timeSortOrder, String noSortOrder) {
        Map<String, Object> map = new HashMap<>();
        try {
            // no is bound from one path segment, so a comma-separated segment such as 1,3,5
            // becomes an array of three equipment numbers.
            map = inverterStatusDataService.findByTimeBetweenAndNoForPaging(new Date(startTime), new Date(endTime), page, size, no, timeSortOrder, noSortOrder);
            return ResponseVO.success(map);
        } catch (Exception e) {
            e.printStackTrace();
            log.error("根据设备编号逆变器功率状态分页查询错误");
            return ResponseVO.fail(e.toString());
        }
    }

    /**
     * 逆变器功率状态导出
     *
     * @param response
     * @return
     */
    @GetMapping("/export/inverterStatusData/{startTime}/{endTime}/{no}")
    public ResponseVO findByTimeBetweenAndNo(@PathVariable("startTime") Long startTime, @PathVariable("endTime") Long endTime,
                                             @PathVariable("no") Integer[] no, HttpServletResponse response) {
        BufferedOutputStream bos = null;
        try {
            // The export relies on this id-to-name map so that rows show inverter names in place
            // of raw equipment numbers.
            List<InverterInfo> inverterInfos = inverterInfoService.findAllByOrderByIdAsc();
            Map<Integer, String> map = new HashMap<>();
            inverterInfos.forEach(s -> {
                map.put(s.getId(), s.getName());
            });


            StringBuilder templateContent = new StringBuilder();
            response.setCharacterEncoding("UTF-8");
            List<InverterStatusData> inverterStatusDatas = inverterStatusDataService.findByTimeBetweenAndNo(startTime, endTime, no);
            // Stream.sorted is stable on this ordered stream, so the second sort by time keeps the
            // equipment-number order within equal times. For example, (t1,no2),(t1,no1),(t0,no3)
            // first becomes no1,no2,no3 and then (t0,no3),(t1,no1),(t1,no2).
            List<InverterStatusData> inverterStatusDataList = inverterStatusDatas.stream().sorted(Comparator.comparing(AbstractEquipmentStatusData::getEquipmentNo)).sorted(Comparator.comparing(AbstractEquipmentStatusData::getTime)).collect(Collectors.toList());
            String header = "\"时间\",\"设备编号\",\"有功(KW)\",\"无功(KW)\",\"功率因数\",\"电压(V)\",\"电流(A)\",\"当日发电量(kW-h)\",\"当日并网小时\",\"状态\"\r\n";
            templateContent.append(header);
            StringBuilder content = new StringBuilder();
            for (InverterStatusData s : inverterStatusDataList) {
                // When an equipment number has no matching inverter id, map.get returns null, and
                // string concatenation writes the text null in the name column. Data values are
                // written unquoted, while the header labels are quoted.
                content.append(DateFormatUtils.format(s.getTime(), "yyyy-MM-dd HH:mm:ss") + "," +
                        map.get(s.getEquipmentNo()) + "," +
                        s.getActivePower() + "," + s.getReactivePower() + "," + s.getPowerFactor() + "," + s.getVoltage() + "," + s.getElectricalCurrent() + "," + s.getDayElectricQuantity() + "," +
                        s.getDayGridConnectedHours() + "," + s.getStatus() + "\r\n");
            }
            templateContent.append(content.toString());

            SimpleDateFormat sdf = new SimpleDateFormat("yyyy-MM-dd");
            // The file name is the start and end day, formatted as yyyy-MM-dd from the Long
            // millisecond values and joined by 至. It is URL-encoded as UTF-8 so that the non-ASCII
            // characters fit in the header.
            response.setContentType("application/x-msdownload;charset=UTF-8");
            // 设置下载文件名
            response.setHeader("Content-disposition", "attachment; filename=" + URLEncoder.encode(sdf.format(startTime) + "至" + sdf.format(endTime) + "逆变器导出文件.csv", "UTF-8"));

            byte[] templateContentBytes = templateContent.toString().getBytes("UTF-8");

            // The three BOM bytes go out before the content so that readers that check for a
            // byte-order mark decode the Chinese header labels as UTF-8.
            bos = new BufferedOutputStream(response.getOutputStream());
            // UTF-8 BOM
            bos.write(new byte[]{(byte) 0xEF, (byte) 0xBB, (byte) 0xBF});
            bos.write(templateContentBytes);
            response.flushBuffer();
            templateContent = null;
        } catch (Exception e) {
            log.error("系统错误：" + e.getMessage(), e);
            // Unlike the query handlers, the export rethrows the failure wrapped in
            // RuntimeException, so it is left to the framework's error handling and no failure
            // ResponseVO is built.
            throw new RuntimeException(e);
        } finally {
            // 关闭
            if (bos != null) {
                try {
                    // Closing the buffered stream also flushes and closes the servlet output
                    // stream. Any IOException here is only logged, so it cannot replace an earlier
                    // exception.
                    bos.close();
                } catch (IOException e) {
                    log.error("系统错误：" + e.getMessage(), e);
                }
            }
        }
        // This success object is returned only after the CSV bytes have been written to the
        // response and the stream has been closed.
        return ResponseVO.success();
    }

}
