/*
 * Turns generated report files into per-recipient upload copies, and supplies the equipment
 * readings those files are built from. A subclass writes content into a file from createTempFile,
 * then calls copyUploadFile or justCopyUploadFile. Those pick the normal copy or the resend copy
 * by whether createTime is null, and then try to delete the file's temp directory. Each copy goes
 * to process/{objectNo}/{fileType} under the upload path, is saved as an UploadFileLog, and is put
 * into two FileConstant maps under one shared key. getFileName tells callers whether enough logs
 * already exist to skip generating, and the get...StatusData methods read current values from
 * DataPackerContainer.
 */
package com.evravex.ipfcst.fileupload.service;

import com.evravex.ipfcst.common.core.util.DateTimeUtil;
import com.evravex.ipfcst.common.data.constant.enums.AlarmTypeEnum;
import com.evravex.ipfcst.common.data.constant.enums.EquipmentTypeEnum;
import com.evravex.ipfcst.common.data.constant.enums.FileStatusEnum;
import com.evravex.ipfcst.common.data.constant.enums.FileTypeEnum;
import com.evravex.ipfcst.common.data.entity.InverterStatusData;
import com.evravex.ipfcst.common.data.entity.PowerStationStatusData;
import com.evravex.ipfcst.common.data.entity.ReportWindTowerStatusData;
import com.evravex.ipfcst.common.data.entity.UploadFileChannel;
import com.evravex.ipfcst.common.data.entity.UploadFileLog;
import com.evravex.ipfcst.common.data.entity.UploadObject;
import com.evravex.ipfcst.common.data.entity.WeatherStationStatusData;
import com.evravex.ipfcst.common.data.entity.WindTowerStatusData;
import com.evravex.ipfcst.common.data.entity.WindTurbineStatusData;
import com.evravex.ipfcst.common.data.repository.ReportWindTowerStatusDataRepository;
import com.evravex.ipfcst.common.data.repository.UploadFileLogRepository;
import com.evravex.ipfcst.common.data.service.BaseService;
import com.evravex.ipfcst.dataexchange.container.DataPackerContainer;
import com.evravex.ipfcst.dataexchange.dataprocesser.datapacker.AbstractDataPacker;
import com.evravex.ipfcst.dataexchange.service.EnvironmentDataAnyTimeGenerator;
import com.evravex.ipfcst.dataexchange.service.equipmentstatusdata.WindTowerStatusDataService;
import com.evravex.ipfcst.fileupload.util.FileConstant;
import com.evravex.ipfcst.fileupload.util.FileUtil;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.StringWriter;
import java.util.Date;
import java.util.List;
import java.util.UUID;
import java.util.stream.Collectors;

import org.apache.commons.io.FileUtils;
import org.apache.commons.lang.time.DateFormatUtils;
import org.slf4j.Logger;
import org.slf4j.LoggerFactory;
import org.springframework.beans.factory.annotation.Autowired;
import org.springframework.stereotype.Service;
import org.springframework.transaction.annotation.Propagation;
import org.springframework.transaction.annotation.Transactional;

/**
 * 基类
 */
@Service
public abstract class BaseUploadFileService extends BaseService {
    private static final Logger log = LoggerFactory.getLogger(BaseUploadFileService.class);
    /**
     * Saves one log per copied file; getFileName and copyFileToUploadDirBB also query it to count
     * or exclude files already produced.
     */
    @Autowired
    private UploadFileLogRepository uploadFileLogRepository;

    @Autowired
    private UploadObjectService uploadObjectService;

    /**
     * The copy methods look channels up per object with getByObjectId, while getFileName loads all
     * channels with get() and matches them by object id.
     */
    @Autowired
    UploadFileChannelService uploadFileChannelService;

    /**
     * Used only by getWindTowerStatusData, as the source of wind tower data when the abnormal-data
     * flag is set.
     */
    @Autowired
    EnvironmentDataAnyTimeGenerator environmentDataAnyTimeGenerator;

