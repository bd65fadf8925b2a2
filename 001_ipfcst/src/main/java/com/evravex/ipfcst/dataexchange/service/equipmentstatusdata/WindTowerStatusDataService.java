/*
 * Tracks, for each wind tower, whether the wind speed readings at each measured height are missing
 * or stuck, and stores each reading. save passes the reading to a per-tower DeadValueChecker,
 * which is created on that tower's first save and compares each height's value with the previous
 * one. The resulting abnormal code is written onto the record, remembered under the tower number,
 * and then the record is persisted. The getIsAbnormal methods read only those remembered codes, so
 * they reflect the latest save for each tower and know nothing of towers not saved since startup.
 * The heights checked are those that appear both in the tower's gather data point fields and in
 * the layerConcerned system parameter, which is read once at construction.
 */
package com.evravex.ipfcst.dataexchange.service.equipmentstatusdata;

import com.evravex.ipfcst.common.data.constant.enums.AbnormalCode;
import com.evravex.ipfcst.common.data.constant.enums.EquipmentTypeEnum;
import com.evravex.ipfcst.common.data.entity.ProtocolGatherDataPoint;
import com.evravex.ipfcst.common.data.entity.WindTowerStatusData;
import com.evravex.ipfcst.common.data.repository.WindTowerStatusDataRepository;
import com.evravex.ipfcst.console.service.SysParameterService;
import com.evravex.ipfcst.dataexchange.service.ProtocolGatherDataPointService;

import java.math.BigDecimal;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collection;
import java.util.Date;
import java.util.HashMap;
import java.util.HashSet;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;
import org.springframework.stereotype.Service;

/**
 * @Description: 测风塔服务
 **/
@Service
public class WindTowerStatusDataService {

    private static final Logger log = LoggerFactory.getLogger(WindTowerStatusDataService.class);
    /**
     * One checker per tower number, kept for the bean's lifetime so its repeat counters carry over
     * from one save to the next.
     */
    private final Map<Integer, DeadValueChecker> deadValueCheckers = new HashMap<>();
    /**
     * Latest abnormal code per tower number, overwritten by each save and empty until the first
     * save.
     */
    private final Map<Integer, AbnormalCode> abnormalSignMap = new HashMap<>();

    private final SysParameterService sysParameterService;
    /**
     * Height labels from the system parameter, split on commas without trimming, so "10, 30"
     * yields " 30", which matches no layer. It is read only in the constructor, so a later change
     * to the parameter has no effect on this instance.
     */
    private final List<String> layerConcerned;

    /**
     * DeadValueChecker filters its layerSet against this list, so it decides which heights are
     * ever checked.
     */
    public List<String> getLayerConcerned() {
        return layerConcerned;
    }

    public WindTowerStatusDataService(SysParameterService sysParameterService,
                                      WindTowerStatusDataRepository windTowerStatusDataRepository,
                                      ProtocolGatherDataPointService protocolGatherDataPointService) {
        this.sysParameterService = sysParameterService;
        layerConcerned = Arrays.asList(sysParameterService.getSysParameter(LAYER_CONCERNED, LAYER_CONCERNED_DEFAULT)
                .split(","));
        this.windTowerStatusDataRepository = windTowerStatusDataRepository;
        this.protocolGatherDataPointService = protocolGatherDataPointService;
    }

    private static final String LAYER_CONCERNED = "layerConcerned";

    /**
     * Used when the parameter is absent; 60, 80 and 100 are not in it, so those heights are
     * checked only if the parameter lists them.
     */
    private static final String LAYER_CONCERNED_DEFAULT = "10,30,50,70,90,HUB";

    final WindTowerStatusDataRepository windTowerStatusDataRepository;

    final ProtocolGatherDataPointService protocolGatherDataPointService;

    public WindTowerStatusData save(WindTowerStatusData windTowerStatusData) {
        // Must run before the put below, because it sets the abnormal code on the record, and that
        // code is then remembered and saved.
        checkForDeadValue(windTowerStatusData);
        // When the equipment number is null the checker is skipped, so the code the record arrived
        // with is stored under a null key.
        abnormalSignMap.put(windTowerStatusData.getEquipmentNo(), windTowerStatusData.getAbnormalCode());
        return windTowerStatusDataRepository.save(windTowerStatusData);
    }

    /**
     * Returns true as soon as any remembered code differs from NORMAL, and false when nothing has
     * been saved yet.
     */
    public Boolean getIsAbnormalData() {
        Collection<AbnormalCode> codes = abnormalSignMap.values();

        for (AbnormalCode code : codes) {
            if (AbnormalCode.NORMAL != code) {
                return true;
            }
        }

        return false;
    }

