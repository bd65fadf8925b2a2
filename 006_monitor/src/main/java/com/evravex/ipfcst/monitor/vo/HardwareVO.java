/*
 * Carries a ControlStationHardware entity together with its list of ControlStationHardwareDisk
 * entities. Lombok's @Data generates the getters, setters, equals, hashCode and toString.
 */
package com.evravex.ipfcst.monitor.vo;

import com.evravex.ipfcst.monitor.entity.ControlStationHardware;
import com.evravex.ipfcst.monitor.entity.ControlStationHardwareDisk;

import java.io.Serializable;
import java.util.List;

import lombok.Data;

@Data
public class HardwareVO<T> implements Serializable {

	private static final long serialVersionUID = 1L;

	private ControlStationHardware controlStationHardware;
	
	private List<ControlStationHardwareDisk> diskList;
}
