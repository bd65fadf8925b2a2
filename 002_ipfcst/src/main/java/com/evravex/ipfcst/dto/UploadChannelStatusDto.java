package com.evravex.ipfcst.dto;

import lombok.Data;

/**
 * <p>
 * {上报通道状态实体类}
 * </p>
 *
 */
@Data
public class UploadChannelStatusDto {

  /**
   * 上报方主键
   */
  private Integer uploadObjectId;

  /**
   * 通道名称
   */
  private String channelName;

  /**
   * 本地Ip
   */
  private String localIp;

  /**
   * 本地端口
   */
  private String localPort;

  /**
   * 远程Ip
   */
  private String remoteIp;

  /**
   * 远程端口
   */
  private String remotePort;

  /**
   * 上报状态
   */
  private Integer uploadChannelStatus;
}
