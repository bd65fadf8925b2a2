/*
 * Serves read-only lookups of ForecastForSendAttribute records by forecast node and forecast type,
 * optionally narrowed by point number, straight from the repository injected through the
 * constructor.
 */
package com.evravex.ipfcst.dataexchange.controller;

import com.evravex.ipfcst.common.core.web.vo.ResponseVO;
import com.evravex.ipfcst.common.data.entity.ForecastForSendAttribute;
import com.evravex.ipfcst.dataexchange.repository.ForecastForSendAttributeRepository;

import java.util.List;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;
import org.springframework.beans.factory.annotation.Autowired;
import org.springframework.web.bind.annotation.GetMapping;
import org.springframework.web.bind.annotation.PathVariable;
import org.springframework.web.bind.annotation.RequestMapping;
import org.springframework.web.bind.annotation.RestController;

@RestController
@RequestMapping("/dataExchange/ForecastForSendAttribute")
public class ForecastForSendAttributeController {

    private static final Logger log = LoggerFactory.getLogger(ForecastForSendAttributeController.class);

    /**
     * Set once by the constructor, which Spring calls with the repository bean.
     */
    private ForecastForSendAttributeRepository forecastForSendAttributeRepository;

    @Autowired
    public ForecastForSendAttributeController(ForecastForSendAttributeRepository forecastForSendAttributeRepository) {
        this.forecastForSendAttributeRepository = forecastForSendAttributeRepository;
    }


    @GetMapping("/{forecastNode}/{forcastType}")
    public ResponseVO get(@PathVariable("forecastNode") Integer forecastNode,
                          @PathVariable("forcastType") String forcastType1){
        try {
            // The path string must match a ForecastType constant name exactly; otherwise valueOf
            // throws IllegalArgumentException, which the catch below turns into ResponseVO.fail,
            // just as it does any repository error.
            ForecastForSendAttribute.ForecastType forcastType = ForecastForSendAttribute.ForecastType.valueOf(forcastType1);
            List<ForecastForSendAttribute> list = forecastForSendAttributeRepository.findByForecastNodeAndForecastType(forecastNode, forcastType);
            return ResponseVO.success(list);
        } catch (Exception e){
            e.printStackTrace();
            log.error("查询异常");
            return ResponseVO.fail();
        }
    }

    @GetMapping("/getAttributeBypoint/{pointNumber}/{forecastNode}/{forcastType}")
    public ResponseVO getAttributeByPoint(@PathVariable("pointNumber") Integer pointNumber,
                                          @PathVariable("forecastNode") Integer forecastNode,
                                          @PathVariable("forcastType") String forcastType1){
        try {
            // Same conversion and error handling as get, with pointNumber added as a third
            // criterion; an empty result list is still returned as success.
            ForecastForSendAttribute.ForecastType forcastType = ForecastForSendAttribute.ForecastType.valueOf(forcastType1);
            List<ForecastForSendAttribute> list = forecastForSendAttributeRepository.findByPointNumberAndForecastNodeAndForecastType(pointNumber, forecastNode, forcastType);
            return ResponseVO.success(list);
        } catch (Exception e){
            e.printStackTrace();
            log.error("查询预测属性id异常");
            return ResponseVO.fail();
        }
    }
}
