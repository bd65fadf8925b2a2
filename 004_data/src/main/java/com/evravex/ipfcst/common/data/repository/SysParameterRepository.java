/*
 * Reads a system parameter by key as an Optional, a Boolean existence flag, or a nullable entity.
 */
package com.evravex.ipfcst.common.data.repository;

import com.evravex.ipfcst.common.data.entity.SysParameter;

import java.util.Optional;

/**
 * SysParameter数据访问类
 */
public interface SysParameterRepository extends BaseRepository<SysParameter, Integer> {

  Optional<SysParameter> findBySysKey(String parameterKey);

  Boolean existsBySysKey(String parameterKey);

  /**
   * Equals is the default comparison, so this matches like findBySysKey but returns null instead
   * of an empty Optional.
   */
  SysParameter findBySysKeyEquals(String parameterKey);
}
