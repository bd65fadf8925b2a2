/*
 * Reads the feedback files that a remote SFTP server writes for uploaded files, and records each
 * outcome. generateFile picks one of two regional routines from the electric field's province.
 * Each routine walks the upload objects with protocol E5, then their channels with connect mode E1
 * and status E1, then each configured file type. For each type it takes upload logs with status E2
 * created between the start of yesterday and the end of today whose backupB is still empty. If the
 * matching feedback file exists, a FeedbackFileLog is saved and the upload log is marked with
 * backupB "1" so later runs skip it; any other failure inside a channel raises a system alarm and
 * the next channel is tried.
 */
package com.evravex.ipfcst.fileupload.service.AnalyticFeedback;

import cn.hutool.extra.ssh.JschUtil;
import cn.hutool.extra.ssh.Sftp;

import com.jcraft.jsch.Session;
import com.evravex.ipfcst.common.core.util.DateMomentUtil;
import com.evravex.ipfcst.common.data.constant.enums.AlarmTypeEnum;
import com.evravex.ipfcst.common.data.constant.enums.ChannelStatusEnum;
import com.evravex.ipfcst.common.data.constant.enums.FeedbackFileStatusEnum;
import com.evravex.ipfcst.common.data.constant.enums.FileStatusEnum;
import com.evravex.ipfcst.common.data.constant.enums.FileTypeEnum;
import com.evravex.ipfcst.common.data.constant.enums.SftpConnectModeEnum;
import com.evravex.ipfcst.common.data.constant.enums.UploadProtocolEnum;
import com.evravex.ipfcst.common.data.entity.ElectricField;
import com.evravex.ipfcst.common.data.entity.FeedbackFileLog;
import com.evravex.ipfcst.common.data.entity.UploadFileChannel;
import com.evravex.ipfcst.common.data.entity.UploadFileLog;
import com.evravex.ipfcst.common.data.entity.UploadObject;
import com.evravex.ipfcst.common.data.repository.FeedbackFileLogRepository;
import com.evravex.ipfcst.common.data.repository.UploadFileLogRepository;
import com.evravex.ipfcst.common.data.service.BaseService;
import com.evravex.ipfcst.console.service.ElectricFieldService;
import com.evravex.ipfcst.fileupload.service.UploadFileChannelService;
import com.evravex.ipfcst.fileupload.service.UploadObjectService;

import java.io.BufferedReader;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.List;
import java.util.stream.Collectors;

import org.apache.commons.lang.time.DateUtils;
import org.slf4j.Logger;
import org.slf4j.LoggerFactory;
import org.springframework.beans.factory.annotation.Autowired;
import org.springframework.stereotype.Service;

/**
 * 反馈文件解析服务
 * <p>
 * 根据电场所属地区、上报对象配置、上报通道配置信息查询：上报协议为E5的上报对象、服务器主机模式且已启用的上报通道
 * <p>
 * 根据文件类型、上报成功状态查找前一天至当天的上报文件记录，去遍历这些文件
 * <p>
 * 去服务器上查找对应的反馈文件，判断该反馈是失败还是成功，创建反馈文件记录，把相应的信息存放到表中，保存成功后，去解析下一个文件
 */
@Service
public class AnalysisFeedbackFileService extends BaseService {

    private static final Logger log = LoggerFactory.getLogger(AnalysisFeedbackFileService.class);

    /**
     * The three service fields and the two repositories are all assigned by the constructor at the
     * end of the class, which Spring uses for injection.
     */
    ElectricFieldService electricFieldService;

    UploadObjectService uploadObjectService;

    UploadFileChannelService uploadFileChannelService;

    @Autowired
    FeedbackFileLogRepository feedbackFileLogRepository;

    @Autowired
    UploadFileLogRepository uploadFileLogRepository;


    /**
     * '方法说明：解析反馈文件入口服务，按电场所属地区分派
     */
    public void generateFile() {
        // Only provinces E46 and E52 trigger any work; every other province returns without
        // touching SFTP or the repositories. The field returned here and its province enum are
        // dereferenced unchecked.
        ElectricField electricField = electricFieldService.get();
        switch (electricField.getProvinceEnum().toString()) {
            case "E46":
                this.generateE46File();
                break;
            case "E52":
                this.generateE52File();
                break;
            default:
                break;
        }
    }

