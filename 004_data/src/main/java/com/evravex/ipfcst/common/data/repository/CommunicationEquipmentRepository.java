package com.evravex.ipfcst.common.data.repository;

import com.evravex.ipfcst.common.data.entity.CommunicationEquipment;

/**
 * 通信设备数据接口
 */
public interface CommunicationEquipmentRepository extends BaseRepository<CommunicationEquipment, Integer> {
}
