/*
 * Holds one upload-rate row per upload object and type, with every figure kept as a string and
 * accessors generated by Lombok.
 */
package com.evravex.ipfcst.dto;

import lombok.Data;

@Data
public class UploadRateDto {

  /**
   * 上报方对象名称
   */
  private String uploadObjectName;

  /**
   * 上报类型名称
   */
  private String uploadTypeName;

  /**
   * 应上报数量
   */
  private String shouldUploadNums;

  /**
   * 上报数量
   */
  private String uploadNums;

  /**
   * 上报率
   */
  private String uploadRate;
}
