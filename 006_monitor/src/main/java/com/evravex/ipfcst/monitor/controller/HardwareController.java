/*
 * Answers GET /hardware with a snapshot of the host, read through OSHI via Hutool's OshiUtil. It
 * collects the logical CPU count, total memory, the OS description, current CPU and memory load,
 * and each disk's model and size. These values go into a ControlStationHardware and a list of
 * ControlStationHardwareDisk, which are wrapped together in one HardwareVO.
 */
package com.evravex.ipfcst.monitor.controller;

import cn.hutool.system.oshi.OshiUtil;

import com.evravex.ipfcst.monitor.entity.ControlStationHardware;
import com.evravex.ipfcst.monitor.entity.ControlStationHardwareDisk;
import com.evravex.ipfcst.monitor.vo.HardwareVO;

import java.math.BigDecimal;
import java.util.ArrayList;
import java.util.List;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;
import org.springframework.web.bind.annotation.GetMapping;
import org.springframework.web.bind.annotation.RequestMapping;
import org.springframework.web.bind.annotation.RestController;

import oshi.hardware.HWDiskStore;
import oshi.hardware.HardwareAbstractionLayer;
import oshi.software.os.OperatingSystem;

@RestController
@RequestMapping("/hardware")
public class HardwareController {

    private final static Logger log = LoggerFactory.getLogger(HardwareController.class);

    @GetMapping
    public HardwareVO getHardware() {
        HardwareAbstractionLayer hardware = OshiUtil.getHardware();
        // Counts logical processors, so hardware threads are included; for example, 4 cores with 2
        // threads each give 8.
        int cpu = hardware.getProcessor().getLogicalProcessorCount();
        // Total physical memory in bytes.
        long memory = hardware.getMemory().getTotal();
        HWDiskStore[] diskStores = hardware.getDiskStores();
        OperatingSystem operatingSystem = OshiUtil.getOs();
        // System-wide CPU load as a fraction, not a percentage.
        double cpuUsed = OshiUtil.getProcessor().getSystemCpuLoad();
        // Used memory share as a fraction: for example, 16 GiB total with 4 GiB available gives
        // (16 - 4) / 16 = 0.75.
        double memoryUsed = ((double) OshiUtil.getMemory().getTotal() - OshiUtil.getMemory().getAvailable()) / OshiUtil.getMemory().getTotal();

        ControlStationHardware controlStationHardware = new ControlStationHardware();
        controlStationHardware.setCpuCount(BigDecimal.valueOf(cpu));
        controlStationHardware.setMemoryTotal(BigDecimal.valueOf(memory));
        controlStationHardware.setSystem(operatingSystem.toString());

        controlStationHardware.setCpuUsage(BigDecimal.valueOf(cpuUsed));
        controlStationHardware.setMemoryUsage(BigDecimal.valueOf(memoryUsed));

        List<ControlStationHardwareDisk> list = new ArrayList<>();
        // Adds one entry per disk store in OSHI's order; if there are no disks, the list is empty.
        for (HWDiskStore diskStore : diskStores) {
            ControlStationHardwareDisk controlStationHardwareDisk = new ControlStationHardwareDisk();
            controlStationHardwareDisk.setDiskName(diskStore.getModel());
            // Disk size in bytes, as OSHI reports it.
            controlStationHardwareDisk.setDiskTotal(BigDecimal.valueOf(diskStore.getSize()));
            list.add(controlStationHardwareDisk);
        }

        HardwareVO hardwareVO = new HardwareVO();
        hardwareVO.setControlStationHardware(controlStationHardware);
        hardwareVO.setDiskList(list);
        return hardwareVO;
    }
}
