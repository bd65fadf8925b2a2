/*
 * Pushes cached pending upload files to remote servers over FTP or SFTP. For each upload object
 * whose protocol is E4 or E5, it takes that object's channels with status E1, opens one connection
 * per channel, records the connect result in the shared channel status map, and hands each cached
 * file keyed to the object to FtpUploadTransactionService.singleUpload along with the connection
 * and the channel's URLs. Cache keys split on @ into object number, a folder segment and a file
 * name. The SFTP path also expires files past their end time, moving them into an expire folder
 * and dropping them from every shared cache map.
 */
package com.evravex.ipfcst.fileupload.service;

import cn.hutool.core.io.IoUtil;
import cn.hutool.core.util.CharsetUtil;
import cn.hutool.extra.ftp.Ftp;
import cn.hutool.extra.ftp.FtpConfig;
import cn.hutool.extra.ftp.FtpMode;
import cn.hutool.extra.ssh.Sftp;

import com.evravex.ipfcst.common.data.constant.enums.ChannelStatusEnum;
import com.evravex.ipfcst.common.data.entity.UploadFileChannel;
import com.evravex.ipfcst.common.data.entity.UploadFileLog;
import com.evravex.ipfcst.common.data.entity.UploadObject;
import com.evravex.ipfcst.common.data.entity.UploadURL;
import com.evravex.ipfcst.common.data.repository.UploadFileLogDetailRepository;
import com.evravex.ipfcst.common.data.repository.UploadFileLogRepository;
import com.evravex.ipfcst.common.data.repository.UploadURLRepository;
import com.evravex.ipfcst.fileupload.config.AppenderFactory;
import com.evravex.ipfcst.fileupload.util.FileConstant;
import com.evravex.ipfcst.fileupload.util.FileUtil;

import java.io.File;
import java.nio.charset.Charset;
import java.util.Date;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.stream.Collectors;

import org.apache.commons.lang.time.DateFormatUtils;
import org.slf4j.Logger;
import org.slf4j.LoggerFactory;
import org.springframework.beans.factory.annotation.Autowired;
import org.springframework.stereotype.Service;

@Service
public class FtpUploadService {

    private static final Logger log = LoggerFactory.getLogger(FtpUploadService.class);

    @Autowired
    UploadFileChannelService uploadFileChannelService;

    @Autowired
    UploadFileLogRepository uploadFileLogRepository;

    @Autowired
    UploadFileLogDetailRepository uploadFileLogDetailRepository;

    @Autowired
    UploadObjectService uploadObjectService;

    @Autowired
    FtpUploadTransactionService ftpUploadTransactionService;

    @Autowired
    AppenderFactory appenderFactory;

    @Autowired
    UploadURLRepository uploadURLRepository;