    @Autowired
    WindTowerStatusDataService windTowerStatusDataService;

    @Autowired
    ReportWindTowerStatusDataRepository reportWindTowerStatusDataRepository;

    /**
     * 文件生成：取上报对象，将文件复制到各上报对象的上报目录并记录上报日志
     * @param file     准备上传的文件
     * @param fileType 文件类型
     */
    @Transactional(propagation = Propagation.REQUIRED)
    protected void copyFileToUploadDir(File file, String fileType, Long uploadFileEndTime) {
        // Declared outside the try so the catch block can name the last target directory in its
        // alarm; it is still null if the failure came before any object matched.
        String destFileDir = null;
        try {
            List<UploadObject> uploadObjectList = uploadObjectService.get();

            // With no report objects, nothing is copied or logged; an E1 system alarm is saved and
            // the method returns. fileType must be a FileTypeEnum constant name, because
            // Enum.valueOf throws IllegalArgumentException otherwise, here and in the catch block.
            if (uploadObjectList.isEmpty()) {
                String errorInfo = "文件生成没有上报对象可用";
                String name = file.getName() + "生成失败";
                String describe = FileTypeEnum.valueOf(fileType).getMessage();
                String solution = "请配置相关上报对象";
                super.saveSysAlarm(AlarmTypeEnum.E1, name, describe, errorInfo, solution);

                return;
            } else {
                for (UploadObject uploadObject : uploadObjectList) {

                    List<UploadFileChannel> uploadFileChannelList = uploadFileChannelService.getByObjectId(uploadObject.getId());
                    // A channel counts only if its status enum prints as E1. An object with no
                    // such channel is skipped entirely, so the file is neither copied nor logged
                    // for it.
                    List<UploadFileChannel> filterUploadFileChannelList = uploadFileChannelList.stream().filter(s -> "E1".equals(s.getChannelStatusEnum().toString())).collect(Collectors.toList());

                    if (filterUploadFileChannelList.size() > 0) {
                        // The object's file types are a comma list compared exactly against
                        // fileType. split does not trim, so an entry written as " X" never matches
                        // "X".
                        String[] uploadFileType = uploadObject.getUploadFileType().split(",");
                        for (int k = 0; k < uploadFileType.length; k++) {
                            if (uploadFileType[k].equals(fileType)) {
                                //目标目录：{upload_dir}/process/{uploadObjectNo}/{fileType}/{fileName}
                                destFileDir = FileUtil.getFileUploadPath() + File.separator + "process" + File.separator + uploadObject.getObjectNo() + File.separator + fileType;

                                // mkdirs creates every missing level of the path. A false result
                                // throws, which the catch below turns into an alarm.
                                File destDir = new File(destFileDir);
                                if (!destDir.exists()) {
                                    boolean b = destDir.mkdirs();
                                    if (!b) {
                                        throw new RuntimeException(destFileDir + " 目录创建失败");
                                    }
                                }
                                //无需同名文件替换
                                if (!new File(destDir + File.separator + file.getName()).exists()) {
                                    FileUtils.copyFileToDirectory(file, destDir);

                                    // Each new log starts at status E1 with an upload counter of
                                    // 0, and records the object's protocol and the given
                                    // uploadFileEndTime.
                                    UploadFileLog uploadFileLog = new UploadFileLog();
                                    uploadFileLog.setUploadObjectId(uploadObject.getId());
                                    uploadFileLog.setUploadObjectName(uploadObject.getUploadObjectName());
                                    uploadFileLog.setUploadObjectNo(uploadObject.getObjectNo());
                                    uploadFileLog.setFileName(file.getName());
                                    uploadFileLog.setFileTypeEnum(FileTypeEnum.valueOf(fileType));
                                    uploadFileLog.setFileStatusEnum(FileStatusEnum.E1);
                                    uploadFileLog.setUploadProtocolEnum(uploadObject.getUploadProtocolEnum());
                                    uploadFileLog.setUploadCounter(0);
                                    uploadFileLog.setUploadFileEndTime(uploadFileEndTime);
                                    // Reassigned because the entity returned by save carries the
                                    // generated id, which the cache below stores.
                                    uploadFileLog = uploadFileLogRepository.save(uploadFileLog);

                                    String readyFileKey = uploadObject.getObjectNo() + "@" + fileType + "@" + file.getName();
                                    // Both maps get the same key. A later file that builds the
                                    // same key replaces the earlier id and log entry.
                                    FileConstant.fileShouldMomentMap.put(readyFileKey, uploadFileLog.getId());
                                    FileConstant.readyUploadFileMap.put(readyFileKey, uploadFileLog);
                                    log.debug("文件生成存入缓存：" + file.getName());

                                    log.info("上报对象编号：" + uploadObject.getObjectNo() + ",生成文件" + file.getName() + "成功");
                                } else {
                                    log.info("本地文件已经生成，上报对象编号：" + uploadObject.getObjectNo() + "," + file.getName() + "不再生成了");
                                }
                                // Stops scanning the type list after the first match, so a type
                                // listed twice still yields one copy and one log per object.
                                break;
                            }
                        }
                    }
                }
            }
        } catch (Exception e) {
            // Any exception ends the whole loop. Objects handled before it keep their copies and
            // logs, and objects after it get nothing. The exception is logged and turned into an
            // alarm, not rethrown, so callers never see it.
            String errorInfo = "复制文件[" + file.getName() + "]到上报目录[" + destFileDir + "]失败";
            log.error(errorInfo, e);

            String name = file.getName() + "生成失败";
            String describe = FileTypeEnum.valueOf(fileType).getMessage();
            String solution = "请查看日志异常信息";
            super.saveSysAlarm(AlarmTypeEnum.E1, name, describe, errorInfo, solution);
        }
    }

