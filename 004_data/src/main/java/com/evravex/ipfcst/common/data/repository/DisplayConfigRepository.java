/*
 * Repository for display settings; one row per display code, or null when none matches.
 */
package com.evravex.ipfcst.common.data.repository;

import com.evravex.ipfcst.common.data.entity.DisplayConfig;

public interface DisplayConfigRepository extends BaseRepository<DisplayConfig, Integer> {

    DisplayConfig findByDisplayCode(String displayCode);
}
