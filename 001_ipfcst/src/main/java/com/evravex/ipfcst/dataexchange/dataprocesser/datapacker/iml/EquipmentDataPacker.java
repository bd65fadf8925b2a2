/*
 * Builds one status entity of a single device per call by copying current readings from
 * ProtocolDataContainer into fields by reflection. A field is matched when its name equals a
 * gather point's equipment attribute field name. parseGatherDataPoint maps each point to its
 * Field, creates an audit record for points that need auditing, and registers generated points
 * with the container. packageData then creates a fresh T from t's class, fills the mapped fields,
 * and stamps the equipment number and a minute-truncated time. Without points the map stays empty,
 * so the result has only its time set.
 */
package com.evravex.ipfcst.dataexchange.dataprocesser.datapacker.iml;

import com.evravex.ipfcst.common.data.abst.equipmentstatus.AbstractEquipmentStatusData;
import com.evravex.ipfcst.common.data.constant.enums.DataSourceEnum;
import com.evravex.ipfcst.common.data.entity.ProtocolGatherDataPoint;
import com.evravex.ipfcst.dataexchange.container.ProtocolDataContainer;
import com.evravex.ipfcst.dataexchange.dataprocesser.CheckDataRecode;
import com.evravex.ipfcst.dataexchange.dataprocesser.DataAuditor;
import com.evravex.ipfcst.dataexchange.dataprocesser.datapacker.AbstractDataPacker;
import com.evravex.ipfcst.dataexchange.exception.DataExchangeException;

import java.lang.reflect.Field;
import java.lang.reflect.Type;
import java.math.BigDecimal;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.joda.time.DateTime;

/**
 * @description: 装载单台设备以采集点为维度的数据，对返回数据进行分装，输出实体类
 */
public class EquipmentDataPacker<T extends AbstractEquipmentStatusData> extends AbstractDataPacker<T> {
    Integer equipmentNo;
    ProtocolDataContainer protocolDataContainer = ProtocolDataContainer.getInstance();
    //采集点id对应数据审核记录
    private Map<Integer, CheckDataRecode> checkDataRecodeMap = new HashMap<>();
    private List<ProtocolGatherDataPoint> pointList;
    /**
     * Each gather point maps to the entity field that receives its value.
     */
    private Map<ProtocolGatherDataPoint, Field> point2FiledMap = new HashMap<>();

    /**
     * @param pointList 该对象响应的采集点集合
     */
    public EquipmentDataPacker(T t, List<ProtocolGatherDataPoint> pointList) {
        this.t = t;
        if (pointList == null || pointList.size() == 0) {
            return;
        }
        parseGatherDataPoint(pointList);

    }

    public void parseGatherDataPoint(List<ProtocolGatherDataPoint> pointList) {
        this.pointList = pointList;
        // Only the first point's equipment id is read, so the list is expected to describe one
        // device.
        this.equipmentNo = pointList.get(0).getEquipmentId();
        // Fresh maps mean re-parsing drops earlier mappings and their audit history.
        point2FiledMap = new HashMap<>();
        checkDataRecodeMap = new HashMap<>();
        //尝试获取传入class的字段，记录数据点字段名和Field镜像
        List<Field> fields = new ArrayList<>();

        // getDeclaredFields returns only fields declared on that exact class, so the base class is
        // added explicitly and intermediate superclasses are not searched.
        fields.addAll(Arrays.asList(t.getClass().getDeclaredFields()));
        fields.addAll(Arrays.asList(AbstractEquipmentStatusData.class.getDeclaredFields()));

        for (Field f : fields) {
            for (ProtocolGatherDataPoint p : pointList) {
                if (f.getName().equals(p.getEquipmentAttribute().getFieldName())) {
                    f.setAccessible(true);
                    point2FiledMap.put(p, f);
                    if (p.getNeedAudit() != null && p.getNeedAudit()) {
                        // The record is kept per point id across packageData calls and handed to
                        // DataAuditor.auditData each time.
                        checkDataRecodeMap.put(p.getId(), new CheckDataRecode());
                    }
                    //遇到生成数据点，需要添加到生成数据点容器中
                    if (DataSourceEnum.GENERATE.equals(p.getDataSource())) {
                        protocolDataContainer.addCalculator(p);
                    }
                }
            }
        }
    }

