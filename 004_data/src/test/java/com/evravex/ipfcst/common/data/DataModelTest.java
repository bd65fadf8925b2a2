/*
 * Spring Boot integration tests that run the data module's repositories and services against one
 * shared database. They check that a caller-given id is kept and later ids continue after it, and
 * that entities map to T_ tables and C_ columns. They also cover UUID ids for tunnel info,
 * electric field lookup, the native statistics and filter queries, error propagation from native
 * SQL, and how save treats createTime. Each test clears the tables it counts before it inserts
 * rows.
 */
package com.evravex.ipfcst.common.data;

import com.evravex.ipfcst.common.core.exception.BusinessException;
import com.evravex.ipfcst.common.data.constant.enums.HolidayTypeEnum;
import com.evravex.ipfcst.common.data.constant.enums.TunnelType;
import com.evravex.ipfcst.common.data.entity.ElectricField;
import com.evravex.ipfcst.common.data.entity.EquipmentAttribute;
import com.evravex.ipfcst.common.data.entity.FakeDataRecord;
import com.evravex.ipfcst.common.data.entity.HolidayCalendar;
import com.evravex.ipfcst.common.data.entity.InverterInfo;
import com.evravex.ipfcst.common.data.entity.ManualInterventionRatioData;
import com.evravex.ipfcst.common.data.entity.SysParameter;
import com.evravex.ipfcst.common.data.entity.UploadFileLog;
import com.evravex.ipfcst.common.data.entity.gathertunnelinfo.FileParseTunnelInfo;
import com.evravex.ipfcst.common.data.repository.ElectricFieldRepository;
import com.evravex.ipfcst.common.data.repository.EntityManagerRepository;
import com.evravex.ipfcst.common.data.repository.FakeDataRecordRepository;
import com.evravex.ipfcst.common.data.repository.HolidayCalendarRepository;
import com.evravex.ipfcst.common.data.repository.InverterInfoRepository;
import com.evravex.ipfcst.common.data.repository.ManualInterventionRatioDataRepository;
import com.evravex.ipfcst.common.data.repository.SysParameterRepository;
import com.evravex.ipfcst.common.data.repository.UploadFileLogRepository;
import com.evravex.ipfcst.common.data.service.BaseService;
import com.evravex.ipfcst.common.data.service.FakeDataRecordService;

import java.util.Comparator;
import java.util.Date;
import java.util.List;
import java.util.Map;

import javax.persistence.EntityManager;

import org.junit.jupiter.api.Test;
import org.springframework.beans.factory.annotation.Autowired;
import org.springframework.boot.test.context.SpringBootTest;
import org.springframework.jdbc.core.JdbcTemplate;
import org.springframework.transaction.UnexpectedRollbackException;
import org.springframework.transaction.support.TransactionTemplate;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertThrows;

@SpringBootTest
class DataModelTest {

    /**
     * Base instant for fixture times, so a record built with time 1000 is stamped T0 + 1000 ms and
     * a query window can be given as small offsets.
     */
    private static final long T0 = 1_700_000_000_000L;

    @Autowired HolidayCalendarRepository holidayCalendarRepository;
    @Autowired InverterInfoRepository inverterInfoRepository;
    @Autowired ElectricFieldRepository electricFieldRepository;
    @Autowired FakeDataRecordRepository fakeDataRecordRepository;
    @Autowired ManualInterventionRatioDataRepository ratioRepository;
    @Autowired SysParameterRepository sysParameterRepository;
    @Autowired UploadFileLogRepository uploadFileLogRepository;
    @Autowired FakeDataRecordService fakeDataRecordService;
    @Autowired BaseService baseService;
    @Autowired EntityManagerRepository entityManagerRepository;
    @Autowired EntityManager em;
    @Autowired TransactionTemplate tx;
    @Autowired JdbcTemplate jdbc;

    @Test
    void idGeneratorsAndPhysicalNames() {
        // Cleared first so the ids below depend only on the rows this test saves.
        holidayCalendarRepository.deleteAll();
        HolidayCalendar first = holidayCalendarRepository.save(holiday(null, 0L, 0L));
        // An explicit id is kept on save, and the next generated id goes on from it. For example,
        // first = 1 gives kept = 51 and next = 52.
        HolidayCalendar kept = holidayCalendarRepository.save(holiday(first.getId() + 50, 1L, 2L));
        HolidayCalendar next = holidayCalendarRepository.save(holiday(null, 3L, 4L));
        assertEquals(first.getId() + 50, kept.getId());
        assertEquals(kept.getId() + 1, next.getId());
        // Checks the physical names: the table has a T_ prefix, columns are upper case with a C_
        // prefix, and the enum is stored by its name "E1".
        assertEquals("E1", jdbc.queryForObject("select C_HOLIDAY_TYPE_ENUM from T_HOLIDAY_CALENDAR where C_ID = ? and C_END_TIME = 2", String.class, kept.getId()));

        InverterInfo inverter = new InverterInfo();
        inverter.setName("NB-1");
        inverterInfoRepository.save(inverter);
        // The equipment type is never set here, so the stored value INVERTER comes from the entity
        // itself.
        assertEquals("NB-1 INVERTER", jdbc.queryForObject("select concat(C_NAME, ' ', C_EQUIPMENT_TYPE) from T_INVERTER_INFO", String.class));

        FileParseTunnelInfo tunnel = new FileParseTunnelInfo();
        tunnel.setTunnelName("file");
        // Persisting inside a transaction makes the id available on return. It has 32 characters,
        // the length of a UUID without hyphens.
        String id = tx.execute(s -> { em.persist(tunnel); return tunnel.getId(); });
        assertEquals(32, id.length());
        FileParseTunnelInfo loaded = tx.execute(s -> em.find(FileParseTunnelInfo.class, id));
        // The tunnel type is never set on the object, so FILEPARSE comes from the
        // FileParseTunnelInfo class.
        assertEquals(TunnelType.FILEPARSE, loaded.getTunnelType());
        assertEquals("file", loaded.getTunnelName());
    }

