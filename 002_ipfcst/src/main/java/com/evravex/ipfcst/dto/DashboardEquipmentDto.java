/*
 * Carries one data type's dashboard series: its name, time-and-value points, display order and
 * unit, with Lombok-generated accessors.
 */
package com.evravex.ipfcst.dto;

import java.util.List;

import lombok.Data;

@Data
public class DashboardEquipmentDto {

  /**
   * 数据类型名称
   */
  private String dataTypeName;

  /**
   * 时间和数据
   */
  private List<TimeAndDataDto> timeAndDataDtoList;

  /**
   * 展示序号
   */
  private Integer displayOrder;

  /**
   * 单位
   */
  private String unit;
}
