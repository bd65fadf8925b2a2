package com.evravex.ipfcst.common.core.integration.correct.dq;

import java.util.List;
import java.util.Map;

/**
 * 短期功率预测校正接口
 */
public interface IForePowerShortTermCorrect {

    /**
     * 回传数据
     * @param osuId
     * @param id
     * @param forcast
     * @param nwp
     * @param starTime
     * @param endTime
     * @return
     */
    String pushData(String osuId, Integer id, List forcast, List nwp,
                    Long starTime, Long endTime);


    /**
     * 下发功率预测结果、气象数据
     * @param id
     * @return
     */
    Map getCorrectData(Integer id);

    /**
     * 标志位
     * @return
     */
    String beanType();
}
