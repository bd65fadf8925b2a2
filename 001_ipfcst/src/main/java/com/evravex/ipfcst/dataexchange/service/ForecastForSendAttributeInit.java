/*
 * Seeds the forecast forwarding attribute table once at startup: as an ApplicationRunner it runs
 * after the Spring context is ready, and it writes rows only when the repository reports zero
 * rows.
 */
package com.evravex.ipfcst.dataexchange.service;

import com.evravex.ipfcst.common.data.entity.ForecastForSendAttribute;
import com.evravex.ipfcst.common.data.entity.ForecastForSendAttribute.ForecastType;
import com.evravex.ipfcst.dataexchange.repository.ForecastForSendAttributeRepository;

import java.util.ArrayList;
import java.util.List;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;
import org.springframework.boot.ApplicationArguments;
import org.springframework.boot.ApplicationRunner;
import org.springframework.stereotype.Component;

/**
 * 预测转发属性初始化
 * On a start with an empty T_FORECAST_FOR_SEND_ATTRIBUTE the rows that ForecastDataGainer reads are
 * created: nodes 0..10 with points 1..96 (key node*96+point) for the two short-term types, nodes
 * 0..3 with points 1..4 (key node*4+point) for the two ultra-short types.
 */
@Component
public class ForecastForSendAttributeInit implements ApplicationRunner {

    private static final Logger log = LoggerFactory.getLogger(ForecastForSendAttributeInit.class);

    private final ForecastForSendAttributeRepository forecastForSendAttributeRepository;

    public ForecastForSendAttributeInit(ForecastForSendAttributeRepository forecastForSendAttributeRepository) {
        this.forecastForSendAttributeRepository = forecastForSendAttributeRepository;
    }

    @Override
    public void run(ApplicationArguments args) {
        // Any existing row, even one, skips the whole step, so a partly filled table is left as it
        // is.
        if (forecastForSendAttributeRepository.count() == 0) {
            List<ForecastForSendAttribute> attributes = new ArrayList<>();
            for (ForecastType forecastType : ForecastType.values()) {
                // Only the two short-term types get 11 nodes of 96 points, 11 × 96 = 1056 rows
                // each; every other type gets 4 nodes of 4 points, 16 rows.
                boolean shortTerm = forecastType == ForecastType.SHORT_AVAILABLE || forecastType == ForecastType.SHORT_THEORETICAL;
                for (int forecastNode = 0; forecastNode < (shortTerm ? 11 : 4); forecastNode++) {
                    for (int pointNumber = 1; pointNumber <= (shortTerm ? 96 : 4); pointNumber++) {
                        ForecastForSendAttribute attribute = new ForecastForSendAttribute();
                        attribute.setForecastType(forecastType);
                        attribute.setForecastNode(forecastNode);
                        attribute.setPointNumber(pointNumber);
                        attributes.add(attribute);
                    }
                }
            }
            // All rows are written in one saveAll call after the loops, so the count logged is the
            // full total: 2112 for the short-term types plus 16 for each other type.
            forecastForSendAttributeRepository.saveAll(attributes);
            log.info("预测转发属性表为空，已创建{}条预测转发属性", attributes.size());
        }
    }
}