    /**
     * '方法说明：解析E46地区上报文件的反馈文件
     */
    private void generateE46File() {
        // Both window bounds come from this one instant, so the start and end belong to the same
        // run even if it crosses midnight.
        Date systemDate = new Date();
        //移动到前一天的开始时刻   开始时间和结束时间
        Long startTime = DateMomentUtil.getDayStartTime(DateUtils.addDays(systemDate, -1).getTime());
        // The end is the last moment of today as given by DateMomentUtil, less 1000 ms, so the
        // query window spans yesterday and today.
        Long endTime = DateMomentUtil.getDayLastTime(DateUtils.addDays(systemDate, 0).getTime()) - 1000L;
        //查询上报对象信息
        List<UploadObject> uploadObjectLists = uploadObjectService.get();
        //筛选出上报协议为E5的上报对象信息
        List<UploadObject> uploadObjectList = uploadObjectLists.stream().filter(s -> s.getUploadProtocolEnum().toString().equals(UploadProtocolEnum.E5.toString())).collect(Collectors.toList());
        // Upload objects are narrowed by comparing enum strings, so only objects whose protocol
        // prints as E5 reach the channel loop.
        for (UploadObject uploadObject : uploadObjectList) {
            //查询该上报对象所属的上报通道信息
            List<UploadFileChannel> uploadFileChannelLists = uploadFileChannelService.getByObjectId(uploadObject.getId());
            //筛选出上报通道为服务器上报通道的信息（E1）获得通道ip、端口、账号、密码 不是服务器主机模式 则不是目前可以接收到反馈文件的通道
            List<UploadFileChannel> uploadFileChannelList = uploadFileChannelLists.stream().filter(s -> s.getSftpConnectModeEnum().toString().equals(SftpConnectModeEnum.E1.toString()) && s.getChannelStatusEnum().toString().equals(ChannelStatusEnum.E1.toString())).collect(Collectors.toList());
            // Each channel gets its own SFTP connection, opened inside the try and closed in the
            // finally below, so a failure on one channel does not stop the others.
            for (UploadFileChannel uploadFileChannel : uploadFileChannelList) {
                Sftp sftp = null;
                try {
                    //连接服务器
                    String remoteIp = uploadFileChannel.getRemoteIp();
                    // A null or non-numeric port makes parseInt throw here; the outer catch turns
                    // that into a system alarm for this channel.
                    Integer remotePort = Integer.parseInt(uploadFileChannel.getRemotePort());
                    String userName = uploadFileChannel.getUploadUserName();
                    String password = uploadFileChannel.getUploadPassword();
                    sftp = new Sftp(remoteIp, remotePort, userName, password);
                    //循环某电厂服务器中当天上报的文件判断是否有反馈文件的数量
                    String[] uploadFileType = uploadObject.getUploadFileType().split(",");
                    for (int k = 0; k < uploadFileType.length; k++) {
                        //获取该上报对象下的上报文件类型对应的目录代码，未知类型跳过
                        String fileType = "";
                        // Each known type code maps to a directory code on the server. This region
                        // knows E1, E2, E6, E44 and E9; any other code skips to the next type with
                        // no query.
                        switch (uploadFileType[k]) {
                            case "E1":
                                fileType = "DQ";
                                break;
                            case "E2":
                                fileType = "CDQ";
                                break;
                            case "E6":
                                fileType = "QXZ";
                                break;
                            case "E44":
                                fileType = "SYB";
                                break;
                            case "E9":
                                fileType = "FJ";
                                break;
                            default:
                                continue;
                        }
                        //查找该上报对象类型所对应上报到文件服务器的文件记录信息list  根据文件类型   以及文件上报状态为上报成功
                        List<UploadFileLog> uploadFileLogLists = uploadFileLogRepository.findByFileTypeEnumAndFileStatusEnumAndCreateTimeBetween(FileTypeEnum.valueOf(uploadFileType[k]), FileStatusEnum.E2, new Date(startTime), new Date(endTime));
                        // The query filters on file type, status E2 and creation time only, not on
                        // this object or channel. A log left unmarked here is therefore looked up
                        // again under the next channel or object that lists the same type.
                        if (uploadFileLogLists.size() > 0) {
                            //判断该上报对象下的一种类型中是否有已经被反馈文件解析读取的，已读取（解析）则不需要再次解析
                            List<UploadFileLog> uploadFileLogList = uploadFileLogLists.stream().filter(s -> s.getBackupB() == null || s.getBackupB().equals("")).collect(Collectors.toList());
                            // Only logs whose backupB is null or empty get here; backupB is set to
                            // "1" further down once a feedback file has been read.
                            for (UploadFileLog uploadFileLog : uploadFileLogList) {
                                //根据上报系统记录里的文件名 生成反馈文件命名
                                String logFilename = uploadFileLog.getFileName();
                                // The date is sliced at fixed offsets before the first dot. If
                                // there is no dot, or the name is too short, substring throws and
                                // the outer catch aborts the rest of this channel.
                                int index = logFilename.indexOf(".");
                                //查找文件名的前缀里面包含的日期信息 作目录使用
                                String yyyy = "";
                                String MMdd = "";
                                // For DQ the eight characters just before the dot are yyyyMMdd.
                                // For example, with the dot at index 20, yyyy is characters 12–15
                                // and MMdd is 16–19. Other types skip the five characters just
                                // before the dot, so yyyy is 7–10 and MMdd is 11–14.
                                if (fileType.equals("DQ")) {
                                    yyyy = uploadFileLog.getFileName().substring(index - 8, index - 4);
                                    MMdd = uploadFileLog.getFileName().substring(index - 4, index);
                                } else {
                                    yyyy = uploadFileLog.getFileName().substring(index - 13, index - 9);
                                    MMdd = uploadFileLog.getFileName().substring(index - 9, index - 5);
                                }
                                //拼接反馈文件所在目录  根目录/yyyy/MMdd/文件类型代码
                                String path = uploadFileChannel.getPathService() + "/" + yyyy + "/" + MMdd + "/" + fileType;
                                // The feedback name keeps only the part before the first dot, so a
                                // log named a.b.c looks for a.feedback.txt under
                                // root/yyyy/MMdd/typeCode.
                                String fileName = logFilename.substring(0, logFilename.indexOf(".")) + ".feedback.txt";
                                //判断该电场的该文件的反馈文件是否生成
                                List<String> list = null;
                                // If listing fails, init() is called on the client and this log is
                                // skipped without a mark, so it is tried again on a later run
                                // while still inside the window.
                                try {
                                    list = sftp.lsFiles(path + "/" + fileName);
                                } catch (Exception e) {
                                    sftp.init();
                                    continue;
                                }
                                // An empty listing means the server has not written the feedback
                                // yet; the log stays unmarked and is retried on a later run.
                                if (!list.isEmpty()) {
                                    // The file is streamed through the underlying JSch ChannelSftp
                                    // and read as text in the platform default charset.
                                    InputStream fileInputStream = sftp.getClient().get(path + "/" + fileName);
                                    InputStreamReader inputStreamReader = new InputStreamReader(fileInputStream);
                                    BufferedReader bufferedReader = new BufferedReader(inputStreamReader);
                                    FeedbackFileLog feedbackFileLog = new FeedbackFileLog();
                                    //反馈文件名及所对应类型
                                    feedbackFileLog.setFileName(fileName);
                                    feedbackFileLog.setFileTypeEnum(FileTypeEnum.valueOf(uploadFileType[k]));
                                    //反馈上报对象编号
                                    feedbackFileLog.setUploadObjectNo(uploadObject.getObjectNo());
                                    //文件名中的日期作为文件时间
                                    SimpleDateFormat sdf = new SimpleDateFormat("yyyyMMdd");
                                    // The date comes from the file name, not from the feedback
                                    // content. SimpleDateFormat is lenient by default, so an
                                    // out-of-range month or day rolls over instead of failing.
                                    Date fileTime = sdf.parse(yyyy + MMdd);
                                    feedbackFileLog.setFileTime(fileTime);
                                    String text = null;
                                    //依次读取前三行：上报状态、上传时间、失败原因
                                    int n = 0;
                                    while ((text = bufferedReader.readLine()) != null) {
                                        if (n == 0) {
                                            // The value is whatever follows the first "=", so
                                            // "status=1" gives "1". A line with no "=" gives
                                            // indexOf -1, and +1 makes the whole line the value.
                                            String status = text.substring(text.indexOf("=") + 1, text.length());
                                            // Here only "1" counts as success (E1); every other
                                            // value, including an empty one, is recorded as E2.
                                            if (status.equals("1") || status == "1") {
                                                feedbackFileLog.setFeedbackFileStatusEnum(FeedbackFileStatusEnum.E1);
                                            } else {
                                                feedbackFileLog.setFeedbackFileStatusEnum(FeedbackFileStatusEnum.E2);
                                            }
                                        }
                                        //第二位是上传时间
                                        if (n == 1) {
                                            // An empty value after "=" leaves the upload time
                                            // unset instead of failing.
                                            String saveTime = text.substring(text.indexOf("=") + 1, text.length());
                                            if (saveTime.length() > 0) {
                                                SimpleDateFormat simpleDateFormat = new SimpleDateFormat("yyyy-MM-dd_HH:mm:ss");
                                                // The value must match yyyy-MM-dd_HH:mm:ss. A
                                                // ParseException jumps to the outer catch, so this
                                                // feedback is not saved and no later log on this
                                                // channel is read in this run.
                                                Date saveDate = simpleDateFormat.parse(saveTime);
                                                feedbackFileLog.setUploadTime(saveDate);
                                            }
                                        }
                                        //第三位是上传失败原因
                                        if (n == 2) {
                                            // An empty reason is not stored, so the field keeps
                                            // its default.
                                            String uploadFailureReason = text.substring(text.indexOf("=") + 1, text.length());
                                            if (uploadFailureReason.length() > 0) {
                                                feedbackFileLog.setUploadFailureReason(uploadFailureReason);
                                            }
                                        }
                                        // When a fourth line is reached the loop stops, so at most
                                        // four lines are read and the fourth is ignored.
                                        if (n == 3) {
                                            break;
                                        }
                                        n++;
                                    }
                                    //保存反馈日志文件记录
                                    feedbackFileLogRepository.save(feedbackFileLog);
                                    //更改系统文件记录里的备用字段
                                    uploadFileLog.setBackupB("1");
                                    // The mark is saved only after the feedback record, so a log
                                    // is flagged as read only once its FeedbackFileLog has been
                                    // stored.
                                    uploadFileLogRepository.save(uploadFileLog);
                                    // The stream is closed after both saves, once the reader is no
                                    // longer needed.
                                    fileInputStream.close();
                                    log.info("文件：" + fileName + "解析成功！！！");
                                }
                            }
                        }
                    }
                } catch (Exception e) {
                    // Any exception for this channel ends up here: it is logged with its stack
                    // trace and stored as an E1 system alarm, and the loop then moves on to the
                    // next channel.
                    String errorInfo = "解析反馈文件出错";
                    log.error(errorInfo, e);
                    String name = "解析反馈文件失败";
                    String describe = "解析内容或连接sftp时出现错误";
                    String solution = "详情打开日志查看异常信息";
                    super.saveSysAlarm(AlarmTypeEnum.E1, name, describe, errorInfo, solution);
                } finally {
                    // sftp stays null if building the connection failed, so close is only
                    // attempted on a client that was created.
                    if (sftp != null) {
                        sftp.close();
                    }
                }
            }
        }

    }