    @Override
    public synchronized T packageData() throws DataExchangeException {
        T data;
        try {
            // t only supplies the class; T needs an accessible no-argument constructor, or a
            // DataExchangeException is thrown.
            data = (T) t.getClass().newInstance();
        } catch (InstantiationException e) {

            throw new DataExchangeException(40101, "传入实体类实例化失败");
        } catch (IllegalAccessException e) {
            throw new DataExchangeException(40102, "传入实体类构建实例时权限异常");
        }
        //无采集点映射的情况
        if (point2FiledMap == null) {
            return data;
        }
        for (Map.Entry<ProtocolGatherDataPoint, Field> entry : point2FiledMap.entrySet()) {
            try {
                // A point with no value in either the yx or yc store is skipped, and its field
                // keeps its default.
                if (!(protocolDataContainer.isYxContains(entry.getKey().getId()) || protocolDataContainer.isYcContains(entry.getKey().getId()))) {
                    continue;
                }

                // The field's declared type selects the conversion; fields of any other type stay
                // unset.
                Type type = entry.getValue().getGenericType();

                if (Boolean.class.equals(type) || boolean.class.equals(type)) {
                    entry.getValue().set(data, protocolDataContainer.getBoolean(entry.getKey().getId()));
                } else if (BigDecimal.class.equals(type)) {

                    //遥测值
                    if (entry.getKey().getNeedAudit() != null && entry.getKey().getNeedAudit()) {
                        entry.getValue().set(data, DataAuditor.auditData(entry.getKey(),
                                checkDataRecodeMap.get(entry.getKey().getId()),
                                protocolDataContainer.getNumber(entry.getKey().getId())));
                    } else {
                        // Unaudited readings are rounded half-up to two places, for example 12.345
                        // becomes 12.35.
                        entry.getValue().set(data, protocolDataContainer.getNumber(entry.getKey().getId()).setScale(2, BigDecimal.ROUND_HALF_UP));
                    }
                } else if (Integer.class.equals(type) || int.class.equals(type)) {
                    // intValue drops the fraction, for example 3.9 becomes 3.
                    entry.getValue().set(data, protocolDataContainer.getNumber(entry.getKey().getId()).intValue());

                }
            } catch (IllegalAccessException e) {
                e.printStackTrace();
                throw new DataExchangeException(40103, "传入实体域注入值时权限异常");
            } catch (IllegalArgumentException e) {
                e.printStackTrace();
                throw new DataExchangeException(40104, "传入实体域注入值时类型异常");
            }
        }


        data.setEquipmentNo(this.equipmentNo);
        // Seconds and milliseconds are zeroed, so 10:37:42.513 becomes 10:37:00.000 and all
        // packages built within one minute share a timestamp.
        data.setTime(DateTime.now().withMillisOfSecond(0).withSecondOfMinute(0).toDate());

        return data;
    }



    public Integer getEquipmentNo() {
        return equipmentNo;
    }

    public ProtocolDataContainer getProtocolDataContainer() {
        return protocolDataContainer;
    }

    public Map<Integer, CheckDataRecode> getCheckDataRecodeMap() {
        return checkDataRecodeMap;
    }

    public List<ProtocolGatherDataPoint> getPointList() {
        return pointList;
    }

    public Map<ProtocolGatherDataPoint, Field> getPoint2FiledMap() {
        return point2FiledMap;
    }

    public void setEquipmentNo(Integer equipmentNo) {
        this.equipmentNo = equipmentNo;
    }


}
