/*
 * Serves wind-tower readings over HTTP GET: paged, chart, time-step and anemometer-speed queries
 * call WindTowerStatusDataService and wrap the result in ResponseVO. The export handler runs the
 * time-step query, turns its column keys into display titles through EquipmentAttributeService,
 * and writes a UTF-8 CSV attachment. Every handler except queryAnemometerSpeed and export catches
 * exceptions and returns ResponseVO.fail with the exception text.
 */
package com.evravex.ipfcst.controller;

import com.evravex.ipfcst.common.core.web.vo.ResponseVO;
import com.evravex.ipfcst.service.EquipmentAttributeService;
import com.evravex.ipfcst.service.WindTowerStatusDataService;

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
 * @ClassName WindTowerStatusDataController
 * @Desc 测风塔状态数据Controller
 */
@RestController
public class WindTowerStatusDataController {

	private final static Logger log = LoggerFactory.getLogger(WindTowerStatusDataController.class);

	private final WindTowerStatusDataService windTowerStatusDataService;
	/**
	 * Used only by export, to look up the column titles for the CSV header.
	 */
	private final EquipmentAttributeService equipmentAttributeService;

	@Autowired
	public WindTowerStatusDataController(WindTowerStatusDataService windTowerStatusDataService, EquipmentAttributeService equipmentAttributeService) {
		this.windTowerStatusDataService = windTowerStatusDataService;
		this.equipmentAttributeService = equipmentAttributeService;
	}

	/**
	 * @Desc 查询测风塔数据
	 */
	@GetMapping(value = "/windTowerStatusData/{startTime}/{endTime}/{page}/{size}/{no}")
	public ResponseVO findByTimeBetweenForPaging(@PathVariable("startTime") Long startTime, @PathVariable("endTime") Long endTime, @PathVariable("page") Integer page, @PathVariable("size") Integer size, @PathVariable("no") Integer no, String sortOrder) {

		Map<String, Object> map = new HashMap<>();
		try {

			// Timestamps arrive as epoch milliseconds and are wrapped in Dates. sortOrder comes
			// from an optional query parameter and may be null.
			map = windTowerStatusDataService.findByTimeBetweenForPaging(new Date(startTime), new Date(endTime), page, size, no, sortOrder);
			return ResponseVO.success(map);
		} catch (Exception e) {
			e.printStackTrace();
			log.error("测风塔数据分页查询错误");
			return ResponseVO.fail(e.toString());
		}
	}


	/**
	 * @Desc 测风塔曲线查询数据
	 */
	@GetMapping(value = "/windTowerStatusData/{startTime}/{endTime}/{no}")
	public ResponseVO queryCharts(@PathVariable("startTime") Long startTime,
								  @PathVariable("endTime") Long endTime,
								  @PathVariable("no") Integer no) {
		Map<String, Object> map = new HashMap<>();
		try {

			// The chart query takes the raw Long bounds instead of Dates. With three segments
			// after the prefix, this route is chosen over the four-segment time-step route and the
			// five-segment paged route.
			map = windTowerStatusDataService.queryCharts(startTime, endTime, no);

			return ResponseVO.success(map);
		} catch (Exception e) {
			e.printStackTrace();
			log.error("测风塔数据查询错误");
			return ResponseVO.fail(e.toString());
		}
	}


	/**
	 * @Desc 测风数据综合查询
	 */
	@GetMapping(value = "/windTowerStatusData/{startTime}/{endTime}/{no}/{jgTime}")
	public ResponseVO findByTimeBetweenAndNoAndTimeStep(@PathVariable("startTime") Long startTime, @PathVariable("endTime") Long endTime,
														@PathVariable("no") Integer no, @PathVariable("jgTime") Long jgTime, String sortOrder) {
		try {
			// Export reads the "tableHead" and "content" entries of the map this call returns.
			Map<String, Object> map = windTowerStatusDataService.findByTimeBetweenAndNoAndTimeStep(new Date(startTime),
					new Date(endTime), no, jgTime, sortOrder);
			return ResponseVO.success(map);
		} catch (Exception e) {
			e.printStackTrace();
			log.error("测风数据分页查询错误");
			return ResponseVO.fail(e.toString());
		}
	}

