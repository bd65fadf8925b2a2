package com.evravex.ipfcst.dto;

import lombok.Data;

/**
 * One configured table/chart column: its title and the PowerStationStatusData field it shows.
 */
@Data
public class TableColumn {

  /**
   * 列标题
   */
  private String title;

  /**
   * 字段名
   */
  private String field;
}
