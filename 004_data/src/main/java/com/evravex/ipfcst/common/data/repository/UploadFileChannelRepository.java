/*
 * Finds upload channels by upload object, remote IP or status, and deletes all channels belonging
 * to one upload object.
 */
package com.evravex.ipfcst.common.data.repository;

import com.evravex.ipfcst.common.data.constant.enums.ChannelStatusEnum;
import com.evravex.ipfcst.common.data.entity.UploadFileChannel;

import java.util.List;

/**
 * 文件上传通道、密钥表 数据访问类
 */
public interface UploadFileChannelRepository extends BaseRepository<UploadFileChannel, Integer> {

  List<UploadFileChannel> findAllByUploadObjectId(Integer uploadObjectId);

  List<UploadFileChannel> findByRemoteIp(String remoteIp);

  /**
   * Loads that object's channels and removes each one; nothing happens when it has none.
   */
  void deleteAllByUploadObjectId(Integer uploadObjectId);

  List<UploadFileChannel> findByChannelStatusEnum(ChannelStatusEnum channelStatusEnum);

}