    /**
     * '方法说明：解析E52地区上报文件的反馈文件
     */
    private void generateE52File() {
        // The window is worked out exactly as in the other region: from the start of yesterday to
        // one second before the end of today.
        Date systemDate = new Date();
        //移动到前一天的开始时刻   开始时间和结束时间
        Long startTime = DateMomentUtil.getDayStartTime(DateUtils.addDays(systemDate, -1).getTime());
        Long endTime = DateMomentUtil.getDayLastTime(DateUtils.addDays(systemDate, 0).getTime()) - 1000L;
        //查询上报对象信息
        List<UploadObject> uploadObjectLists = uploadObjectService.get();
        //筛选出上报协议为E5的上报对象信息
        List<UploadObject> uploadObjectList = uploadObjectLists.stream().filter(s -> s.getUploadProtocolEnum().toString().equals(UploadProtocolEnum.E5.toString())).collect(Collectors.toList());
        for (UploadObject uploadObject : uploadObjectList) {
            //查询该上报对象所属的上报通道信息
            List<UploadFileChannel> uploadFileChannelLists = uploadFileChannelService.getByObjectId(uploadObject.getId());
            //筛选出上报通道为服务器上报通道的信息（E1）获得通道ip、端口、账号、密码 不是服务器主机模式 则不是目前可以接收到反馈文件的通道
            List<UploadFileChannel> uploadFileChannelList = uploadFileChannelLists.stream().filter(s -> s.getSftpConnectModeEnum().toString().equals(SftpConnectModeEnum.E1.toString()) && s.getChannelStatusEnum().toString().equals(ChannelStatusEnum.E1.toString())).collect(Collectors.toList());
            for (UploadFileChannel uploadFileChannel : uploadFileChannelList) {
                // Channels without a port are skipped before connecting, so they raise no alarm
                // here, unlike the other region, where parseInt fails on them.
                if (uploadFileChannel.getRemotePort() == null) {
                    continue;
                }
                Sftp sftp = null;
                try {
                    //连接服务器
                    final Session session = JschUtil.getSession(uploadFileChannel.getRemoteIp(), Integer.parseInt(uploadFileChannel.getRemotePort()), uploadFileChannel.getUploadUserName(), uploadFileChannel.getUploadPassword());
                    sftp = JschUtil.createSftp(session);
                    //循环某电厂服务器中当天上报的文件判断是否有反馈文件的数量
                    String[] uploadFileType = uploadObject.getUploadFileType().split(",");
                    for (int k = 0; k < uploadFileType.length; k++) {
                        //获取该上报对象下的上报文件类型对应的目录代码，未知类型跳过
                        String fileType = "";
                        // The mapping here adds E5 (NWP) and E7 (CFT) and lacks E44, so a type
                        // list valid for one region can be skipped in the other.
                        switch (uploadFileType[k]) {
                            case "E1":
                                fileType = "DQ";
                                break;
                            case "E2":
                                fileType = "CDQ";
                                break;
                            case "E5":
                                fileType = "NWP";
                                break;
                            case "E6":
                                fileType = "QXZ";
                                break;
                            case "E7":
                                fileType = "CFT";
                                break;
                            case "E9":
                                fileType = "FJ";
                                break;
                            default:
                                continue;
                        }
                        //查找该上报对象类型所对应上报到文件服务器的文件记录信息list
                        List<UploadFileLog> uploadFileLogLists = uploadFileLogRepository.findByFileTypeEnumAndFileStatusEnumAndCreateTimeBetween(FileTypeEnum.valueOf(uploadFileType[k]), FileStatusEnum.E2, new Date(startTime), new Date(endTime));
                        if (uploadFileLogLists.size() > 0) {
                            //判断该上报对象下的一种类型中是否有已经被反馈文件解析读取的，已读取（解析）则不需要再次解析
                            List<UploadFileLog> uploadFileLogList = uploadFileLogLists.stream().filter(s -> s.getBackupB() == null || s.getBackupB().equals("")).collect(Collectors.toList());
                            // As in the other region, only logs without a backupB mark are read,
                            // and each is marked once its feedback is saved.
                            for (UploadFileLog uploadFileLog : uploadFileLogList) {
                                //根据上报系统记录里的文件名 生成反馈文件命名
                                String logFilename = uploadFileLog.getFileName();
                                int index = logFilename.indexOf(".");
                                //查找文件名的前缀里面包含的日期信息
                                String yyyy = "";
                                String MMdd = "";
                                // NWP names share the DQ layout, with yyyyMMdd in the eight
                                // characters just before the first dot; every other type skips the
                                // five characters just before the dot.
                                if (fileType.equals("DQ") || fileType.equals("NWP")) {
                                    yyyy = uploadFileLog.getFileName().substring(index - 8, index - 4);
                                    MMdd = uploadFileLog.getFileName().substring(index - 4, index);
                                } else {
                                    yyyy = uploadFileLog.getFileName().substring(index - 13, index - 9);
                                    MMdd = uploadFileLog.getFileName().substring(index - 9, index - 5);
                                }
                                //拼接反馈文件所在目录  根目录/文件类型代码
                                String path = uploadFileChannel.getPathService() + "/" + fileType;
                                // This region keeps all feedback files of a type in one flat
                                // directory, root/typeCode. The date taken from the name is used
                                // only for the file time, not for the path.
                                String fileName = logFilename.substring(0, logFilename.indexOf(".")) + ".feedback.txt";
                                //判断该电场的该文件的反馈文件是否生成
                                List<String> list = null;
                                try {
                                    // A failed listing calls init() on the client and skips this
                                    // log, leaving it unmarked for a later run.
                                    list = sftp.lsFiles(path + "/" + fileName);
                                } catch (Exception e) {
                                    sftp.init();
                                    continue;
                                }
                                if (!list.isEmpty()) {
                                    // The file is read through the JSch channel behind the client,
                                    // in the platform default charset.
                                    InputStream fileInputStream = sftp.getClient().get(path + "/" + fileName);
                                    InputStreamReader inputStreamReader = new InputStreamReader(fileInputStream);
                                    BufferedReader bufferedReader = new BufferedReader(inputStreamReader);
                                    FeedbackFileLog feedbackFileLog = new FeedbackFileLog();
                                    //反馈文件名及所对应类型
                                    feedbackFileLog.setFileName(fileName);
                                    feedbackFileLog.setFileTypeEnum(FileTypeEnum.valueOf(uploadFileType[k]));
                                    //反馈上报对象编号
                                    feedbackFileLog.setUploadObjectNo(uploadObject.getObjectNo());
                                    //文件名中的日期作为文件时间
                                    SimpleDateFormat sdf = new SimpleDateFormat("yyyyMMdd");
                                    // The file time is parsed from the name-derived yyyy and MMdd,
                                    // as in the other region.
                                    Date fileTime = sdf.parse(yyyy + MMdd);
                                    feedbackFileLog.setFileTime(fileTime);
                                    String text = null;
                                    //依次读取前两行：上报状态、上传时间
                                    int n = 0;
                                    while ((text = bufferedReader.readLine()) != null) {
                                        if (n == 0) {
                                            // Status 1 is success. Statuses 2 and 3 are failures
                                            // with a fixed reason text. Any other value is a
                                            // failure with no reason, for example "status=9" gives
                                            // E2 and an empty failure reason.
                                            String status = text.substring(text.indexOf("=") + 1, text.length());
                                            if (status.equals("1")) {
                                                feedbackFileLog.setFeedbackFileStatusEnum(FeedbackFileStatusEnum.E1);
                                            } else if (status.equals("2")) {
                                                feedbackFileLog.setFeedbackFileStatusEnum(FeedbackFileStatusEnum.E2);
                                                feedbackFileLog.setUploadFailureReason("未按时上报");
                                            } else if (status.equals("3")) {
                                                feedbackFileLog.setFeedbackFileStatusEnum(FeedbackFileStatusEnum.E2);
                                                feedbackFileLog.setUploadFailureReason("上报文件格式有误");
                                            } else {
                                                feedbackFileLog.setFeedbackFileStatusEnum(FeedbackFileStatusEnum.E2);
                                            }
                                        }
                                        //第二位是上传时间
                                        if (n == 1) {
                                            // An empty time after "=" leaves the upload time
                                            // unset; a value not in yyyy-MM-dd_HH:mm:ss throws and
                                            // aborts this channel through the outer catch.
                                            String time = text.substring(text.indexOf("=") + 1, text.length());
                                            if (time.length() > 0) {
                                                SimpleDateFormat simpleDateFormat = new SimpleDateFormat("yyyy-MM-dd_HH:mm:ss");
                                                Date date = simpleDateFormat.parse(time);
                                                feedbackFileLog.setUploadTime(date);
                                            }
                                        }
                                        // Only the first three lines are read, and the third is
                                        // ignored; this format carries no reason line, so the
                                        // reason comes only from the status code.
                                        if (n == 2) {
                                            break;
                                        }
                                        n++;
                                    }
                                    //保存反馈日志文件记录
                                    feedbackFileLogRepository.save(feedbackFileLog);
                                    //更改系统文件记录里的备用字段
                                    uploadFileLog.setBackupB("1");
                                    // The log is marked read only after its feedback record is
                                    // stored, which keeps it out of the backupB filter on later
                                    // runs.
                                    uploadFileLogRepository.save(uploadFileLog);
                                    fileInputStream.close();
                                    log.info("文件：" + fileName + "解析成功！！！");
                                }
                            }
                        }
                    }
                } catch (Exception e) {
                    // A failure is handled as in the other region: it is logged, stored as an E1
                    // system alarm, and the loop continues with the next channel.
                    String errorInfo = "解析反馈文件出错";
                    log.error(errorInfo, e);
                    String name = "解析反馈文件失败";
                    String describe = "解析内容或连接sftp时出现错误";
                    String solution = "详情打开日志查看异常信息";
                    super.saveSysAlarm(AlarmTypeEnum.E1, name, describe, errorInfo, solution);
                } finally {
                    // The client is closed only if createSftp succeeded; if getSession threw, sftp
                    // is still null.
                    if (sftp != null) {
                        sftp.close();
                    }
                }
            }
        }
    }

    public AnalysisFeedbackFileService(ElectricFieldService electricFieldService, UploadObjectService uploadObjectService, UploadFileChannelService uploadFileChannelService, FeedbackFileLogRepository feedbackFileLogRepository, UploadFileLogRepository uploadFileLogRepository) {
        this.electricFieldService = electricFieldService;
        this.uploadObjectService = uploadObjectService;
        this.uploadFileChannelService = uploadFileChannelService;
        this.feedbackFileLogRepository = feedbackFileLogRepository;
        this.uploadFileLogRepository = uploadFileLogRepository;
    }
}
