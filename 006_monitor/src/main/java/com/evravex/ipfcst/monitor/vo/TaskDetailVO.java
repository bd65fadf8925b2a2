package com.evravex.ipfcst.monitor.vo;

import java.io.Serializable;

import lombok.Data;

/**
 * One entry of the task list. taskType is one of TaskConstants.
 */
@Data
public class TaskDetailVO implements Serializable {

	private static final long serialVersionUID = 1L;

	private String id;

	private String taskType;

	private String status;

	private String result;
}
