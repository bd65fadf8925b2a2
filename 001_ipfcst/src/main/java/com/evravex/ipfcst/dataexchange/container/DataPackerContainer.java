/*
 * Singleton registry that maps equipment numbers to data packers and arranges for each packer's
 * data to be saved. The system parameter EquipmentDataSaveMethod (default "1") chooses the mode.
 * In mode "1" a packer is handed to SaveEquipmentStatusData; in any other mode it gets its own
 * recurring save task from RecurringTaskContainer, and that task's handle is kept in tasks.
 * addPacker replaces an existing packer for the same number through removePacker, and both methods
 * are synchronized on the instance. The service beans are fetched from SpringContextHolder when
 * the singleton is first built, so the Spring context must already be available at the first
 * getInstance call.
 */
package com.evravex.ipfcst.dataexchange.container;

import com.evravex.ipfcst.common.core.util.SpringContextHolder;
import com.evravex.ipfcst.common.data.entity.AGC_AVCStatusData;
import com.evravex.ipfcst.common.data.entity.InverterStatusData;
import com.evravex.ipfcst.common.data.entity.WeatherStationStatusData;
import com.evravex.ipfcst.common.data.entity.WindTowerStatusData;
import com.evravex.ipfcst.common.data.entity.WindTurbineStatusData;
import com.evravex.ipfcst.console.service.SysParameterService;
import com.evravex.ipfcst.dataexchange.dataprocesser.datapacker.AbstractDataPacker;
import com.evravex.ipfcst.dataexchange.dataprocesser.datapacker.iml.EquipmentDataPacker;
import com.evravex.ipfcst.dataexchange.dataprocesser.datapacker.iml.PowerStationDataPacker;
import com.evravex.ipfcst.dataexchange.service.SaveEquipmentStatusData;
import com.evravex.ipfcst.dataexchange.service.equipmentstatusdata.AGC_AVCStatusDataService;
import com.evravex.ipfcst.dataexchange.service.equipmentstatusdata.InverterStatusDataService;
import com.evravex.ipfcst.dataexchange.service.equipmentstatusdata.PowerStationStatusDataService;
import com.evravex.ipfcst.dataexchange.service.equipmentstatusdata.WeatherStationStatusDataService;
import com.evravex.ipfcst.dataexchange.service.equipmentstatusdata.WindTowerStatusDataService;
import com.evravex.ipfcst.dataexchange.service.equipmentstatusdata.WindTurbineStatusDataService;

import java.util.Map;
import java.util.concurrent.Callable;
import java.util.concurrent.ConcurrentHashMap;

/**
 * 数据打包器容器
 * 用于添加和移除数据打包器的地方
 * 单例
 */
public class DataPackerContainer {
    RecurringTaskContainer recurringTaskContainer = RecurringTaskContainer.getInstance();
    /**
     * Each bean is looked up once, when LazyHolder creates the instance, not on each use.
     */
    InverterStatusDataService inverterStatusDataService = SpringContextHolder.getBean(InverterStatusDataService.class);
    PowerStationStatusDataService powerStationStatusDataService = SpringContextHolder.getBean(PowerStationStatusDataService.class);
    WeatherStationStatusDataService weatherStationStatusDataService = SpringContextHolder.getBean(WeatherStationStatusDataService.class);
    WindTowerStatusDataService windTowerStatusDataService = SpringContextHolder.getBean(WindTowerStatusDataService.class);
    WindTurbineStatusDataService windTurbineStatusDataService = SpringContextHolder.getBean(WindTurbineStatusDataService.class);
    AGC_AVCStatusDataService agc_avcStatusDataService = SpringContextHolder.getBean(AGC_AVCStatusDataService.class);
    SysParameterService sysParameterService = SpringContextHolder.getBean(SysParameterService.class);
    SaveEquipmentStatusData saveEquipmentStatusData = SpringContextHolder.getBean(SaveEquipmentStatusData.class);


    /**
     * 容器的key值为设备编号，value为数据打包器
     */
    private Map<String, AbstractDataPacker> packers = new ConcurrentHashMap<>();
    /**
     * Equipment number to the Callable that addRecurringTask returned; it is filled only in
     * per-packer mode and serves as the handle that removeTask cancels.
     */
    private Map<String, Callable> tasks = new ConcurrentHashMap<>();

    // 私有化构造函数
    private DataPackerContainer() {
    }


    public final static DataPackerContainer getInstance() {
        // The nested holder class is initialised by the JVM on first access, so INSTANCE is built
        // once and lazily, without explicit locking.
        return LazyHolder.INSTANCE;
    }

    private static class LazyHolder {
        private static final DataPackerContainer INSTANCE = new DataPackerContainer();
    }

