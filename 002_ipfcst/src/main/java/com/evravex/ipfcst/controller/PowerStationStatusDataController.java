/*
 * Serves power-station status records from PowerStationStatusDataService: a time-range query, a
 * paged query, a blocked-power query and a CSV download of actual power. The query routes turn
 * millisecond path values into Dates before calling the service and map any exception to
 * ResponseVO.fail. The export reads the DISPLAY_KY_LL setting through SysParameterRepository to
 * choose between a six-column and a fourteen-column layout. It then builds the CSV in memory and
 * streams it after a UTF-8 byte-order mark.
 */
package com.evravex.ipfcst.controller;

import com.evravex.ipfcst.common.core.web.vo.ResponseVO;
import com.evravex.ipfcst.common.data.entity.PowerStationStatusData;
import com.evravex.ipfcst.common.data.entity.SysParameter;
import com.evravex.ipfcst.common.data.repository.SysParameterRepository;
import com.evravex.ipfcst.service.PowerStationStatusDataService;

import java.io.BufferedOutputStream;
import java.io.IOException;
import java.net.URLEncoder;
import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import javax.servlet.http.HttpServletResponse;

import org.apache.commons.lang.time.DateFormatUtils;
import org.slf4j.Logger;
import org.slf4j.LoggerFactory;
import org.springframework.beans.factory.annotation.Autowired;
import org.springframework.web.bind.annotation.GetMapping;
import org.springframework.web.bind.annotation.PathVariable;
import org.springframework.web.bind.annotation.RestController;

@RestController
public class PowerStationStatusDataController {
    private static final Logger log= LoggerFactory.getLogger(PowerStationStatusDataController.class);

    private final PowerStationStatusDataService powerStationStatusDataService;

    /**
     * Read only by the export, to look up the column-layout setting.
     */
    private final SysParameterRepository sysParameterRepository;

    @Autowired
    public PowerStationStatusDataController(PowerStationStatusDataService powerStationStatusDataService, SysParameterRepository sysParameterRepository) {
        this.powerStationStatusDataService = powerStationStatusDataService;
        this.sysParameterRepository = sysParameterRepository;
    }

    /**
     * 根据时间段获取场站状态
     * @param startTime 开始时间戳
     * @param endTime 结束时间戳
     * @return
     */
    @GetMapping("/powerStationStatus/{startTime}/{endTime}")
    public ResponseVO findByTimeBetween(@PathVariable("startTime") Long startTime, @PathVariable("endTime") Long endTime){
        Map<String, Object> map = new HashMap<>();
        try {
            // The millisecond bounds are wrapped in Date here. The export instead passes raw Longs
            // to a findByTimeBetween overload that returns a list rather than a map.
            map = this.powerStationStatusDataService.findByTimeBetween(new Date(startTime),new Date(endTime));
            return ResponseVO.success(map);
        } catch (Exception e) {
            e.printStackTrace();
            log.error("场站功率状态查询错误");
            // This route sends only e.getMessage(), which can be null, whereas the other routes
            // send e.toString() with the exception class.
            return ResponseVO.fail(e.getMessage());
        }
    }

    /**
     * 分页获取场站状态
     * @param startTime 开始时间戳
     * @param endTime 结束时间戳
     * @return
     */
    @GetMapping("/powerStationStatus/{startTime}/{endTime}/{page}/{size}")
    public ResponseVO findByTimeBetweenForPaging(@PathVariable("startTime") Long startTime, @PathVariable("endTime") Long endTime, @PathVariable("page") Integer page, @PathVariable("size") Integer size, String sortOrder){
        Map<String, Object> map = new HashMap<>();
        try {
            // sortOrder has no annotation and binds from an optional request parameter, arriving
            // null when absent.
            map = this.powerStationStatusDataService.findByTimeBetweenForPaging(new Date(startTime),new Date(endTime), page, size, sortOrder);
            return ResponseVO.success(map);
        } catch (Exception e) {
            e.printStackTrace();
            log.error("场站功率状态分页查询错误");
            return ResponseVO.fail(e.toString());
        }
    }

    /**
     * 根据时间戳获取受阻电量
     * @param startTime 开始时间戳，单位：毫秒
     * @param endTime 结束时间戳，单位：毫秒
     * @return
     */
    @GetMapping("/balkPower/{startTime}/{endTime}")
    public ResponseVO findBalkPower(@PathVariable("startTime") Long startTime, @PathVariable("endTime") Long endTime){
        try {
            List<Map<String, Object>> balkPower = this.powerStationStatusDataService.findBalkPower(new Date(startTime), new Date(endTime));
            return ResponseVO.success(balkPower);
        } catch (Exception e){
            e.printStackTrace();
            log.error("受阻电量查询错误");
            return ResponseVO.fail(e.toString());
        }
    }

