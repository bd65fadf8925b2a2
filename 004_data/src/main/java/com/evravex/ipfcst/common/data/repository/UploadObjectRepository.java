/*
 * Spring Data repository for UploadObject, with a single-result lookup by objectNo that returns
 * null when no row matches.
 */
package com.evravex.ipfcst.common.data.repository;

import com.evravex.ipfcst.common.data.entity.UploadObject;

public interface UploadObjectRepository extends BaseRepository<UploadObject,Integer> {
    UploadObject findByObjectNo(String objectNo);
}
