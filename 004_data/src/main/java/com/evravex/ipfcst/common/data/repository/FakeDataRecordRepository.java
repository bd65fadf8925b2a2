package com.evravex.ipfcst.common.data.repository;

import com.evravex.ipfcst.common.data.entity.FakeDataRecord;

import java.util.Date;
import java.util.List;
import java.util.Map;

import org.springframework.data.jpa.repository.Query;

/**
 * 伪数据记录数据接口
 */
public interface FakeDataRecordRepository extends BaseRepository<FakeDataRecord, Integer> {

    /**
     * 查询统计结果
     * @param start
     * @param end
     * @return
     */
    @Query(value = "select C_EQUIPMENT_ATTRIBUTE_ID as equipmentAttributeId ," +
            "C_IRRATIONAL_DATA_TYPE as irrationalDataType," +
            "C_EQUIPMENT_NO as equipmentNo," +
            "count(C_ID) as count  from " +
            "t_fake_data_record " +
            "where  C_TIME>?1 and C_TIME<?2 " +
            " GROUP BY C_EQUIPMENT_ATTRIBUTE_ID,C_IRRATIONAL_DATA_TYPE,C_EQUIPMENT_NO",nativeQuery = true)
    List<Map<String, Object>> getStatisticalResults(Date start, Date end);

}