    /**
     * 往数据打包器容器中添加一个数据打包器
     *
     * @param equipmentNo          设备编号
     * @param abstractDataPackager 数据打包器
     * @return packers
     */
    public synchronized Map<String, AbstractDataPacker> addPacker(String equipmentNo, AbstractDataPacker abstractDataPackager) {
        //这里一定要判断该设备是否存在，否则会有两个同一设备编号的打包器同时存在
        if (packers.containsKey(equipmentNo)) {
            // Removing first also unregisters the old packer from the shared saver or cancels its
            // own save task; skipping this would leave the old packer still being saved.
            removePacker(equipmentNo);
        }
        packers.put(equipmentNo, abstractDataPackager);
        //存储方式：1 统一存储，其他 每个打包器单独周期存储
        if("1".equals(sysParameterService.getSysParameter("EquipmentDataSaveMethod", "1"))){
            saveEquipmentStatusData.addPacker(abstractDataPackager);
        }else {
            // ConcurrentHashMap rejects null values, so if startPackageTask returns null for an
            // unrecognised data type, this put throws NullPointerException after the packer is
            // already stored in packers.
            tasks.put(equipmentNo,startPackageTask(abstractDataPackager));
        }
        // Returns the live internal map, not a copy, so callers see later additions and removals.
        return packers;
    }

    /**
     * 将一个数据打包器从数据打包器容器中移除
     *
     * @param equipmentNo 设备编号
     * @return packers
     */
    public synchronized Map<String, AbstractDataPacker> removePacker(String equipmentNo) {
        AbstractDataPacker abstractDataPacker = packers.remove(equipmentNo);
        if("1".equals(sysParameterService.getSysParameter("EquipmentDataSaveMethod", "1"))){
            // Only a packer that was actually registered is passed on; an unknown equipment number
            // leaves the shared saver untouched.
            if (abstractDataPacker != null)
                saveEquipmentStatusData.removePacker(abstractDataPacker);
        }else {
            // The handle is looked up before its entry is dropped, because it is the key
            // RecurringTaskContainer uses to cancel the task.
            recurringTaskContainer.removeTask(tasks.get(equipmentNo));
            tasks.remove(equipmentNo);
        }
        return packers;
    }

    /**
     * 从数据打包器容器中获取数据打包器
     *
     * @param equipmentNo 设备编号
     * @return 数据打包器
     */
    public synchronized AbstractDataPacker getPacker(String equipmentNo) {
        return packers.get(equipmentNo);
    }

    /**
     * 启动任务，并返回任务
     *
     * @param equipmentDataPacker 数据打包器
     * @return 返回任务
     */
    public Callable startPackageTask(AbstractDataPacker equipmentDataPacker) {
        // The task type is chosen by the simple class name of the object that getT() returns, so a
        // renamed entity class falls through to the default branch.
        Class<? extends Object> clazz = equipmentDataPacker.getT().getClass();
        switch (clazz.getSimpleName()) {
            case "InverterStatusData":
                // Each lambda casts the packer when the task runs, not when it is registered, so a
                // packer of the wrong subclass fails on every run with ClassCastException rather
                // than here. The save result becomes the Callable's return value.
                return recurringTaskContainer.addRecurringTask(equipmentDataPacker.getInterval(), "存入逆变器状态信息任务", () -> {
                    return inverterStatusDataService.save((InverterStatusData) ((EquipmentDataPacker) equipmentDataPacker).packageData());
                });
            case "PowerStationStatusData":
                return recurringTaskContainer.addRecurringTask(equipmentDataPacker.getInterval(), "存入场站状态信息任务", () -> {
                    // Power-station data is the one case that casts to PowerStationDataPacker
                    // instead of EquipmentDataPacker, and its packageData result is saved without
                    // a cast.
                    return powerStationStatusDataService.save(((PowerStationDataPacker) equipmentDataPacker).packageData());
                });
            case "WeatherStationStatusData":
                return recurringTaskContainer.addRecurringTask(equipmentDataPacker.getInterval(), "存入气象站状态信息任务", () -> {
                    return weatherStationStatusDataService.save((WeatherStationStatusData) ((EquipmentDataPacker) equipmentDataPacker).packageData());
                });
            case "WindTowerStatusData":
                return recurringTaskContainer.addRecurringTask(equipmentDataPacker.getInterval(), "存入测风塔状态信息任务", () -> {
                    return windTowerStatusDataService.save((WindTowerStatusData) ((EquipmentDataPacker) equipmentDataPacker).packageData());
                });
            case "WindTurbineStatusData":
                return recurringTaskContainer.addRecurringTask(equipmentDataPacker.getInterval(), "存入风机状态信息任务", () -> {
                    return windTurbineStatusDataService.save((WindTurbineStatusData) ((EquipmentDataPacker) equipmentDataPacker).packageData());
                });
            case "AGC_AVCStatusData":
                return recurringTaskContainer.addRecurringTask(equipmentDataPacker.getInterval(), "存入AGC_AVC状态信息任务", () -> {
                            return agc_avcStatusDataService.save((AGC_AVCStatusData) ((EquipmentDataPacker) equipmentDataPacker).packageData());
                        });

            default:
                // Unrecognised data types get no task; see the null handling in addPacker.
                return null;
        }
    }
}