    /*
        补发逻辑：补发时只为createTime之后尚未生成过该文件的上报对象重新生成
     */
    @Transactional(propagation = Propagation.REQUIRED)
    protected void copyFileToUploadDirBB(File file, String fileType, Long uploadFileEndTime, Date createTime) {
        // Same flow as copyFileToUploadDir, except that objects already served after createTime
        // are excluded and the saved log gets createTime as its create time.
        String destFileDir = null;
        try {
            List<UploadObject> uploadObjectList = uploadObjectService.get();

            // Only an empty configured object list raises the alarm. If the exclusion below
            // removes every object, the method ends quietly.
            if (uploadObjectList.isEmpty()) {
                String errorInfo = "文件生成没有上报对象可用";
                String name = file.getName() + "生成失败";
                String describe = FileTypeEnum.valueOf(fileType).getMessage();
                String solution = "请配置相关上报对象";
                super.saveSysAlarm(AlarmTypeEnum.E1, name, describe, errorInfo, solution);
                return;
            } else {
                //获取所有上报对象，排除掉已生成过该文件的上报对象编号
                List<UploadFileLog> uploadFileLogList = uploadFileLogRepository.findByFileNameAndCreateTimeAfterAndFileTypeEnum(file.getName(),createTime, FileTypeEnum.valueOf(fileType));
                for (UploadFileLog uploadFileLog : uploadFileLogList) {
                    // Each log with the same file name and type created after createTime removes
                    // every object with that log's object number. The objects that remain have not
                    // received this file since createTime.
                    uploadObjectList = uploadObjectList.stream().filter(s -> !s.getObjectNo().equals(uploadFileLog.getUploadObjectNo())).collect(Collectors.toList());
                }

                for (UploadObject uploadObject : uploadObjectList) {

                    List<UploadFileChannel> uploadFileChannelList = uploadFileChannelService.getByObjectId(uploadObject.getId());
                    List<UploadFileChannel> filterUploadFileChannelList = uploadFileChannelList.stream().filter(s -> "E1".equals(s.getChannelStatusEnum().toString())).collect(Collectors.toList());

                    // From here the channel filter, type match, directory creation and same-name
                    // check work as in copyFileToUploadDir.
                    if (filterUploadFileChannelList.size() > 0) {
                        String[] uploadFileType = uploadObject.getUploadFileType().split(",");
                        for (int k = 0; k < uploadFileType.length; k++) {
                            if (uploadFileType[k].equals(fileType)) {
                                //目标目录：{upload_dir}/process/{uploadObjectNo}/{fileType}/{fileName}
                                destFileDir = FileUtil.getFileUploadPath() + File.separator + "process" + File.separator + uploadObject.getObjectNo() + File.separator + fileType;

                                File destDir = new File(destFileDir);
                                if (!destDir.exists()) {
                                    boolean b = destDir.mkdirs();
                                    if (!b) {
                                        throw new RuntimeException(destFileDir + " 目录创建失败");
                                    }
                                }
                                //无需同名文件替换
                                if (!new File(destDir + File.separator + file.getName()).exists()) {
                                    FileUtils.copyFileToDirectory(file, destDir);

                                    UploadFileLog uploadFileLog = new UploadFileLog();
                                    uploadFileLog.setUploadObjectId(uploadObject.getId());
                                    uploadFileLog.setUploadObjectName(uploadObject.getUploadObjectName());
                                    uploadFileLog.setUploadObjectNo(uploadObject.getObjectNo());
                                    uploadFileLog.setFileName(file.getName());
                                    uploadFileLog.setFileTypeEnum(FileTypeEnum.valueOf(fileType));
                                    uploadFileLog.setFileStatusEnum(FileStatusEnum.E1);
                                    uploadFileLog.setUploadProtocolEnum(uploadObject.getUploadProtocolEnum());
                                    uploadFileLog.setUploadCounter(0);
                                    uploadFileLog.setUploadFileEndTime(uploadFileEndTime);
                                    // The first save assigns the id. The second save below then
                                    // stores the changed create time on the same record.
                                    uploadFileLog = uploadFileLogRepository.save(uploadFileLog);

                                    // The create time is set to the passed createTime, and the
                                    // moment of actual generation goes into backupA as text in
                                    // yyyy-MM-dd HH:mm:ss form.
                                    uploadFileLog.setCreateTime(createTime);
                                    Date date = new Date();
                                    String format = DateFormatUtils.format(date, "yyyy-MM-dd HH:mm:ss");
                                    uploadFileLog.setBackupA(format);
                                    uploadFileLog = uploadFileLogRepository.save(uploadFileLog);

                                    // The cache key and both map entries follow the same rule as
                                    // in copyFileToUploadDir, so a resent file replaces any cached
                                    // entry with the same key.
                                    String readyFileKey = uploadObject.getObjectNo() + "@" + fileType + "@" + file.getName();
                                    FileConstant.fileShouldMomentMap.put(readyFileKey, uploadFileLog.getId());
                                    FileConstant.readyUploadFileMap.put(readyFileKey, uploadFileLog);
                                    log.debug("文件生成存入缓存：" + file.getName());

                                    log.info("上报对象编号：" + uploadObject.getObjectNo() + ",生成文件" + file.getName() + "成功");
                                } else {
                                    log.info("本地文件已经生成，上报对象编号：" + uploadObject.getObjectNo() + "," + file.getName() + "不再生成了");
                                }
                                break;
                            }
                        }
                    }
                }
            }
        } catch (Exception e) {
            // As in copyFileToUploadDir, failures are logged and raised as an alarm, and objects
            // after the failing one are not processed.
            String errorInfo = "复制文件[" + file.getName() + "]到上报目录[" + destFileDir + "]失败";
            log.error(errorInfo, e);

            String name = file.getName() + "生成失败";
            String describe = FileTypeEnum.valueOf(fileType).getMessage();
            String solution = "请查看日志异常信息";
            super.saveSysAlarm(AlarmTypeEnum.E1, name, describe, errorInfo, solution);
        }
    }

