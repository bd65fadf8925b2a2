/*
 * Serves wind turbine status data over HTTP. Two paging endpoints pass a millisecond time range,
 * page, size and optional sort orders to the status data service, then wrap the returned map in a
 * ResponseVO. An export endpoint writes a UTF-8 CSV of the same data straight to the servlet
 * response. Before writing rows, the export looks up each record's equipment number in a turbine
 * id-to-name map built from the turbine info service.
 */
package com.evravex.ipfcst.controller;

import com.evravex.ipfcst.common.core.web.vo.ResponseVO;
import com.evravex.ipfcst.common.data.abst.equipmentstatus.AbstractEquipmentStatusData;
import com.evravex.ipfcst.common.data.entity.WindTurbineInfo;
import com.evravex.ipfcst.common.data.entity.WindTurbineStatusData;
import com.evravex.ipfcst.service.WindTurbineInfoService;
import com.evravex.ipfcst.service.WindTurbineStatusDataService;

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

/**
 * @Classname WindTurbineStatusDataController
 * @Description 风机状态数据控制器
 */
@RestController
public class WindTurbineStatusDataController {

  private static final Logger log =
      LoggerFactory.getLogger(WindTurbineStatusDataController.class);

  private final WindTurbineStatusDataService windTurbineStatusDataService;
  private final WindTurbineInfoService windTurbineInfoService;

  @Autowired
  public WindTurbineStatusDataController(WindTurbineStatusDataService windTurbineStatusDataService,
      WindTurbineInfoService windTurbineInfoService) {
    this.windTurbineStatusDataService = windTurbineStatusDataService;
    this.windTurbineInfoService = windTurbineInfoService;
  }

  /**
   * startTime and endTime are epoch milliseconds. timeSortOrder and noSortOrder are not path
   * variables, so Spring binds them from same-named request parameters and passes null when they
   * are absent.
   */
  @GetMapping("/windTurbineStatusData/{startTime}/{endTime}/{page}/{size}")
  public ResponseVO findByTimeBetweenForPaging(@PathVariable("startTime") Long startTime,
      @PathVariable("endTime") Long endTime, @PathVariable("page") Integer page,
      @PathVariable("size") Integer size, String timeSortOrder, String noSortOrder) {
    Map<String, Object> map = new HashMap<>();
    try {
      map =
          windTurbineStatusDataService.findByTimeBetweenForPaging(new Date(startTime),
              new Date(endTime), page, size, timeSortOrder, noSortOrder);
      return ResponseVO.success(map);
    } catch (Exception e) {
      e.printStackTrace();
      log.error("风机分页查询错误");
      // Any failure is reported in the body as a fail result carrying the exception text, not as
      // an HTTP error status.
      return ResponseVO.fail(e.toString());
    }

  }

  /**
   * The no segment binds to an array of equipment numbers, so a comma-separated value such as 3,5
   * yields {3, 5}.
   */
  @GetMapping("/windTurbineStatusData/{startTime}/{endTime}/{page}/{size}/{no}")
  public ResponseVO findByTimeBetweenForPaging(@PathVariable("startTime") Long startTime,
      @PathVariable("endTime") Long endTime, @PathVariable("page") Integer page,
      @PathVariable("size") Integer size, @PathVariable("no") Integer[] no, String timeSortOrder,
      String noSortOrder) {
    Map<String, Object> map = new HashMap<>();
    try {
      map =
          windTurbineStatusDataService.findByTimeBetweenAndNoForPaging(new Date(startTime),
              new Date(endTime), page, size, no, timeSortOrder, noSortOrder);
      return ResponseVO.success(map);
    } catch (Exception e) {
      e.printStackTrace();
      log.error("按设备号风机分页查询错误");
      return ResponseVO.fail(e.toString());
    }

  }