    /**
     * Joins "tower number, error text" for every remembered tower in HashMap order, with no
     * separator between entries; towers whose code is NORMAL are included with that code's error
     * text.
     */
    public String getIsAbnormalInfo() {
        StringBuilder builder = new StringBuilder();
        for (Map.Entry<Integer, AbnormalCode> entry :
                abnormalSignMap.entrySet()) {

            builder.append("测风塔-" + entry.getKey() + "," + entry.getValue().getErrInfo());
        }

        return builder.toString();
    }

    /**
     * A tower with no save since startup is reported as NORMAL.
     */
    public AbnormalCode getIsAbnormalData(Integer windTowerId) {
        return abnormalSignMap.getOrDefault(windTowerId, AbnormalCode.NORMAL);
    }

    private void checkForDeadValue(WindTowerStatusData windTowerStatusData) {
        //设备编号为空时跳过死值检查
        if (windTowerStatusData.getEquipmentNo() == null) {
            return;
        }
        // Creates the checker on a tower's first save; its constructor queries the tower's gather
        // data points, so that lookup happens once per tower.
        if (!deadValueCheckers.containsKey(windTowerStatusData.getEquipmentNo())) {
            deadValueCheckers.put(windTowerStatusData.getEquipmentNo(), new DeadValueChecker(windTowerStatusData.getEquipmentNo()));
        }
        // The checker returns a single code, which replaces whatever code the record arrived with.
        AbnormalCode abnormalCode = deadValueCheckers.get(windTowerStatusData.getEquipmentNo()).addWindTowerData(windTowerStatusData);
        windTowerStatusData.setAbnormalCode(abnormalCode);
    }

    /**
     * Delegates to the repository and does not touch the checkers or the remembered codes.
     */
    public List<WindTowerStatusData> findByEquipmentNoAndTimeBetween(Integer equipmentNo, Date startTime, Date endTime) {
        return windTowerStatusDataRepository.findByEquipmentNoAndTimeBetween(equipmentNo, startTime, endTime);
    }

    /**
     * 死值检查
     */
    private class DeadValueChecker {
        /**
         * Finds a trailing number of two or three digits ending in 0: "wsInst30" gives "30" and
         * "wsInst100" gives "100", while "wsInst5" or "wsInst15" gives no match.
         */
        private final Pattern pattern = Pattern.compile("[0-9]{1,2}[0]$");
        /**
         * Height labels this tower is checked for; it holds only strings, so retainAll against
         * layerConcerned compares by string equality.
         */
        private final Set layerSet = new HashSet();
        Integer equipmentNo;

        public DeadValueChecker(Integer equipmentNo) {
            this.equipmentNo = equipmentNo;
            List<ProtocolGatherDataPoint> pList = protocolGatherDataPointService.getByEquipmentId(equipmentNo, EquipmentTypeEnum.WINDTOWER);
            for (ProtocolGatherDataPoint point :
                    pList) {
                Matcher matcher = pattern.matcher(point.getEquipmentAttribute().getFieldName());
                if (matcher.find()) {
                    layerSet.add(matcher.group());
                }
            }
            // HUB is added unconditionally, so hub height is checked whenever layerConcerned lists
            // it, even if no data point field names it.
            layerSet.add("HUB");
            // Keeps only heights that are both gathered and configured; for example, fields for
            // 10, 30 and 100 with the default parameter leave {10, 30, HUB}.
            layerSet.retainAll(getLayerConcerned());
        }

        /**
         * Holds at most the ten most recent records, because the oldest is dropped before each new
         * one is added.
         */
        ArrayList<WindTowerStatusData> windTowerStatusDataLastTen = new ArrayList<>();
        /**
         * Last distinct value seen at 10 m. It starts at -99, the same value isNotBlank treats as
         * missing, so the first real reading never counts as a repeat.
         */
        private BigDecimal wsInst10 = new BigDecimal(-99);
        /**
         * Number of consecutive readings equal to wsInst10 after the reading that set it.
         */
        private Integer ws10Times = 0;

        private BigDecimal wsInst30 = new BigDecimal(-99);
        private Integer ws30Times = 0;

        private BigDecimal wsInst50 = new BigDecimal(-99);
        private Integer ws50Times = 0;

        private BigDecimal wsInst60 = new BigDecimal(-99);
        private Integer ws60Times = 0;

        private BigDecimal wsInst70 = new BigDecimal(-99);
        private Integer ws70Times = 0;

        private BigDecimal wsInst80 = new BigDecimal(-99);
        private Integer ws80Times = 0;

        private BigDecimal wsInst90 = new BigDecimal(-99);
        private Integer ws90Times = 0;

        private BigDecimal wsInst100 = new BigDecimal(-99);
        private Integer ws100Times = 0;

        private BigDecimal wsInstHub = new BigDecimal(-99);
        private Integer wsHubTimes = 0;

