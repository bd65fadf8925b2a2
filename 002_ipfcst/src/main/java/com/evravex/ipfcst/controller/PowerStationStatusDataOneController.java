/*
 * Serves power station status records for a time range given as epoch milliseconds in the path.
 * There are endpoints for an unpaged query, a paged query, a curtailed ("balk") power query and a
 * CSV download. Each query handler turns the millisecond values into Date objects and passes them
 * to PowerStationStatusDataOneService. It then wraps either the result or the exception text in
 * ResponseVO. The export builds the whole CSV in memory, choosing a wide or a narrow column set
 * from the DISPLAY_KY_LL system parameter read through SysParameterRepository. It then writes the
 * file to the servlet response behind a UTF-8 byte order mark.
 */
package com.evravex.ipfcst.controller;

import com.evravex.ipfcst.common.core.web.vo.ResponseVO;
import com.evravex.ipfcst.common.data.entity.PowerStationStatusDataOne;
import com.evravex.ipfcst.common.data.entity.SysParameter;
import com.evravex.ipfcst.common.data.repository.SysParameterRepository;
import com.evravex.ipfcst.service.PowerStationStatusDataOneService;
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

/**
 * @description: 场站功率状态判定Controller
 **/
@RestController
public class PowerStationStatusDataOneController {
    private static final Logger log = LoggerFactory.getLogger(PowerStationStatusDataOneController.class);

    private final PowerStationStatusDataOneService powerStationStatusDataOneService;

    private final SysParameterRepository sysParameterRepository;


    @Autowired
    public PowerStationStatusDataOneController(PowerStationStatusDataService powerStationStatusDataService,
                                               PowerStationStatusDataOneService powerStationStatusDataOneServicem,
                                               SysParameterRepository sysParameterRepository) {
        this.powerStationStatusDataOneService = powerStationStatusDataOneServicem;
        this.sysParameterRepository = sysParameterRepository;
    }


    /**
     * @description:获取原始场站功率表  数据不分页
     */
    @GetMapping("/powerStationStatusOne/{startTime}/{endTime}")
    public ResponseVO findByTimeBetween(@PathVariable("startTime") Long startTime, @PathVariable("endTime") Long endTime) {
        Map<String, Object> map = new HashMap<>();
        try {
            // The path values are milliseconds since the epoch and are wrapped directly as Date,
            // so no time zone or format parsing happens here. On failure the client receives only
            // getMessage(), while the other query handlers send toString(), which also carries the
            // exception class name.
            map = powerStationStatusDataOneService.findByTimeBetween(new Date(startTime), new Date(endTime));
            return ResponseVO.success(map);
        } catch (Exception e) {
            e.printStackTrace();
            log.error("场站功率状态查询错误");
            return ResponseVO.fail(e.getMessage());
        }
    }

    /**
     * 场站功率状态
     */
    @GetMapping("/powerStationStatusOne/{startTime}/{endTime}/{page}/{size}")
    public ResponseVO findByTimeBetweenForPaging(
            @PathVariable("startTime") Long startTime,
            @PathVariable("endTime") Long endTime,
            @PathVariable("page") Integer page,
            @PathVariable("size") Integer size,
            String sortOrder) {
        Map<String, Object> map = new HashMap<>();
        try {
            // sortOrder has no annotation, so Spring binds it from a request parameter of the same
            // name. It is null when the client omits it, and the service is handed that null
            // unchanged.
            map = powerStationStatusDataOneService.findByTimeBetweenForPaging(new Date(startTime), new Date(endTime), page, size, sortOrder);
            return ResponseVO.success(map);
        } catch (Exception e) {
            e.printStackTrace();
            log.error("场站功率状态分页查询错误");
            return ResponseVO.fail(e.toString());
        }
    }


    @GetMapping("/balkPowerOne/{startTime}/{endTime}")
    public ResponseVO findBalkPower(@PathVariable("startTime") Long startTime, @PathVariable("endTime") Long endTime) {
        try {
            // The service returns its result as a list of maps, which is passed through to the
            // client without change.
            List<Map<String, Object>> res = powerStationStatusDataOneService.findBalkPower(new Date(startTime), new Date(endTime));
            return ResponseVO.success(res);
        } catch (Exception e) {
            e.printStackTrace();
            log.error("受阻电量查询错误");
            return ResponseVO.fail(e.toString());
        }
    }


