package com.evravex.ipfcst.common.data.repository;

import com.evravex.ipfcst.common.data.entity.AGC_AVCInfo;

/**
 * 电场AGC/AVC信息配置数据接口
 */
public interface AGC_AVCInfoRepository extends BaseRepository<AGC_AVCInfo, Integer> {
}