        /**
         * Applies the same rule to each height in layerSet and collects a code for every height
         * that is missing or stuck; returns NORMAL if none is.
         */
        public AbnormalCode addWindTowerData(WindTowerStatusData windTowerStatusData) {
            Set<AbnormalCode> abnormalCodes = new HashSet<>();
            if (windTowerStatusDataLastTen.size() >= 10) {
                windTowerStatusDataLastTen.remove(0);
            }
            windTowerStatusDataLastTen.add(windTowerStatusData);
            if (layerSet.contains("10")) {
                if (isNotBlank(windTowerStatusData.getWsInst10())) {
                    // compareTo ignores scale, so 5.0 and 5.00 count as the same value.
                    if (wsInst10.compareTo(windTowerStatusData.getWsInst10()) == 0) {
                        //值未变化,将次数+1
                        ws10Times++;
                        // Trace: a reading of 5.0 sets wsInst10 with the count at 0, and each
                        // following 5.0 adds one. DEAD10 therefore first appears on the tenth
                        // repeat, which is the eleventh identical reading in a row, and again on
                        // every identical reading after that.
                        if (ws10Times >= 10) {
                            log.info("测风塔" + equipmentNo + "--10米风速死值达到{}次", ws10Times);
                            abnormalCodes.add(AbnormalCode.DEAD10);
                        }
                    } else {
                        //值有变化,将次数清零
                        ws10Times = 0;
                        wsInst10 = windTowerStatusData.getWsInst10();
                    }
                } else {
                    //空值处理,将次数清零
                    log.info("测风塔" + equipmentNo + "--10米风速为空值");
                    // The stored last value is kept, so if the same value returns after a gap,
                    // counting restarts at one rather than treating it as new.
                    ws10Times = 0;
                    abnormalCodes.add(AbnormalCode.NULL10);
                }
            }
            if (layerSet.contains("30")) {
                if (isNotBlank(windTowerStatusData.getWsInst30())) {
                    if (wsInst30.compareTo(windTowerStatusData.getWsInst30()) == 0) {
                        //值未变化,将次数+1
                        ws30Times++;
                        if (ws30Times >= 10) {
                            log.info("测风塔" + equipmentNo + "--30米风速死值达到{}次", ws30Times);
                            abnormalCodes.add(AbnormalCode.DEAD30);
                        }
                    } else {
                        //值有变化,将次数清零
                        ws30Times = 0;
                        wsInst30 = windTowerStatusData.getWsInst30();
                    }
                } else {
                    //空值处理,将次数清零
                    log.info("测风塔" + equipmentNo + "--30米风速为空值");
                    ws30Times = 0;
                    abnormalCodes.add(AbnormalCode.NULL30);
                }
            }
            if (layerSet.contains("50")) {
                if (isNotBlank(windTowerStatusData.getWsInst50())) {
                    if (wsInst50.compareTo(windTowerStatusData.getWsInst50()) == 0) {
                        //值未变化,将次数+1
                        ws50Times++;
                        if (ws50Times >= 10) {
                            log.info("测风塔" + equipmentNo + "--50米风速死值达到{}次", ws50Times);
                            abnormalCodes.add(AbnormalCode.DEAD50);
                        }
                    } else {
                        //值有变化,将次数清零
                        ws50Times = 0;
                        wsInst50 = windTowerStatusData.getWsInst50();
                    }
                } else {
                    //空值处理,将次数清零
                    log.info("测风塔" + equipmentNo + "--50米风速为空值");
                    ws50Times = 0;
                    abnormalCodes.add(AbnormalCode.NULL50);
                }
            }

            // 60 m follows the same steps as the heights above, but it is in layerSet only when
            // layerConcerned lists it.
            if (layerSet.contains("60")) {
                if (isNotBlank(windTowerStatusData.getWsInst60())) {
                    if (wsInst60.compareTo(windTowerStatusData.getWsInst60()) == 0) {
                        //值未变化,将次数+1
                        ws60Times++;
                        if (ws60Times >= 10) {
                            log.info("测风塔" + equipmentNo + "--60米风速死值达到{}次", ws60Times);
                            abnormalCodes.add(AbnormalCode.DEAD60);
                        }
                    } else {
                        //值有变化,将次数清零
                        ws60Times = 0;
                        wsInst60 = windTowerStatusData.getWsInst60();
                    }
                } else {
                    //空值处理,将次数清零
                    log.info("测风塔" + equipmentNo + "--60米风速为空值");
                    ws60Times = 0;
                    abnormalCodes.add(AbnormalCode.NULL60);
                }
            }

            if (layerSet.contains("70")) {
                if (isNotBlank(windTowerStatusData.getWsInst70())) {
                    if (wsInst70.compareTo(windTowerStatusData.getWsInst70()) == 0) {
                        //值未变化,将次数+1
                        ws70Times++;
                        if (ws70Times >= 10) {
                            log.info("测风塔" + equipmentNo + "--70米风速死值达到{}次", ws70Times);
                            abnormalCodes.add(AbnormalCode.DEAD70);
                        }
                    } else {
                        //值有变化,将次数清零
                        ws70Times = 0;
                        wsInst70 = windTowerStatusData.getWsInst70();
                    }
                } else {
                    //空值处理,将次数清零
                    log.info("测风塔" + equipmentNo + "--70米风速为空值");
                    ws70Times = 0;
                    abnormalCodes.add(AbnormalCode.NULL70);
                }
            }

            if (layerSet.contains("80")) {
                if (isNotBlank(windTowerStatusData.getWsInst80())) {
                    if (wsInst80.compareTo(windTowerStatusData.getWsInst80()) == 0) {
                        //值未变化,将次数+1
                        ws80Times++;
                        if (ws80Times >= 10) {
                            log.info("测风塔" + equipmentNo + "--80米风速死值达到{}次", ws80Times);
                            abnormalCodes.add(AbnormalCode.DEAD80);
                        }
                    } else {
                        //值有变化,将次数清零
                        ws80Times = 0;
                        wsInst80 = windTowerStatusData.getWsInst80();
                    }
                } else {
                    //空值处理,将次数清零
                    log.info("测风塔" + equipmentNo + "--80米风速为空值");
                    ws80Times = 0;
                    abnormalCodes.add(AbnormalCode.NULL80);
                }
            }

            if (layerSet.contains("90")) {
                if (isNotBlank(windTowerStatusData.getWsInst90())) {
                    if (wsInst90.compareTo(windTowerStatusData.getWsInst90()) == 0) {
                        //值未变化,将次数+1
                        ws90Times++;
                        if (ws90Times >= 10) {
                            log.info("测风塔" + equipmentNo + "--90米风速死值达到{}次", ws90Times);
                            abnormalCodes.add(AbnormalCode.DEAD90);
                        }
                    } else {
                        //值有变化,将次数清零
                        ws90Times = 0;
                        wsInst90 = windTowerStatusData.getWsInst90();
                    }
                } else {
                    //空值处理,将次数清零
                    log.info("测风塔" + equipmentNo + "--90米风速为空值");
                    ws90Times = 0;
                    abnormalCodes.add(AbnormalCode.NULL90);
                }
            }

            if (layerSet.contains("100")) {
                if (isNotBlank(windTowerStatusData.getWsInst100())) {
                    if (wsInst100.compareTo(windTowerStatusData.getWsInst100()) == 0) {
                        //值未变化,将次数+1
                        ws100Times++;
                        if (ws100Times >= 10) {
                            log.info("测风塔" + equipmentNo + "--100米风速死值达到{}次", ws100Times);
                            abnormalCodes.add(AbnormalCode.DEAD100);
                        }
                    } else {
                        //值有变化,将次数清零
                        ws100Times = 0;
                        wsInst100 = windTowerStatusData.getWsInst100();
                    }
                } else {
                    //空值处理,将次数清零
                    log.info("测风塔" + equipmentNo + "--100米风速为空值");
                    ws100Times = 0;
                    abnormalCodes.add(AbnormalCode.NULL100);
                }
            }

            // The hub layer reads getWsInstHubHeight and otherwise follows the same steps as the
            // numbered heights.
            if (layerSet.contains("HUB")) {
                if (isNotBlank(windTowerStatusData.getWsInstHubHeight())) {
                    if (wsInstHub.compareTo(windTowerStatusData.getWsInstHubHeight()) == 0) {
                        //值未变化,将次数+1
                        wsHubTimes++;
                        if (wsHubTimes >= 10) {
                            log.info("测风塔" + equipmentNo + "--Hub米风速死值达到{}次", wsHubTimes);
                            abnormalCodes.add(AbnormalCode.DEADHUB);
                        }
                    } else {
                        //值有变化,将次数清零
                        wsHubTimes = 0;
                        wsInstHub = windTowerStatusData.getWsInstHubHeight();
                    }
                } else {
                    //空值处理,将次数清零
                    log.info("测风塔" + equipmentNo + "--Hub米风速为空值");
                    wsHubTimes = 0;
                    abnormalCodes.add(AbnormalCode.NULLHUB);
                }
            }
            // abnormalCodes is a HashSet, so when several heights are flagged, the code returned
            // is whichever the iteration yields first, not the lowest or highest height. The other
            // flagged heights appear only in the log.
            if (abnormalCodes.size() >= 1) {
                return abnormalCodes.iterator().next();
            }
            return AbnormalCode.NORMAL;
        }

        /**
         * Null and -99 both count as missing, so a reading of exactly -99 produces a NULL code
         * rather than a DEAD check.
         */
        public boolean isNotBlank(BigDecimal value) {
            return value != null && value.compareTo(BigDecimal.valueOf(-99)) != 0;
        }
    }
}
