package com.evravex.ipfcst.dto;

import lombok.Data;

/**
 * One point of a dashboard series: its HH:mm label and value (null when invalid).
 */
@Data
public class TimeAndDataDto {

  /**
   * 时间
   */
  private String time;

  /**
   * 数据
   */
  private Double val;
}
