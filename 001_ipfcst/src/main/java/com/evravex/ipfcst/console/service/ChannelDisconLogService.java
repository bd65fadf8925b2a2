/*
 * Saves channel disconnection log entries and looks up the ones still open for a channel, both
 * through ChannelDisconLogRepository.
 */
package com.evravex.ipfcst.console.service;

import com.evravex.ipfcst.common.data.entity.ChannelDisconLog;
import com.evravex.ipfcst.common.data.repository.ChannelDisconLogRepository;
import com.evravex.ipfcst.common.data.service.BaseService;

import java.util.List;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;
import org.springframework.beans.factory.annotation.Autowired;
import org.springframework.stereotype.Service;
import org.springframework.transaction.annotation.Propagation;
import org.springframework.transaction.annotation.Transactional;

/**
 * 通道异常信息Service
 */
@Service
public class ChannelDisconLogService extends BaseService {
    private static final Logger log = LoggerFactory.getLogger(ChannelDisconLogService.class);

    @Autowired
    ChannelDisconLogRepository channelDisconLogRepository;


    /**
     * 新增通道异常日志
     */
    @Transactional(propagation = Propagation.REQUIRED)
    public ChannelDisconLog save(ChannelDisconLog channelDisconLog) {
        // With Propagation.REQUIRED the save joins the caller's transaction if one is active, and
        // otherwise starts its own. Returns the entity that the repository's save hands back.
        return channelDisconLogRepository.save(channelDisconLog);
    }

    /**
     * 查询通道异常日志
     */
    public List<ChannelDisconLog> get(String channelId){
        // Returns only open disconnections: entries for this channel that have a disconnect time
        // and no reconnect time yet.
        return channelDisconLogRepository.findByChannelIdAndDisconnectTimeIsNotNullAndReconnectTimeIsNull(channelId);
    }


}