    /*
        判断文件是否仍需生成：查询时间范围内的上报日志数不少于可上报该类型文件的上报对象数时返回false
     */
    @Transactional(propagation = Propagation.REQUIRED)
    protected boolean getFileName(String fileName, String fileType) {
        List<UploadObject> uploadObjectList;

        //查询起点：向前推15分钟再加上CDQ_UP_MIN分钟
        Long jt;
        // CDQ_UP_MIN is read as an int minute count, defaulting to 0. A non-numeric stored value
        // also falls back to 0 through getTranSysParameter.
        int cdqUpMin = getTranSysParameter("CDQ_UP_MIN", "0");
        // Subtracts 900000 ms (15 minutes) plus cdqUpMin minutes from the base value returned by
        // DateTimeUtil.getMillisecondsSubDay(). With cdqUpMin = 5 the offset is 900000 + 300000 =
        // 1200000 ms, which is 20 minutes.
        jt = DateTimeUtil.getMillisecondsSubDay()
                - (900000 + cdqUpMin * 1000 * 60);

        // Upper bound is 86400000 ms (24 hours) after the same base, so the query window runs from
        // jt to one day past the base.
        Long mt = DateTimeUtil.getMillisecondsSubDay() + 24 * 60 * 60 * 1000;

        //上报对象
        uploadObjectList = uploadObjectService.get();

        List<UploadFileChannel> uploadFileChannelList = uploadFileChannelService.get();
        // Keeps channels whose status enum code prints as 1. This test differs from the copy
        // methods, which compare the enum's text with E1.
        List<UploadFileChannel> uploadFileChannels = uploadFileChannelList.stream().filter(s -> s.getChannelStatusEnum().getCode().toString().equals("1")).collect(Collectors.toList());

        int n = 0;

        // n counts the objects that have at least one kept channel and list fileType among their
        // upload types. The break makes each object count at most once.
        for (UploadObject uploadObject : uploadObjectList) {
            List<UploadFileChannel> collect = uploadFileChannels.stream().filter(s -> uploadObject.getId().equals(s.getUploadObjectId())).collect(Collectors.toList());
            if (collect.size() > 0) {
                String[] split = uploadObject.getUploadFileType().split(",");
                for (int i = 0; i < split.length; i++) {
                    if (split[i].equals(FileTypeEnum.valueOf(fileType).toString())) {
                        n++;
                        break;
                    }
                }
            }
        }

        // Matches the exact file name and type with a create time inside the window from jt to mt.
        List<UploadFileLog> list = uploadFileLogRepository
                .findByFileNameAndFileTypeEnumAndCreateTimeBetween(fileName,FileTypeEnum.valueOf(fileType),new Date(jt),new Date(mt));

         // With n = 2, two or more logs return false and one log returns true. When n is 0, any
         // non-null result returns false, and a null result always returns true.
         if(null != list && list.size() >= n){
            return false;
         }
         return true;
    }


