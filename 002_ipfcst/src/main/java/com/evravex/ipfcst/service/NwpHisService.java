/*
 * Picks historical NWP records for a window at a fixed step, keeping at most one record per
 * aligned step time. The records are fetched once, then matched by exact preTime against each step
 * from the rounded-up start to the exclusive end.
 */
package com.evravex.ipfcst.service;

import com.evravex.ipfcst.common.data.entity.NwpHis;
import com.evravex.ipfcst.common.data.repository.NwpHisRepository;

import java.math.BigDecimal;
import java.util.ArrayList;
import java.util.List;
import java.util.stream.Collectors;

import org.springframework.beans.factory.annotation.Autowired;
import org.springframework.stereotype.Service;

@Service
public class NwpHisService {

    private final NwpHisRepository nwpHisRepository;

    @Autowired
    public NwpHisService(NwpHisRepository nwpHisRepository) {
        this.nwpHisRepository = nwpHisRepository;
    }

    /**
     * Steps with no matching record are skipped rather than filled with null. The result can
     * therefore be shorter than the number of steps, and its positions do not map to fixed times.
     * A timeStep of zero makes the modulo throw ArithmeticException.
     */
    public List<NwpHis> findByPreTimeBetweenAndForecastHowLongAgo(Long startTime, Long endTime, Integer howLongAgo, Long timeStep) {
        List<NwpHis> list = new ArrayList<>();
        List<NwpHis> resultList = new ArrayList<>();
        list = nwpHisRepository.findByPreTimeBetweenAndForecastHowLongAgo(startTime, endTime, howLongAgo);

        // 起始时间对齐到下一个步长整点
        if (startTime % timeStep != 0) {
            startTime = startTime - (startTime % timeStep) + timeStep;
        }
        BigDecimal nullBig = new BigDecimal(-99);
        for (long i = startTime; i < endTime; i += timeStep) {
            long finalI = i;
            List<NwpHis> w = list.stream().filter(t -> t.getPreTime() == finalI)
                    .collect(Collectors.toList());
            // If several records share a preTime, only the first in repository order is kept.
            if (w.size() > 0) {
                resultList.add(w.get(0));
            }
        }
        return resultList;
    }
}