    public void startFtpUpload(){

        // Taken once per run, so every end-time comparison below uses the same instant even if
        // uploads take a long time.
        Date d = new Date();
        List<UploadObject> uploadObjectList = uploadObjectService.get();
        // Only E4 objects (FTP branch below) and E5 objects (SFTP branch) go on; when none remain,
        // nothing else runs.
        uploadObjectList = uploadObjectList.stream().filter(s->(s.getUploadProtocolEnum().toString().equals("E4")||s.getUploadProtocolEnum().toString().equals("E5"))).collect(Collectors.toList());
        if(uploadObjectList.size() > 0){
            // Channels are loaded once and filtered per object in memory rather than queried per
            // object.
            List<UploadFileChannel> uploadFileChannels = uploadFileChannelService.get();
            for (UploadObject uploadObject : uploadObjectList) {
                List<UploadFileChannel> uploadFileChannelList = uploadFileChannels.stream().filter(s-> s.getChannelStatusEnum().equals(ChannelStatusEnum.E1) && s.getUploadObjectId().equals(uploadObject.getId())).collect(Collectors.toList());
                // One logger per upload object, shared by all of its channels.
                ch.qos.logback.classic.Logger logger = appenderFactory.getLogger(uploadObject.getUploadObjectName(),uploadObject.getUploadProtocolEnum().getMessage(),uploadObject.getObjectNo());
                for (UploadFileChannel uploadFileChannel : uploadFileChannelList) {
                    List<UploadURL> uploadURLList = uploadURLRepository.findByUploadChannelId(uploadFileChannel.getId());
                    // E4 takes the FTP path; any other remaining protocol, which after the filter
                    // above can only be E5, takes the SFTP path.
                    if(uploadObject.getUploadProtocolEnum().toString().equals("E4")) {
                        Ftp ftp = null;
                        try {
                            FtpMode mode = null;
                            // Passive-mode setting E1 selects active mode; any other value selects
                            // passive mode.
                            if ("E1".equals(uploadFileChannel.getFtpPassiveModeEnum().toString())) {
                                mode = FtpMode.Active;
                            } else {
                                mode = FtpMode.Passive;
                            }
                            FtpConfig ftpConfig = new FtpConfig();
                            ftpConfig.setHost(uploadFileChannel.getRemoteIp());
                            // A bad port string or an unknown charset name at the next lines
                            // throws before the inner try, so the outer catch logs it and the
                            // status map is not updated for this channel.
                            ftpConfig.setPort(Integer.parseInt(uploadFileChannel.getRemotePort()));
                            ftpConfig.setPassword(uploadFileChannel.getUploadPassword());
                            ftpConfig.setUser(uploadFileChannel.getUploadUserName());
                            ftpConfig.setCharset(Charset.forName(uploadObject.getUploadFileCharSetEnum().getMessage()));
                            ftpConfig.setConnectionTimeout(5000);
                            try {
                                ftp = new Ftp(ftpConfig, mode);
                                logger.info(uploadFileChannel.getChannelName() + "ftp客户端连接成功");
                                // Status map key is objectId-channelId; 1 means connected, 0 means
                                // the connect failed. The catch records 0 then rethrows so the
                                // outer catch logs and skips this channel's files.
                                FileConstant.channelStatusMap.put(uploadObject.getId() + "-" + uploadFileChannel.getId(), "1");
                            } catch (Exception e) {
                                FileConstant.channelStatusMap.put(uploadObject.getId() + "-" + uploadFileChannel.getId(), "0");
                                throw e;
                            }
                            logger.debug("上报文件缓存数量：" + FileConstant.readyUploadFileMap.size());
                            Map<String, UploadFileLog> fileMap = new HashMap<>();
                            // Iterates a copy so that removals from the shared ready map during
                            // the loop do not change the set being walked.
                            fileMap.putAll(FileConstant.readyUploadFileMap);
                            for (Map.Entry<String, UploadFileLog> entry : fileMap.entrySet()) {
                                String[] keys = entry.getKey().split("@");
                                // keys[0] is the object number; the FTP path has no end-time
                                // check, so matching files are always passed on.
                                if (keys[0].equals(uploadObject.getObjectNo())) {
                                    logger.info("在缓存中找到通道[" + uploadFileChannel.getChannelName() + "]文件：" + keys[2]);
                                    // FTP client given, SFTP slot null; singleUpload receives both
                                    // slots and the split key.
                                    ftpUploadTransactionService.singleUpload(uploadObject, uploadFileChannel, entry, ftp, null, keys, logger, uploadURLList);
                                }
                            }
                        } catch (Exception e) {
                            // A failure here ends only this channel; the loop goes on with the
                            // next channel.
                            logger.error(uploadFileChannel.getChannelName() + "上报失败", e);
                        } finally {
                            if(ftp != null) {
                                // Closes the client without throwing, so the finally block cannot
                                // mask the original error.
                                IoUtil.close(ftp);
                                logger.info(uploadFileChannel.getChannelName() + "ftp客户端关闭连接");
                            }
                        }
                    }else{
                        Sftp sftp = null;
                        try {

                            try {
                                //创建SFTP连接
                                FtpConfig ftpConfig = new FtpConfig(uploadFileChannel.getRemoteIp(), Integer.parseInt(uploadFileChannel.getRemotePort()), uploadFileChannel.getUploadUserName(), uploadFileChannel.getUploadPassword(), CharsetUtil.CHARSET_UTF_8);
                                // SFTP uses a 10000 ms timeout and always UTF-8, unlike the FTP
                                // path's 5000 ms and the object's own charset.
                                ftpConfig.setConnectionTimeout(10000);
                                sftp = new Sftp(ftpConfig);
                                logger.info(uploadFileChannel.getChannelName() + ":sftp连接创建成功");
                                FileConstant.channelStatusMap.put(uploadObject.getId() + "-" + uploadFileChannel.getId(), "1");
                            } catch (Exception e) {
                                logger.error(uploadFileChannel.getChannelName() + ":sftp连接失败", e);
                                FileConstant.channelStatusMap.put(uploadObject.getId() + "-" + uploadFileChannel.getId(), "0");
                                throw e;
                            }

                            logger.debug("当前文件缓存数量：" + FileConstant.readyUploadFileMap.size());
                            Map<String, UploadFileLog> fileMap = new HashMap<>();
                            fileMap.putAll(FileConstant.readyUploadFileMap);
                            for (Map.Entry<String, UploadFileLog> entry : fileMap.entrySet()) {
                                String[] keys = entry.getKey().split("@");
                                UploadFileLog uploadFileLog = entry.getValue();

                                //判断文件是否有截至时间
                                if(uploadFileLog.getUploadFileEndTime() != null){
                                    // The expiry check runs before the object-number match, so any
                                    // cached file past its end time is expired here, even one
                                    // belonging to another upload object. Example: with d at 5000
                                    // and end time 4999 the file expires; with end time 5000 it
                                    // stays.
                                    if(d.getTime() > uploadFileLog.getUploadFileEndTime()){
                                        String srcPath = FileUtil.getFileUploadPath() + File.separator + "process" + File.separator + keys[0] + File.separator + keys[1] + File.separator + keys[2];
                                        String targetPath = FileUtil.getFileUploadPath() + File.separator + "expire" + File.separator + keys[0] + File.separator+ DateFormatUtils.format(System.currentTimeMillis(), "yyyyMMdd") + File.separator+ keys[1];
                                        try {
                                            FileUtil.move(srcPath, targetPath);
                                            // Expiry goes to the class logger, not the per-object
                                            // logger.
                                            this.log.info("上报对象编号:" + keys[0] + ",将过期的文件移到expire过期文件夹下:" + keys[2]);
                                        } catch (Exception e) {
                                            this.log.error("上报对象编号:" + keys[0] + ",将过期的文件移到expire过期文件夹下:" + keys[2] + "失败", e);
                                        }
                                        // The key is removed from every cache map even if the move
                                        // failed, so the file is never retried.
                                        FileConstant.uploadCountMap.remove(entry.getKey());
                                        FileConstant.againUploadFileMap.remove(entry.getKey());
                                        FileConstant.readyUploadFileMap.remove(entry.getKey());
                                        FileConstant.fileShouldMomentMap.remove(entry.getKey());
                                        FileConstant.fileContentMap.remove(entry.getKey());
                                        // Expired files are not uploaded.
                                        continue;
                                    }else {
                                        if (keys[0].equals(uploadObject.getObjectNo())) {
                                            logger.info("在缓存中找到通道[" + uploadFileChannel.getChannelName() + "]文件：" + keys[2] + ",将文件送入到上报程序中。");
                                            // SFTP client given, FTP slot null.
                                            ftpUploadTransactionService.singleUpload(uploadObject, uploadFileChannel, entry, null, sftp, keys, logger, uploadURLList);
                                        }
                                    }
                                }else {
                                    if (keys[0].equals(uploadObject.getObjectNo())) {
                                        logger.info("在缓存中找到通道[" + uploadFileChannel.getChannelName() + "]文件：" + keys[2] + ",将文件送入到上报程序中。");
                                        // Files without an end time never expire and are passed on
                                        // whenever the object number matches.
                                        ftpUploadTransactionService.singleUpload(uploadObject, uploadFileChannel, entry, null, sftp, keys, logger, uploadURLList);
                                    }
                                }

                            }
                        } catch (Exception e) {
                            // Connect or upload failure for this channel is logged and the next
                            // channel is tried.
                            logger.error(uploadFileChannel.getChannelName() + "上报失败", e);
                        } finally {
                            // The client is closed only when the connection was actually created.
                            if (sftp != null) {
                                logger.info("sftp客户端关闭");
                                sftp.close();
                            }
                        }
                    }

                }
            }
        }

    }
}