    /**
     * 创建本地临时文件
     *
     * @param fileName 文件名
     * @return 生成本地文件
     */
    protected File createTempFile(String fileName) {
        // Each call gets its own directory, named by a random UUID with its dashes removed (32 hex
        // characters). This lets the copy methods delete the parent directory without touching
        // other files.
        String tempDir = FileUtil.getTempFilePath() + File.separator + UUID.randomUUID().toString().replace("-", "");
        // mkdirs: the temp root is created with the first file.
        boolean b = new File(tempDir).mkdirs();
        // mkdirs also returns false if the directory already exists, and either case throws.
        if (!b) {
            throw new RuntimeException("创建文件" + fileName + "失败");
        }
        File file = new File(tempDir + File.separator + fileName);
        try {
            // createNewFile returns false if the file already exists, which throws. An IOException
            // is wrapped in an unchecked exception.
            b = file.createNewFile();
            if (!b) {
                throw new RuntimeException("创建文件" + fileName + "失败");
            }
        } catch (IOException e) {
            throw new RuntimeException(e);
        }
        // The caller owns the returned file. Passing it to copyUploadFile or justCopyUploadFile
        // removes it together with its directory.
        return file;
    }

    /**
     * 从参数表获取参数信息，如果没有设置默认值
     *
     * @param key          键
     * @param defaultValue 默认值
     * @return 数值
     */
    protected int getTranSysParameter(String key, String defaultValue) {
        int returnValue = 0;
        try {
            // The stored value is parsed with Integer.parseInt, so the parameter must hold a plain
            // decimal int.
            String value = super.getSysParameter(key, defaultValue);
            returnValue = Integer.parseInt(value);
        } catch (RuntimeException e) {
            String errorInfo = "参数表" + key + "获取失败";
            log.error(errorInfo, e);

            String name = "参数表" + key + "获取失败";
            String describe = "参数表" + key + "获取失败";
            String solution = "使用默认值" + defaultValue;
            super.saveSysAlarm(AlarmTypeEnum.E1, name, describe, errorInfo, solution);
            // defaultValue must parse as an int. Otherwise a NumberFormatException escapes from
            // this catch block to the caller.
            returnValue = Integer.parseInt(defaultValue);
        }
        return returnValue;
    }

