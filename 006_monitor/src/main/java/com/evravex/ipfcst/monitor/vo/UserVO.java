package com.evravex.ipfcst.monitor.vo;

import java.io.Serializable;

import lombok.Data;

@Data
public class UserVO implements Serializable {

	private static final long serialVersionUID = 1L;

	private String username;

	private String password;
}
