/*
 * Spring Data repository for UploadURL rows: it lists them by upload channel and removes them in
 * bulk either by channel or by upload object.
 */
package com.evravex.ipfcst.common.data.repository;

import com.evravex.ipfcst.common.data.entity.UploadURL;

import java.util.List;

public interface UploadURLRepository extends BaseRepository<UploadURL,Integer> {
    List<UploadURL> findByUploadChannelId(Integer uploadChannelId);
    void deleteByUploadChannelId(Integer uploadChannelId);
    void deleteByUploadObjectId(Integer uploadObjectId);
}
