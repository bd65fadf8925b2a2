/*
 * Serves every wind-turbine record at GET /windTurbineInfos, in the ascending-id order the service
 * returns, wrapped in ResponseVO.success. Any exception is printed, logged and returned as
 * ResponseVO.fail with the exception text.
 */
package com.evravex.ipfcst.controller;

import com.evravex.ipfcst.common.core.web.vo.ResponseVO;
import com.evravex.ipfcst.common.data.entity.WindTurbineInfo;
import com.evravex.ipfcst.service.WindTurbineInfoService;

import java.util.ArrayList;
import java.util.List;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;
import org.springframework.beans.factory.annotation.Autowired;
import org.springframework.web.bind.annotation.GetMapping;
import org.springframework.web.bind.annotation.RestController;

/**
 * @ClassName WindTurbineInfoController
 * @Desc 风机信息controller
 */
@RestController
public class WindTurbineInfoController {

	private final static Logger log = LoggerFactory.getLogger(WindTurbineInfoController.class);

	private final WindTurbineInfoService windTurbineInfoService;

	@Autowired
	public WindTurbineInfoController(WindTurbineInfoService windTurbineInfoService) {
		this.windTurbineInfoService = windTurbineInfoService;
	}

	/**
	 * @Desc 查询所有风机信息
	 */
	@GetMapping(value = "/windTurbineInfos")
	public ResponseVO findAllByOrderByIdAsc() {
		// This list is always replaced by the service result before it is returned. The catch path
		// never returns it.
		List<WindTurbineInfo> list = new ArrayList<>();
		try {

			list = windTurbineInfoService.findAllByOrderByIdAsc();

			return ResponseVO.success(list);
		} catch (Exception e) {
			e.printStackTrace();
			log.error("查询所有风机信息错误");
			return ResponseVO.fail(e.toString());
		}
	}
}
