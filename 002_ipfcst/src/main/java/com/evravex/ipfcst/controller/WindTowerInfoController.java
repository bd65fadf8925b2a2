/*
 * Serves every wind-tower record at GET /windTowerInfos, in the ascending-id order the service
 * returns, wrapped in ResponseVO.success. Any exception is logged and returned as ResponseVO.fail
 * with the exception text.
 */
package com.evravex.ipfcst.controller;

import com.evravex.ipfcst.common.core.web.vo.ResponseVO;
import com.evravex.ipfcst.common.data.entity.WindTowerInfo;
import com.evravex.ipfcst.service.WindTowerInfoService;

import java.util.ArrayList;
import java.util.List;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;
import org.springframework.beans.factory.annotation.Autowired;
import org.springframework.web.bind.annotation.GetMapping;
import org.springframework.web.bind.annotation.RestController;

/**
 * @ClassName WindTowerInfoController
 * @Desc 测风塔信息controller
 */
@RestController
public class WindTowerInfoController {

	private final static Logger log = LoggerFactory.getLogger(WindTowerInfoController.class);

	private final WindTowerInfoService windTowerInfoService;

	@Autowired
	public WindTowerInfoController(WindTowerInfoService windTowerInfoService) {
		this.windTowerInfoService = windTowerInfoService;
	}

	/**
	 * @Desc 查询所有测风塔信息
	 */
	@GetMapping(value = "/windTowerInfos")
	public ResponseVO findAllByOrderByIdAsc() {
		// This list is always replaced by the service result before it is returned. The catch path
		// never returns it.
		List<WindTowerInfo> list = new ArrayList<>();
		try {

			list = windTowerInfoService.findAllByOrderByIdAsc();

			return ResponseVO.success(list);
		} catch (Exception e) {
			e.printStackTrace();
			log.error("测风塔信息查询错误");
			return ResponseVO.fail(e.toString());
		}
	}
}
