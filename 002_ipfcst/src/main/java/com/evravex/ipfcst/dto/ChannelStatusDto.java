package com.evravex.ipfcst.dto;

import lombok.Data;

/**
 * <p>
 * {通道状态实体类}
 * </p>
 *
 */
@Data
public class ChannelStatusDto {

  /**
   * 通道编号
   */
  private String channelId;

  /**
   * 通道名称
   */
  private String channelName;

  /**
   * 通道状态
   */
  private String channelStatus;

  /**
   * 提示
   */
  private String tips;
}
