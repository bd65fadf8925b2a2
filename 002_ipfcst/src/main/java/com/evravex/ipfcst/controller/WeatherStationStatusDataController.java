/*
 * Serves weather-station readings over HTTP GET. Each query handler takes epoch-millisecond path
 * values, wraps most of them in Dates, calls WeatherStationStatusDataService and wraps the
 * returned map or list in a ResponseVO. Query failures are caught, logged and returned as
 * ResponseVO.fail carrying the exception text, so the client gets a response body instead of an
 * error. The export handler runs the same time-step query and writes its "content" list as a UTF-8
 * CSV attachment.
 */
package com.evravex.ipfcst.controller;

import com.evravex.ipfcst.common.core.web.vo.ResponseVO;
import com.evravex.ipfcst.common.data.entity.WeatherStationStatusData;
import com.evravex.ipfcst.service.WeatherStationStatusDataService;

import java.io.BufferedOutputStream;
import java.io.IOException;
import java.net.URLEncoder;
import java.text.SimpleDateFormat;
import java.util.Date;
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

/**
 * @ClassName WeatherStationStatusDataController
 * @Desc 气象站数据Controller
 */
@RestController
public class WeatherStationStatusDataController {

	private final static Logger log = LoggerFactory.getLogger(WeatherStationStatusDataController.class);

	private final WeatherStationStatusDataService weatherStationStatusDataService;

	/**
	 * The service is supplied through the constructor and is the only collaborator the handlers
	 * use.
	 */
	@Autowired
	public WeatherStationStatusDataController(WeatherStationStatusDataService weatherStationStatusDataService) {
		this.weatherStationStatusDataService = weatherStationStatusDataService;
	}

	/**
	 * @Desc 查询气象站数据
	 */
	@GetMapping(value = "/weatherStationStatusData/{startTime}/{endTime}/{no}")
	public ResponseVO findByTimeBetweenAndEquipmentNo(@PathVariable("startTime") Long startTime, @PathVariable("endTime") Long endTime, @PathVariable("no") Integer no) {
		// This empty map is always replaced by the service result before it is returned; the catch
		// path returns fail instead of the map.
		Map<String, Object> map = new HashMap<>();
		try {

			// startTime and endTime are epoch milliseconds. For example, 1000 and 61000 span one
			// minute of readings for station no.
			map = weatherStationStatusDataService.findByTimeBetweenAndEquipmentNo(new Date(startTime), new Date(endTime), no);

			return ResponseVO.success(map);
		} catch (Exception e) {
			e.printStackTrace();
			log.error("气象数据查询错误");
			return ResponseVO.fail(e.toString());
		}
	}

	/**
	 * @Desc 查询气象站数据（分页）
	 */
	@GetMapping(value = "/weatherStationStatusData/{startTime}/{endTime}/{page}/{size}/{no}")
	public ResponseVO findByTimeBetweenForPaging(@PathVariable("startTime") Long startTime, @PathVariable("endTime") Long endTime, @PathVariable("page") Integer page, @PathVariable("size") Integer size, @PathVariable("no") Integer no, String sortOrder) {
		Map<String, Object> map = new HashMap<>();
		try {

			// Spring picks among the routes under this prefix by segment count: three values
			// select the plain range query, four the time-step query and five this paged one.
			// sortOrder has no path variable, so Spring binds it from an optional query parameter
			// of that name, and it may be null.
			map = weatherStationStatusDataService.findByTimeBetweenForPaging(new Date(startTime), new Date(endTime), page, size, no, sortOrder);

			return ResponseVO.success(map);
		} catch (Exception e) {
			e.printStackTrace();
			log.error("气象数据分页查询错误");
			return ResponseVO.fail(e.toString());
		}
	}


	/**
	 * @Desc 气象数据综合查询
	 */
	@GetMapping(value = "/weatherStationStatusData/{startTime}/{endTime}/{no}/{jgTime}")
	public ResponseVO findByTimeBetweenAndNoAndTimeStep(@PathVariable("startTime") Long startTime, @PathVariable("endTime") Long endTime,
														@PathVariable("no") Integer no, @PathVariable("jgTime") Long jgTime, String sortOrder) {
		Map<String, Object> map = new HashMap<>();
		try {
			// jgTime goes to the service unchanged as a Long, together with the Date range. The
			// export below makes the same call.
			map = weatherStationStatusDataService.findByTimeBetweenAndNoAndTimeStep(new Date(startTime), new Date(endTime), no, jgTime, sortOrder);
			return ResponseVO.success(map);
		} catch (Exception e) {
			e.printStackTrace();
			log.error("气象数据分页查询错误");
			return ResponseVO.fail(e.toString());
		}
	}

