package com.evravex.ipfcst.monitor.entity;

import java.io.Serializable;
import java.math.BigDecimal;

import lombok.Data;

@Data
public class ControlStationHardwareDisk implements Serializable {

	private static final long serialVersionUID = 1L;

	private String diskName;

	private BigDecimal diskTotal;
}