    /**
     * 将内容写入临时文件后复制到上报目录，最后删除临时目录
     */
    protected void copyUploadFile(StringWriter writer, File file, String fileType, Long uploadFileEndTime, Date createTime) {
        FileOutputStream os = null;
        try {
            // Opening the stream truncates the file, so any earlier content is replaced by the
            // writer's text.
            os = new FileOutputStream(file);
            os.write(writer.toString().getBytes("UTF-8"));
            // Flushing before the copy makes the copied file hold the whole text, because the
            // stream is closed only in the finally block.
            os.flush();
            // A null createTime means normal generation; any other value takes the resend path
            // that skips objects already served after it.
            if (createTime == null) {
                copyFileToUploadDir(file, fileType, uploadFileEndTime);
            } else {
                copyFileToUploadDirBB(file, fileType, uploadFileEndTime, createTime);
            }
        } catch (IOException e) {
            // Only the write can reach here, since both copy methods catch their own exceptions.
            // The finally block still runs before the wrapped exception propagates.
            throw new RuntimeException(e);
        } finally {
            if (os != null) {
                try {
                    os.close();
                } catch (IOException e) {
                    log.error("文件生成关闭流失败", e);
                }
            }
            // forceDelete removes the whole parent directory, so the file must come from
            // createTempFile. Any other file would take its sibling files down with it. A failed
            // delete is only logged.
            try {
                //删除temp目录
                FileUtils.forceDelete(file.getParentFile());
            } catch (IOException e) {
                log.error("", e);
            }
        }
    }

    /**
     * 复制文件到生成上传目录
     *
     * @param file              待复制文件
     * @param fileType          生成文件类型-详见FileTypeEnum说明
     * @param uploadFileEndTime 上传文件结尾时间
     * @param createTime        创建时间-补发的时候用。用来判断上报目录文件是否已经生成
     */
    protected void justCopyUploadFile(File file, String fileType, Long uploadFileEndTime, Date createTime) {
        // For files already written by the caller. There is no catch, so an unchecked exception
        // from here would still propagate, but only after the temp directory has been deleted.
        try {
            if (createTime == null) {
                copyFileToUploadDir(file, fileType, uploadFileEndTime);
            } else {
                copyFileToUploadDirBB(file, fileType, uploadFileEndTime, createTime);
            }
        } finally {
            try {
                //删除temp目录
                FileUtils.forceDelete(file.getParentFile());
            } catch (IOException e) {
                log.error("", e);
            }
        }
    }