    @Test
    void electricFieldIsTheStationRow() {
        electricFieldRepository.deleteAll();
        // With no electric field row, the lookup throws BusinessException instead of returning
        // null. Once a row is saved, it returns that row.
        assertThrows(BusinessException.class, () -> baseService.getElectricField());
        ElectricField field = new ElectricField();
        field.setStationCode("S001");
        field.setSign("SIGN");
        electricFieldRepository.save(field);
        assertEquals("SIGN", baseService.getElectricField().getSign());
    }

    @Test
    void nativeQueriesCountAndFilter() {
        fakeDataRecordRepository.deleteAll();
        EquipmentAttribute attribute = new EquipmentAttribute();
        // The attribute is persisted first so the records below can refer to its generated id.
        tx.execute(s -> { em.persist(attribute); return null; });
        fakeDataRecordService.save(fake(attribute, 1, FakeDataRecord.IrrationalDataType.OverMax, 1000));
        fakeDataRecordService.save(fake(attribute, 1, FakeDataRecord.IrrationalDataType.OverMax, 2000));
        fakeDataRecordService.save(fake(attribute, 2, FakeDataRecord.IrrationalDataType.DeadVal, 2000));
        fakeDataRecordService.save(fake(attribute, 2, FakeDataRecord.IrrationalDataType.DeadVal, 9000));
        // The window T0+500 to T0+5000 excludes the record at T0+9000. That leaves two OverMax
        // rows for equipment 1 and one DeadVal row for equipment 2, one result row for each group.
        List<Map<String, Object>> rows = fakeDataRecordService.getStatisticalResults(new Date(T0 + 500), new Date(T0 + 5000));
        // Rows are sorted by equipmentNo before the index checks, since the native query gives
        // them in no set order. Map keys are the query's column aliases.
        rows.sort(Comparator.comparing(r -> ((Number) r.get("equipmentNo")).intValue()));
        assertEquals(2, rows.size());
        assertEquals("OverMax", rows.get(0).get("irrationalDataType"));
        assertEquals(2, ((Number) rows.get(0).get("count")).intValue());
        assertEquals(attribute.getId(), ((Number) rows.get(0).get("equipmentAttributeId")).intValue());
        assertEquals(1, ((Number) rows.get(1).get("count")).intValue());

        ratioRepository.deleteAll();
        ratioRepository.save(ratio(100L, 200L, "dq"));
        ratioRepository.save(ratio(100L, 300L, "dq"));
        ratioRepository.save(ratio(100L, 200L, "cdq"));
        // Of the three rows saved, only the dq row ending at 200 is expected. The dq row ending at
        // 300 and the cdq row are both left out.
        List<ManualInterventionRatioData> found = ratioRepository.findByCreateTimeBetweenAndInterveneType(100L, 300L, "dq");
        assertEquals(1, found.size());
        assertEquals(200L, found.get(0).getInterveneEndTime());
    }

    @Test
    void failingNativeStatementReachesTheCallerWithItsCause() {
        // A failing native statement must reach the caller with its own exception, not a rollback
        // exception that would hide the cause.
        Exception e = assertThrows(Exception.class, () -> entityManagerRepository.executeSql("update no_such_table set a = 1"));
        assertFalse(e instanceof UnexpectedRollbackException, e.toString());
    }

    @Test
    void updateFromDetachedRowKeepsCreateTimeButUploadLogIsBackdated() {
        SysParameter saved = new SysParameter();
        saved.setSysKey("K");
        saved = sysParameterRepository.save(saved);
        // createTime is read back from the store so it is compared as persisted.
        Date created = sysParameterRepository.findById(saved.getId()).get().getCreateTime();
        SysParameter edit = new SysParameter();
        edit.setId(saved.getId());
        edit.setSysKey("K2");
        // This is a new object that carries only the id and a new key. Saving it must still leave
        // the stored createTime as it was.
        sysParameterRepository.save(edit);
        assertEquals(created, sysParameterRepository.findById(saved.getId()).get().getCreateTime());

        UploadFileLog log = uploadFileLogRepository.save(new UploadFileLog());
        log.setCreateTime(new Date(T0));
        // A createTime set explicitly on UploadFileLog is written on update, so the reloaded row
        // has exactly T0.
        uploadFileLogRepository.save(log);
        assertEquals(T0, uploadFileLogRepository.findById(log.getId()).get().getCreateTime().getTime());
    }

    /**
     * A null id lets the generator assign one, and a non-null id is kept as given.
     */
    private static HolidayCalendar holiday(Integer id, Long start, Long end) {
        HolidayCalendar h = new HolidayCalendar();
        h.setId(id);
        h.setStartTime(start);
        h.setEndTime(end);
        h.setHolidayTypeEnum(HolidayTypeEnum.E1);
        return h;
    }

    private static FakeDataRecord fake(EquipmentAttribute attribute, int no, FakeDataRecord.IrrationalDataType type, long time) {
        FakeDataRecord r = new FakeDataRecord();
        r.setEquipmentAttribute(attribute);
        r.setEquipmentNo(no);
        r.setIrrationalDataType(type);
        r.setTime(new Date(T0 + time));
        return r;
    }

    private static ManualInterventionRatioData ratio(Long start, Long end, String type) {
        ManualInterventionRatioData r = new ManualInterventionRatioData();
        r.setInterveneStartTime(start);
        r.setInterveneEndTime(end);
        r.setInterveneType(type);
        return r;
    }
}
