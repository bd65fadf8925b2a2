/*
 * Watchdog that runs every minute, but only when the jtsb system parameter is 1. It checks whether
 * each upload object outside FTP/SFTP has a channel marked connected in the static
 * FileConstant.channelStatusMap. For objects with no connected channel, it keeps the time they
 * were first seen silent in the shared FileConstant.channelTimeMap. After ten minutes of silence,
 * it runs a shell command that restarts the console service. When an object is connected again,
 * its time is removed, so silence is measured afresh.
 */
package com.evravex.ipfcst.fileupload.job;

import com.evravex.ipfcst.common.data.entity.UploadObject;
import com.evravex.ipfcst.common.data.repository.UploadFileLogRepository;
import com.evravex.ipfcst.common.data.service.BaseService;
import com.evravex.ipfcst.fileupload.service.UploadFileChannelService;
import com.evravex.ipfcst.fileupload.service.UploadObjectService;
import com.evravex.ipfcst.fileupload.util.FileConstant;

import java.io.IOException;
import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.stream.Collectors;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;
import org.springframework.beans.factory.annotation.Autowired;
import org.springframework.scheduling.annotation.EnableScheduling;
import org.springframework.scheduling.annotation.Scheduled;
import org.springframework.stereotype.Service;

/**
 * @description: 定时监听上报
 **/
@Service
@EnableScheduling
public class ListenUploadJob {
    private static final Logger log = LoggerFactory.getLogger(ListenUploadJob.class);

    @Autowired
    UploadObjectService uploadObjectService;
    @Autowired
    UploadFileChannelService uploadFileChannelService;
    @Autowired
    UploadFileLogRepository uploadFileLogRepository;
    @Autowired
    BaseService baseService;

    @Scheduled(initialDelay = 5*60*1000, fixedDelay = 1*60*1000)
    public void execute() {
        //初始启动延时300秒,每1分钟执行一次
        String jtsb = baseService.getSysParameter("jtsb", "0");
        if (!"1".equals(jtsb)) {
            return;
        }
        List<UploadObject> uploadObjectList = uploadObjectService.get();
        // Objects whose protocol code is ftp or sftp are never watched.
        List<UploadObject> uploadObjects = uploadObjectList.stream().filter(s -> !"ftp".equals(s.getUploadProtocolEnum().getCode())
                && !"sftp".equals(s.getUploadProtocolEnum().getCode())).collect(Collectors.toList());
        Map<String, String> objectStatusMap = new HashMap<>();
        // Each status key is split on "-", and the part before the first dash is taken as the
        // object id. One channel with value "1" marks its object connected; for example, key 7-2
        // with value 1 yields the entry 7 → 1.
        for (Map.Entry<String, String> entry : FileConstant.channelStatusMap.entrySet()) {
            String[] statusKeys = entry.getKey().toString().split("-");
            if ("1".equals(entry.getValue().toString())) {
                objectStatusMap.put(statusKeys[0], "1");
            }
        }
        for (UploadObject o : uploadObjects) {
            if (objectStatusMap.get(o.getId() + "") == null || "0".equals(objectStatusMap.get(o.getId() + ""))) {
                // The first silent run only records the time, so the ten-minute count starts
                // there.
                if (FileConstant.channelTimeMap.get(o.getId() + "") != null) {
                    // Compares 600,000 ms against the time elapsed since the recorded time.
                    if ((System.currentTimeMillis() - FileConstant.channelTimeMap.get(o.getId() + "").longValue()) > 10*60*1000) {
                        SimpleDateFormat formatter = new SimpleDateFormat("mm");
                        int minute = Integer.parseInt(formatter.format(new Date(System.currentTimeMillis())));
                        // In a minute divisible by 5, the recorded time is refreshed instead of
                        // restarting. For example, an object silent for over ten minutes gets a
                        // fresh time at 10:15, but at 10:16 it triggers the restart.
                        if (minute % 5 == 0) {
                            FileConstant.channelTimeMap.put(o.getId() + "", System.currentTimeMillis());
                        } else {
                            log.info("监听上报对象：" + o.getUploadObjectName() + ",在10分钟内没有通讯,重启console");
                            try {
                                // The command's streams are closed and the process is destroyed
                                // straight away, without waiting for it. channelTimeMap is not
                                // touched here, so each later silent run outside a multiple-of-5
                                // minute issues the command again.
                                Process process = Runtime.getRuntime().exec("service console restart");
                                process.getInputStream().close();
                                process.getOutputStream().close();
                                process.destroy();
                            } catch (IOException e) {
                                log.error("重启console执行失败", e);
                            }
                        }
                    }
                } else {
                    FileConstant.channelTimeMap.put(o.getId() + "", System.currentTimeMillis());
                }
            } else {
                // Removing the entry means a later silence starts counting from zero.
                FileConstant.channelTimeMap.remove(o.getId() + "");
            }
        }
    }
}