    /**
     * 导出实际功率
     * @param startTime 开始时间戳，单位：毫秒
     * @param endTime 结束时间戳，单位：毫秒
     * @param response
     * @return
     */
    @GetMapping("export/powerStationStatus/{startTime}/{endTime}")
    public ResponseVO export(@PathVariable("startTime") Long startTime, @PathVariable("endTime") Long endTime, HttpServletResponse response) {
        BufferedOutputStream bos = null;
        try {
            StringBuilder templateContent = new StringBuilder();
            response.setCharacterEncoding("UTF-8");
            //数据库查询
            List<PowerStationStatusData> powerStationStatusDataList = this.powerStationStatusDataService.findByTimeBetween(startTime,endTime);
            // This is the default six-column layout, replaced below when the setting asks for the
            // extended columns.
            String header = "\"时间\",\"实际功率\",\"开机容量\",\"人工判断是否限电\",\"系统判断是否限电\",\"装机容量\"\r\n";
            SysParameter sysParameter = sysParameterRepository.findBySysKeyEquals("DISPLAY_KY_LL");
            StringBuilder content = new StringBuilder();
            // Only a stored value of exactly "1" selects the extended layout. Any other value, or
            // no parameter row at all, keeps the six columns.
            if (sysParameter != null && sysParameter.getSysValue().equals("1")) {
                // The fourteen columns are time, actual, available and theoretical power, three
                // reference theoretical and three reference available powers (sample turbine,
                // wind/light measurement, hub wind speed), then the four columns shared with the
                // short layout.
                header = "\"时间\",\"实际功率\",\"可用功率\",\"理论功率\",\"参照理论功率（样板机）\",\"参照理论功率（测风、测光）\",\"参照理论功率（机头风速）\",\"参照可用功率（样板机）\",\"参照可用功率（测风、测光）\",\"参照可用功率（机头风速）\",\"开机容量\",\"人工判断是否限电\",\"系统判断是否限电\",\"装机容量\"\r\n";
                // The header goes into templateContent first; rows collect in content and are
                // appended after the branch, so the header always precedes them.
                templateContent.append(header);
                powerStationStatusDataList.forEach(s -> {
                    String isRationingByManualControl = "系统判断";
                    // The manual rationing code maps 1 to 限电 (rationed) and 2 to 不限电 (not
                    // rationed). Any other value keeps 系统判断, meaning the system decides.
                    if (s.getIsRationingByManualControl() == 1) {
                        isRationingByManualControl = "限电";
                    } else if (s.getIsRationingByManualControl() == 2) {
                        isRationingByManualControl = "不限电";
                    }

                    // DateFormatUtils is backed by the thread-safe FastDateFormat, so no
                    // per-request formatter is needed.
                    String time = DateFormatUtils.format(s.getTime(), "yyyy-MM-dd HH:mm:ss");

                    // The value order must match the fourteen header names. The automatic flag is
                    // a boolean, printed as 限电 when true and 不限电 when false.
                    content.append(time + "," + s.getRealValue() + "," + s.getAbleValue() + "," + s.getTheoryValue() + "," + s.getReferencePowerBySample() + "," + s.getReferencePowerByMeasuring() + "," + s.getReferencePowerByHubSpeed() + "," + s.getAblePowerBySample() + "," + s.getAblePowerByMeasuring() + "," + s.getAblePowerByHubSpeed() + "," + s.getOpenCapacity() + "," + isRationingByManualControl + "," + (s.getIsRationingByAutoControl() ? "限电" : "不限电") + "," + s.getCapacity() + "\r\n");

                });

            } else {
                templateContent.append(header);
                powerStationStatusDataList.forEach(s -> {
                    String isRationingByManualControl = "系统判断";
                    if (s.getIsRationingByManualControl() == 1) {
                        isRationingByManualControl = "限电";
                    } else if (s.getIsRationingByManualControl() == 2) {
                        isRationingByManualControl = "不限电";
                    }

                    String time = DateFormatUtils.format(s.getTime(), "yyyy-MM-dd HH:mm:ss");
                    // These six values match the default header, and the reference and
                    // available-power fields are left out.
                    content.append(time + "," + s.getRealValue() + "," + s.getOpenCapacity() + "," + isRationingByManualControl + "," + (s.getIsRationingByAutoControl() ? "限电" : "不限电") + "," + s.getCapacity() + "\r\n");

                });
            }

            templateContent.append(content.toString());

            SimpleDateFormat sdf = new SimpleDateFormat("yyyy-MM-dd");
            response.setContentType("application/x-msdownload;charset=UTF-8");
            // The start and end Longs format as epoch-millisecond days in the server time zone.
            // The whole name is percent-encoded as UTF-8 to keep the header ASCII.
            response.setHeader("Content-disposition", "attachment; filename=" + URLEncoder.encode(sdf.format(startTime) + "至" + sdf.format(endTime) + "实际功率导出文件.csv", "UTF-8"));
            byte[] templateContentBytes = templateContent.toString().getBytes("UTF-8");
            bos = new BufferedOutputStream(response.getOutputStream());
            // The UTF-8 byte-order mark precedes the CSV so spreadsheet programs read the Chinese
            // text correctly.
            bos.write(new byte[]{(byte) 0xef, (byte) 0xbb, (byte) 0xbf});
            bos.write(templateContentBytes);
            // This flushes the container's buffer; bytes left in bos reach the client when close
            // runs in finally.
            response.flushBuffer();
            templateContent=null;
        }catch (Exception e){
            log.error("系统错误："+e.getMessage(),e);
            // The exception is rethrown wrapped rather than returned as ResponseVO.fail, so
            // Spring's error handling takes over.
            throw new RuntimeException(e);
        }finally {
            if(bos!=null) {
                try {
                    // Runs only if the output stream was obtained; a close failure is logged, not
                    // rethrown.
                    bos.close();
                } catch (IOException e) {
                    log.error("系统错误："+e.getMessage(),e);
                }
            }
        }
        return ResponseVO.success();
    }
}