	@GetMapping("queryAnemometerSpeed/{startTime}/{endTime}/{no}/{dateType}/{dataType}")
	public ResponseVO queryAnemometerSpeed(@PathVariable Long startTime, @PathVariable Long endTime,
										   @PathVariable Integer no, @PathVariable String dateType,
										   @PathVariable String dataType) {
		// The service takes dateType before no, which differs from the path order. There is no
		// try/catch here, so a service exception reaches Spring instead of becoming
		// ResponseVO.fail.
		List<Map<String, Object>> list = windTowerStatusDataService.queryAnemometerSpeed(startTime, endTime, dateType, no, dataType);
		return ResponseVO.success(list);
	}


	/**
	 * @Desc 测风塔数据导出
	 */
	@GetMapping(value = "export/windTowerStatusData/{startTime}/{endTime}/{no}/{jgTime}")
	public ResponseVO export(@PathVariable("startTime") Long startTime, @PathVariable("endTime") Long endTime, @PathVariable("no") Integer no, @PathVariable("jgTime") Long jgTime, String sortOrder, HttpServletResponse response) {
		BufferedOutputStream bos = null;
		try {
			Map<String, Object> map = windTowerStatusDataService.findByTimeBetweenAndNoAndTimeStep(new Date(startTime), new Date(endTime), no, jgTime, sortOrder);
			// Maps each column key from "tableHead" to the display title used in the header row.
			Map<String, String> eqData = equipmentAttributeService.findByEquipmentTypeforWINDTOWER();
			// tableHead lists the data keys in column order. Each content row is a map with
			// "time", "equipmentNo" and a value under each of those keys.
			List<String> newThList = (List<String>) map.get("tableHead");
			List<Map<String, Object>> dataResult = (List<Map<String, Object>>) map.get("content");

			StringBuilder templateContent = new StringBuilder();
			response.setCharacterEncoding("UTF-8");
			String header = "\"接入时间\",\"设备编号\",";

			for (String s : newThList) {
				// A key with no title in eqData makes Map.get return null, and string
				// concatenation writes it as the text null.
				header += eqData.get(s) + ",";
			}
			header += "\r\n";

			StringBuilder content = new StringBuilder();

			for (Map<String, Object> dataMap : dataResult) {
				// Row cells follow the header order: time, equipment number, then one value per
				// tableHead key, each followed by a comma. For example, tableHead [a, b] and the
				// row {time=t, equipmentNo=3, a=1, b=2} give t,3,1,2 with a trailing comma, then
				// CRLF.
				content.append(dataMap.get("time") + ",");
				content.append(dataMap.get("equipmentNo") + ",");
				for (String s : newThList) {
					content.append(dataMap.get(s) + ",");
				}
				content.append("\r\n");
			}
			templateContent.append(header);
			templateContent.append(content.toString());

			SimpleDateFormat sdf = new SimpleDateFormat("yyyy-MM-dd");
			response.setContentType("application/x-msdownload;charset=UTF-8");
			// The file name shows the day of each epoch-millisecond bound and is URL-encoded so
			// the non-ASCII text can go in the header.
			response.setHeader("Content-disposition", "attachment; filename=" + URLEncoder.encode(sdf.format(startTime) + "至" + sdf.format(endTime) + "测风塔数据导出文件.csv", "UTF-8"));

			byte[] templateContentBytes = templateContent.toString().getBytes("UTF-8");
			bos = new BufferedOutputStream(response.getOutputStream());
			// UTF-8 BOM so that spreadsheet programs detect the encoding
			bos.write(new byte[]{(byte) 0xEF, (byte) 0xBB, (byte) 0xBF});
			bos.write(templateContentBytes);
			// Commits the response once the BOM and data bytes are written. The stream is closed
			// in finally.
			response.flushBuffer();
			templateContent = null;
		} catch (Exception e) {
			// Failures are logged and rethrown wrapped, not returned as ResponseVO.fail.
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
		return ResponseVO.success();
	}
}