  @GetMapping("/export/windTurbineStatusData/{startTime}/{endTime}/{no}")
  public ResponseVO findByTimeBetweenAndNoIn(@PathVariable("startTime") Long startTime,
      @PathVariable("endTime") Long endTime, @PathVariable("no") Integer[] no,
      HttpServletResponse response) {
    BufferedOutputStream bos = null;
    try {
      List<WindTurbineInfo> windTurbineInfos = windTurbineInfoService.findAllByOrderByIdAsc();
      // Maps turbine id to name for the rows below; an equipment number with no matching id prints
      // as the text null.
      Map<Integer, String> map = new HashMap<>();
      windTurbineInfos.forEach(windTurbineInfo -> {
        map.put(windTurbineInfo.getId(), windTurbineInfo.getName());
      });
      StringBuilder templateContent = new StringBuilder();

      response.setCharacterEncoding("UTF-8");
      List<WindTurbineStatusData> windTurbineStatusDatas =
          windTurbineStatusDataService.findByTimeAndNoIn(new Date(startTime), new Date(endTime), no);
      // Stream sorts are stable, so the second sort sets the order and the first only breaks ties.
      // For example, (t2,no1),(t1,no2),(t1,no1) becomes (t1,no1),(t1,no2),(t2,no1).
      List<WindTurbineStatusData> windTurbineStatusDataList = windTurbineStatusDatas.stream()
          .sorted(Comparator.comparing(AbstractEquipmentStatusData::getEquipmentNo))
          .sorted(Comparator.comparing(AbstractEquipmentStatusData::getTime))
          .collect(Collectors.toList());

      // Fifteen quoted column titles, matching the fifteen comma-joined fields appended per record
      // below; every line ends with CRLF.
      String header = "\"时间\",\"设备编号\",\"有功(KW)\",\"无功(KW)\",\"功率因数\","
          + "\"电压(V)\",\"电流(A)\",\"当日发电量(kW-h)\",\"当日并网小时\",\"转速(rpm)\",\"风速(m/s)\","
          + "\"风向(°)\",\"温度(℃)\",\"桨距角(°)\",\"状态\"" + "\r\n";

      templateContent.append(header);

      StringBuilder content = new StringBuilder();
      for (WindTurbineStatusData s : windTurbineStatusDataList) {
        // Values are written unquoted, and the equipment column carries the turbine name rather
        // than its number.
        content.append(DateFormatUtils.format(s.getTime(), "yyyy-MM-dd HH:mm:ss") + ","
            + map.get(s.getEquipmentNo()) + "," + s.getActivePower() + "," + s.getReactivePower()
            + ","
            + s.getPowerFactor() + "," + s.getVoltage() + "," + s.getElectricalCurrent() + ","
            + s.getDayElectricQuantity() + "," + s.getDayGridConnectedHours() + ","
            + s.getWindWheelRatedSpeed() + "," + s.getWs() + "," + s.getWd() + "," + s.getT() + ","
            + s.getPitchAngle() + "," + s.getStatus() + "\r\n");
      }

      templateContent.append(content.toString());

      SimpleDateFormat sdf = new SimpleDateFormat("yyyy-MM-dd");

      // SimpleDateFormat.format accepts the Long millis as a Number, so the filename shows the
      // request's start and end dates.
      response.setContentType("application/x-msdownload;charset=UTF-8");
      // 防止特殊符号出现乱码
      response.setHeader("Content-disposition",
          "attachment; filename=" + URLEncoder.encode(
              sdf.format(startTime) + "至" + sdf.format(endTime) + "风机导出文件.csv", "UTF-8"));

      // 使用缓冲流
      byte[] templateContentBytes = templateContent.toString().getBytes("UTF-8");
      // The stream is opened only after the content type and filename header are set, since
      // writing body bytes commits the response headers.
      bos = new BufferedOutputStream(response.getOutputStream());
      // 写入UTF-8 BOM
      bos.write(new byte[] { (byte) 0xEF, (byte) 0xBB, (byte) 0xBF });
      bos.write(templateContentBytes);

      // flushBuffer commits status and headers; bytes still held in bos are pushed out when it is
      // closed in the finally block.
      response.flushBuffer();

      templateContent = null;

    } catch (Exception e) {
      log.error("系统错误：" + e.getMessage(), e);
      // Unlike the paging endpoints, an export failure is rethrown rather than returned as a fail
      // result.
      throw new RuntimeException(e);
    }finally{
      // bos is still null if the failure came before the stream was opened, and then there is
      // nothing to close.
      if(bos != null){
        try {
          bos.close();
        } catch (IOException e) {
          log.error("系统错误：" + e.getMessage(), e);
        }
      }
    }

    return ResponseVO.success();
  }

}