	/**
	 * @Desc 按日期类型和数据类型查询气象数据
	 */
	@GetMapping(value = "/weatherData/{startTime}/{endTime}/{no}/{dateType}/{dataType}")
	public ResponseVO findWeatherData(@PathVariable("startTime") Long startTime, @PathVariable("endTime") Long endTime,
									  @PathVariable("no") Integer no, @PathVariable("dateType") String dateType,
									  @PathVariable("dataType") String dataType) {
		try {
			// Here the raw Long bounds reach the service without Date conversion. dateType and
			// dataType are free strings that the service interprets, and the result is a list of
			// row maps instead of one map.
			List<Map<String, Object>> weatherData = weatherStationStatusDataService.findWeatherData(startTime, endTime, no, dateType, dataType);
			return ResponseVO.success(weatherData);
		} catch (Exception e) {
			e.printStackTrace();
			log.error("气象数据分页查询错误");
			return ResponseVO.fail(e.toString());
		}
	}


	/**
	 * @Desc 气象数据导出
	 */
	@GetMapping(value = "export/weatherStationStatusData/{startTime}/{endTime}/{no}/{jgTime}")
	public ResponseVO export(@PathVariable("startTime") Long startTime, @PathVariable("endTime") Long endTime,
							 @PathVariable("no") Integer no, @PathVariable("jgTime") Long jgTime,
							 String sortOrder, HttpServletResponse response) {
		BufferedOutputStream bos = null;
		try {
			// Because the export reuses the time-step query, the file holds the same rows, in the
			// same sortOrder, as the JSON endpoint.
			Map<String, Object> map = weatherStationStatusDataService.findByTimeBetweenAndNoAndTimeStep(new Date(startTime), new Date(endTime), no, jgTime, sortOrder);
			SimpleDateFormat sdf1 = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss");
			// Only the "content" entry is used. A missing key gives null, and the loop then
			// throws; the catch wraps that error in a RuntimeException.
			List<WeatherStationStatusData> weatherStationStatusDataList = ((List<WeatherStationStatusData>) map.get("content"));
			StringBuilder templateContent = new StringBuilder();
			response.setCharacterEncoding("UTF-8");
			// Sixteen quoted column titles, in the same order as the sixteen getters that each row
			// appends below.
			String header = "\"接收时间\",\"总辐射\",\"直接辐射\",\"散射辐射\",\"斜面辐射\",\"环境温度\",\"气压\",\"湿度\",\"背板温度\",\"风速\",\"风向\",\"日照小时数\",\"总辐射日累积\",\"直接辐射日累积\",\"散射辐射日累积\",\"斜面辐射日累积\",\r\n";
			StringBuilder content = new StringBuilder();
			for (WeatherStationStatusData w : weatherStationStatusDataList) {
				// Each record becomes one CRLF-terminated line. The time is formatted to the
				// second, and the other values are written in their string form without quotes.
				content.append(sdf1.format(w.getTime()) + ","
						+ w.getGlobalR() + ","
						+ w.getDirectR() + ","
						+ w.getDiffuseR() + ","
						+ w.getObliqueR() + ","
						+ w.getAirT() + ","
						+ w.getP() + ","
						+ w.getRh() + ","
						+ w.getCellT() + ","
						+ w.getWs() + ","
						+ w.getWd() + ","
						+ w.getHourDA() + ","
						+ w.getGlobalRDA() + ","
						+ w.getDirectRDA() + ","
						+ w.getDiffuseRDA() + ","
						+ w.getObliqueRDA() + "\r\n");
			}

			templateContent.append(header);
			templateContent.append(content.toString());

			SimpleDateFormat sdf = new SimpleDateFormat("yyyy-MM-dd");
			response.setContentType("application/x-msdownload;charset=UTF-8");
			// format takes the Long directly as epoch milliseconds, so only the day of each bound
			// appears, joined by 至. The whole name is URL-encoded so the non-ASCII text can go in
			// the header.
			response.setHeader("Content-disposition", "attachment; filename=" + URLEncoder.encode(sdf.format(startTime) + "至" + sdf.format(endTime) + "气象站数据导出文件.csv", "UTF-8"));

			byte[] templateContentBytes = templateContent.toString().getBytes("UTF-8");
			bos = new BufferedOutputStream(response.getOutputStream());
			// UTF-8 BOM so that spreadsheet programs detect the encoding
			bos.write(new byte[]{(byte) 0xEF, (byte) 0xBB, (byte) 0xBF});
			bos.write(templateContentBytes);
			// Sends the buffered bytes and commits the response. The finally block still closes
			// the stream if writing failed.
			response.flushBuffer();
			templateContent = null;
		} catch (Exception e) {
			// Failures are logged with their stack trace and rethrown wrapped, not returned as
			// ResponseVO.fail as in the query handlers.
			log.error("系统错误：" + e.getMessage(), e);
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
		// Reached only after the CSV has been written and flushed.
		return ResponseVO.success();
	}


}