    /**
     * 获取电站层数据
     */
    public PowerStationStatusData getPowerStationStatusData() {
        try {
            // The power station packer is keyed by the equipment type message alone, with no id.
            // If no packer is registered, the method returns null.
            if (DataPackerContainer.getInstance().getPacker(EquipmentTypeEnum.POWERSTATION.getMessage()) == null) {
                return null;
            }
            AbstractDataPacker<PowerStationStatusData> powerStationStatusDataAbstractDataPacker = DataPackerContainer.getInstance().getPacker(EquipmentTypeEnum.POWERSTATION.getMessage());

            // Any exception from the lookup or from packageData is logged and turns into a null
            // result, so callers must handle null both when the packer is missing and when it
            // fails.
            return powerStationStatusDataAbstractDataPacker.packageData();
        } catch (Exception e) {
            log.error("获取电站层数据失败", e);
        }
        return null;
    }

    /**
     * 获取气象塔采集数据
     */
    public WindTowerStatusData getWindTowerStatusData(Integer id) {
        try {
            // Per-device packers are keyed as the type message, a dash and the id; id 3 gives the
            // WINDTOWER message followed by -3. The packer must be registered even when the
            // generator below supplies the data.
            if (DataPackerContainer.getInstance().getPacker(EquipmentTypeEnum.WINDTOWER.getMessage() + "-" + id) == null) {
                return null;
            }

            // While the service reports abnormal data, the reading comes from the generator for
            // this id instead of the packer.
            if (!windTowerStatusDataService.getIsAbnormalData()) {
                AbstractDataPacker<WindTowerStatusData> windTowerStatusDataPacker = DataPackerContainer.getInstance().getPacker(EquipmentTypeEnum.WINDTOWER.getMessage() + "-" + id);
                return windTowerStatusDataPacker.packageData();
            } else {
                return environmentDataAnyTimeGenerator.getWindTowerDataGenerator(id).generateWindTowerData();
            }

        } catch (Exception e) {
            log.error("获取气象塔数据失败，id：" + id, e);
        }
        return null;
    }

    /**
     * 获取风机层数据
     */
    public WindTurbineStatusData getWindTurbineStatusData(Integer id) {
        try {
            // Same lookup as the wind tower, keyed with the WINDTURBINE message and id, but with
            // no abnormal-data fallback.
            if (DataPackerContainer.getInstance().getPacker(EquipmentTypeEnum.WINDTURBINE.getMessage() + "-" + id) == null) {
                return null;
            }
            AbstractDataPacker<WindTurbineStatusData> windTurbineStatusDataPacker = DataPackerContainer.getInstance().getPacker(EquipmentTypeEnum.WINDTURBINE.getMessage() + "-" + id);
            return windTurbineStatusDataPacker.packageData();
        } catch (Exception e) {
            log.error("获取风机层数据失败，id：" + id, e);
        }
        return null;
    }


    /**
     * 获取气象站层数据
     */
    public WeatherStationStatusData getWeatherStationStatusData(Integer id) {
        try {
            // Keyed with the WEATHERSTATION message and id. A missing packer or any exception
            // gives null.
            if (DataPackerContainer.getInstance().getPacker(EquipmentTypeEnum.WEATHERSTATION.getMessage() + "-" + id) == null) {
                return null;
            }
            AbstractDataPacker<WeatherStationStatusData> weatherStationStatusDataPacker = DataPackerContainer.getInstance().getPacker(EquipmentTypeEnum.WEATHERSTATION.getMessage() + "-" + id);
            return weatherStationStatusDataPacker.packageData();
        } catch (Exception e) {
            log.error("获取气象站层数据失败，id：" + id, e);
        }
        return null;
    }

    /**
     * 获取逆变器/电源模块数据
     */
    public InverterStatusData getInverterStatusData(Integer id) {
        try {
            // Keyed with the INVERTER message and id. A missing packer or any exception gives
            // null.
            if (DataPackerContainer.getInstance().getPacker(EquipmentTypeEnum.INVERTER.getMessage() + "-" + id) == null) {
                return null;
            }
            AbstractDataPacker<InverterStatusData> InverterStatusDataPacker = DataPackerContainer.getInstance().getPacker(EquipmentTypeEnum.INVERTER.getMessage() + "-" + id);
            return InverterStatusDataPacker.packageData();
        } catch (Exception e) {
            log.error("获取逆变器/电源模块数据失败，id：" + id, e);
        }
        return null;
    }

