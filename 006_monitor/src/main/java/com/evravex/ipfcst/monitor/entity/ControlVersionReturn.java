package com.evravex.ipfcst.monitor.entity;

import java.io.Serializable;

import lombok.Data;

@Data
public class ControlVersionReturn implements Serializable {

	private static final long serialVersionUID = 1L;

	private String monitorVersion;

	private String consoleVersion;

	private String reportVersion;

	private String libVersion;
}
