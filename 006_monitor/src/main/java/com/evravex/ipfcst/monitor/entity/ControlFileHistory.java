package com.evravex.ipfcst.monitor.entity;

import java.io.Serializable;

import lombok.Data;

/**
 * An entry of the file history list in IpfcstCacheManager. No code in the monitor makes one yet,
 * so it holds no fields.
 */
@Data
public class ControlFileHistory implements Serializable {

	private static final long serialVersionUID = 1L;
}