    @GetMapping("export/powerStationStatusOne/{startTime}/{endTime}")
    public ResponseVO export(@PathVariable("startTime") Long startTime, @PathVariable("endTime") Long endTime, HttpServletResponse response) {
        BufferedOutputStream bos = null;
        try {
            StringBuilder templateContent = new StringBuilder();
            response.setCharacterEncoding("UTF-8");
            // Unlike the query handlers, this passes the raw Long millisecond values to a
            // findByTimeBetween overload that returns entities rather than a map.
            List<PowerStationStatusDataOne> powerStationStatusDataList = powerStationStatusDataOneService.findByTimeBetween(startTime, endTime);
            // The narrow six-column header is the default. The export keeps it whenever the
            // parameter row is missing or its value is anything other than "1".
            String header = "\"时间\",\"实际功率\",\"开机容量\",\"人工判断是否限电\",\"系统判断是否限电\",\"装机容量\"\r\n";
            SysParameter sysParameter = sysParameterRepository.findBySysKeyEquals("DISPLAY_KY_LL");
            // Rows go into a separate builder because the lambdas below may only capture
            // effectively final locals. templateContent is reassigned to null later, so it cannot
            // be captured.
            StringBuilder content = new StringBuilder();
            if (sysParameter != null && sysParameter.getSysValue().equals("1")) {
                // The wide layout adds the available, theoretical and reference power columns. Its
                // header and row order must stay aligned column by column.
                header = "\"时间\",\"实际功率\",\"可用功率\",\"理论功率\",\"参照理论功率（样板机）\",\"参照理论功率（测风、测光）\",\"参照理论功率（机头风速）\",\"参照可用功率（样板机）\",\"参照可用功率（测风、测光）\",\"参照可用功率（机头风速）\",\"开机容量\",\"人工判断是否限电\",\"系统判断是否限电\",\"装机容量\"\r\n";
                templateContent.append(header);
                powerStationStatusDataList.forEach(s -> {
                    // Manual flag mapping: 1 becomes 限电 and 2 becomes 不限电. Any other value, for
                    // example 0, keeps 系统判断, meaning the system decides.
                    String isRationingByManualControl = "系统判断";
                    if (s.getIsRationingByManualControl() == 1) {
                        isRationingByManualControl = "限电";
                    } else if (s.getIsRationingByManualControl() == 2) {
                        isRationingByManualControl = "不限电";
                    }
                    String time = DateFormatUtils.format(s.getTime(), "yyyy-MM-dd HH:mm:ss");
                    // Header cells are quoted but data cells are not, and the automatic flag is a
                    // Boolean printed as 限电 or 不限电.
                    content.append(time + "," + s.getRealValue() + ","
                            + s.getAbleValue() + "," + s.getTheoryValue() + ","
                            + s.getReferencePowerBySample() + "," + s.getReferencePowerByMeasuring() + ","
                            + s.getReferencePowerByHubSpeed() + "," + s.getAblePowerBySample() + ","
                            + s.getAblePowerByMeasuring() + "," + s.getAblePowerByHubSpeed() + ","
                            + s.getOpenCapacity() + "," + isRationingByManualControl + ","
                            + (s.getIsRationingByAutoControl().booleanValue() ? "限电" : "不限电") + ","
                            + s.getCapacity() + "\r\n");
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
                    // The narrow row carries the same six fields as the default header, in the
                    // same order: time, real power, open capacity, manual flag, automatic flag and
                    // capacity.
                    content.append(time + "," + s.getRealValue() + "," + s.getOpenCapacity() + "," + isRationingByManualControl + "," + (s.getIsRationingByAutoControl().booleanValue() ? "限电" : "不限电") + "," + s.getCapacity() + "\r\n");
                });
            }
            templateContent.append(content.toString());
            SimpleDateFormat sdf = new SimpleDateFormat("yyyy-MM-dd");
            response.setContentType("application/x-msdownload;charset=UTF-8");
            // DateFormat.format accepts a Number, so the Long millisecond values format directly
            // to yyyy-MM-dd. URL-encoding the name keeps the Chinese characters intact in the
            // header.
            response.setHeader("Content-disposition", "attachment; filename=" + URLEncoder.encode(sdf.format(startTime) + "至" + sdf.format(endTime) + "实际功率导出文件.csv", "UTF-8"));
            // The bytes are encoded before the output stream is opened, so an encoding failure
            // happens before anything is written.
            byte[] templateContentBytes = templateContent.toString().getBytes("UTF-8");
            bos = new BufferedOutputStream(response.getOutputStream());
            // 写入bom
            bos.write(new byte[]{(byte) 0xEF, (byte) 0xBB, (byte) 0xBF});
            bos.write(templateContentBytes);
            // flushBuffer commits the response, and after that point the status and headers can no
            // longer change.
            response.flushBuffer();
            templateContent = null;
        } catch (Exception e) {
            // Any failure is rethrown unchecked, so the caller receives no ResponseVO body in that
            // case.
            log.error("系统错误：" + e.getMessage(), e);
            throw new RuntimeException(e);
        } finally {
            // The stream is closed in finally on both success and failure. A close error is only
            // logged, so it cannot hide an earlier exception.
            if (bos != null) {
                try {
                    bos.close();
                } catch (IOException e) {
                    log.error("系统错误：" + e.getMessage(), e);
                }
            }
        }
        // By this point the CSV is already written and committed, so this value is not what the
        // client downloads.
        return ResponseVO.success();
    }

}
