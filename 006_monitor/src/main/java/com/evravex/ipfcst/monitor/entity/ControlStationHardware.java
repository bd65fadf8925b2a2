package com.evravex.ipfcst.monitor.entity;

import java.io.Serializable;
import java.math.BigDecimal;

import lombok.Data;

@Data
public class ControlStationHardware implements Serializable {

	private static final long serialVersionUID = 1L;

	private BigDecimal cpuCount;

	private BigDecimal cpuUsage;

	private BigDecimal memoryTotal;

	private BigDecimal memoryUsage;

	private String system;
}
