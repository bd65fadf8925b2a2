/*
 * Repository for FileParseTunnelInfo rows with String identifiers, adding no queries of its own.
 */
package com.evravex.ipfcst.repository;

import com.evravex.ipfcst.common.data.entity.gathertunnelinfo.FileParseTunnelInfo;
import com.evravex.ipfcst.common.data.repository.BaseRepository;

public interface FileParseTunnelInfoRepository extends BaseRepository<FileParseTunnelInfo,String> {
}