    /**
     * Deletes the rows with the same time before saving. The order matters: saving first would let
     * the delete remove the new row as well, while this order leaves one row for that time from
     * this method.
     */
    public void saveReportWindTowerStatusData(ReportWindTowerStatusData reportWindTowerStatusData) {
        reportWindTowerStatusDataRepository.deleteAllByTime(reportWindTowerStatusData.getTime());
        reportWindTowerStatusDataRepository.save(reportWindTowerStatusData);
    }

    /**
     * 将气象塔数据转化成记录每分钟气象塔数据的实体对象
     *
     * @param windTowerStatusData 气象塔数据实体对象
     */
    public ReportWindTowerStatusData transReportWindTowerStatusData(WindTowerStatusData windTowerStatusData) {
        // Builds an unsaved entity; pass it to saveReportWindTowerStatusData to store it. A null
        // argument throws NullPointerException.
        ReportWindTowerStatusData reportWindTowerStatusData = new ReportWindTowerStatusData();
        reportWindTowerStatusData.setTime(windTowerStatusData.getTime());
        // Each height from 10 to 120 m, plus hub height, takes the instantaneous (Inst) speed and
        // direction values, not averages.
        reportWindTowerStatusData.setWs10(windTowerStatusData.getWsInst10());
        reportWindTowerStatusData.setWd10(windTowerStatusData.getWdInst10());
        reportWindTowerStatusData.setWs30(windTowerStatusData.getWsInst30());
        reportWindTowerStatusData.setWd30(windTowerStatusData.getWdInst30());
        reportWindTowerStatusData.setWs50(windTowerStatusData.getWsInst50());
        reportWindTowerStatusData.setWd50(windTowerStatusData.getWdInst50());
        reportWindTowerStatusData.setWs60(windTowerStatusData.getWsInst60());
        reportWindTowerStatusData.setWd60(windTowerStatusData.getWdInst60());
        reportWindTowerStatusData.setWs70(windTowerStatusData.getWsInst70());
        reportWindTowerStatusData.setWd70(windTowerStatusData.getWdInst70());
        reportWindTowerStatusData.setWs80(windTowerStatusData.getWsInst80());
        reportWindTowerStatusData.setWd80(windTowerStatusData.getWdInst80());
        reportWindTowerStatusData.setWs90(windTowerStatusData.getWsInst90());
        reportWindTowerStatusData.setWd90(windTowerStatusData.getWdInst90());
        reportWindTowerStatusData.setWs100(windTowerStatusData.getWsInst100());
        reportWindTowerStatusData.setWd100(windTowerStatusData.getWdInst100());
        reportWindTowerStatusData.setWs110(windTowerStatusData.getWsInst110());
        reportWindTowerStatusData.setWd110(windTowerStatusData.getWdInst110());
        reportWindTowerStatusData.setWs120(windTowerStatusData.getWsInst120());
        reportWindTowerStatusData.setWd120(windTowerStatusData.getWdInst120());
        reportWindTowerStatusData.setWsHubHeight(windTowerStatusData.getWsInstHubHeight());
        reportWindTowerStatusData.setWdHubHeight(windTowerStatusData.getWdInstHubHeight());
        // Temperature, pressure and humidity also use the instantaneous values.
        reportWindTowerStatusData.setT(windTowerStatusData.getTInst());
        reportWindTowerStatusData.setPa(windTowerStatusData.getPaInst());
        reportWindTowerStatusData.setRh(windTowerStatusData.getRhInst());
        // Air density is copied as stored, since the source offers no separate instantaneous value
        // for it.
        reportWindTowerStatusData.setAirDensity(windTowerStatusData.getAirDensity());
        return reportWindTowerStatusData;
    }
}
