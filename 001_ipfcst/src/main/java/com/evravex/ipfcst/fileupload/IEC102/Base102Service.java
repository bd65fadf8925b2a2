/*
 * Records the outcome of each file upload and turns local files into hex strings for sending.
 * Pending files are identified by keys of the form objectNo@fileType@fileName. These keys are
 * shared through the static maps in FileConstant. The same key parts build the process, backups,
 * error and expire paths under FileUtil.getFileUploadPath(). totalFileUploadNums writes one
 * attempt to the log tables, then archives the file or, on a repeated failure, moves it aside,
 * while filterFileByObjectNo drops files whose end time has passed.
 */
package com.evravex.ipfcst.fileupload.IEC102;

import com.evravex.ipfcst.common.data.constant.enums.FileStatusEnum;
import com.evravex.ipfcst.common.data.constant.enums.FileTypeEnum;
import com.evravex.ipfcst.common.data.entity.UploadFileChannel;
import com.evravex.ipfcst.common.data.entity.UploadFileCode;
import com.evravex.ipfcst.common.data.entity.UploadFileLog;
import com.evravex.ipfcst.common.data.entity.UploadFileLogDetail;
import com.evravex.ipfcst.common.data.entity.UploadObject;
import com.evravex.ipfcst.common.data.repository.UploadFileLogDetailRepository;
import com.evravex.ipfcst.common.data.repository.UploadFileLogRepository;
import com.evravex.ipfcst.console.service.ElectricFieldService;
import com.evravex.ipfcst.console.service.SysParameterService;
import com.evravex.ipfcst.fileupload.service.UploadFileCodeService;
import com.evravex.ipfcst.fileupload.util.ByteUtil;
import com.evravex.ipfcst.fileupload.util.FileConstant;
import com.evravex.ipfcst.fileupload.util.FileMutableInteger;
import com.evravex.ipfcst.fileupload.util.FileUtil;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.FileInputStream;
import java.io.IOException;
import java.io.InputStreamReader;
import java.util.Date;
import java.util.HashMap;
import java.util.Iterator;
import java.util.List;
import java.util.Map;
import java.util.Optional;

import org.apache.commons.lang.time.DateFormatUtils;
import org.apache.poi.ss.usermodel.Workbook;
import org.apache.poi.ss.usermodel.WorkbookFactory;
import org.slf4j.Logger;
import org.springframework.beans.factory.annotation.Autowired;
import org.springframework.stereotype.Service;

@Service
public class Base102Service {
    /**
     * Holds one UploadFileLog row per file; the upload methods below update its status and attempt
     * counter.
     */
    @Autowired
    UploadFileLogRepository uploadFileLogRepository;

    /**
     * Receives one UploadFileLogDetail row for each upload attempt, whether it succeeded or
     * failed.
     */
    @Autowired
    UploadFileLogDetailRepository uploadFileLogDetailRepository;

    @Autowired
    SysParameterService sysParameterService;

    @Autowired
    UploadFileCodeService uploadFileCodeService;

    @Autowired
    ElectricFieldService electricFieldService;

    /**
     * 记录文件上报结果，上报成功以后清除文件上报次数记录
     *
     * @param uploadObject
     * @param uploadFileChannel
     * @param faileReason
     * @param log
     */
    public void totalFileUploadNums(UploadObject uploadObject, UploadFileChannel uploadFileChannel,
                                    String faileReason , Logger log) {
        // Stays empty unless some key in uploadCountMap starts with this object's number; with no
        // match the method does nothing at all.
        String fileNameKey = "";
        Iterator<Map.Entry<String, FileMutableInteger>> filterMap = FileConstant.uploadCountMap
                .entrySet().iterator();
        while (filterMap.hasNext()) {
            Map.Entry<String, FileMutableInteger> entry = filterMap.next();
            String key = entry.getKey();
            // Every key must contain '@', otherwise substring throws. Only the first matching key
            // met by the iteration is handled, so one call settles at most one file.
            if (key.substring(0, key.indexOf("@")).equals(uploadObject.getObjectNo())) {
                fileNameKey = key;
                break;
            }
        }
        if (!"".equals(fileNameKey)) {
            String[] keys = new String[3];
            String tempFileName = fileNameKey;
            log.info("UploadNums操作文件：" + tempFileName);
            keys[0] = tempFileName.substring(0, tempFileName.indexOf("@", 0));
            tempFileName = tempFileName.substring(tempFileName.indexOf("@", 0) + 1);
            keys[1] = tempFileName.substring(0, tempFileName.indexOf("@", 0));
            keys[2] = tempFileName.substring(tempFileName.indexOf("@", 0) + 1);
            // The log id is looked up under the same key; Spring Data's findById rejects a null
            // id.
            Integer id = FileConstant.fileShouldMomentMap.get(fileNameKey);
            UploadFileLog uploadFileLog = null;
            Optional<UploadFileLog> fileLogOptional = uploadFileLogRepository.findById(id);
            if (fileLogOptional.isPresent()) {
                uploadFileLog = fileLogOptional.get();
            }
            // The fallback row starts with counter 0, so the increment below counts this attempt
            // as the first. keys[1] must name a FileTypeEnum constant or valueOf throws.
            if (uploadFileLog == null) {
                //如果这个文件没有上报的日志记录，直接插入一条
                UploadFileLog newUploadFileLog = new UploadFileLog();
                newUploadFileLog.setUploadObjectId(uploadObject.getId());
                newUploadFileLog.setFileStatusEnum(FileStatusEnum.E1);
                newUploadFileLog.setUploadProtocolEnum(uploadObject.getUploadProtocolEnum());
                newUploadFileLog.setFileName(keys[2]);
                newUploadFileLog.setFileTypeEnum(FileTypeEnum.valueOf(keys[1]));
                newUploadFileLog.setUploadObjectName(uploadObject.getUploadObjectName());
                newUploadFileLog.setUploadObjectNo(uploadObject.getObjectNo());
                newUploadFileLog.setUploadCounter(0);
                newUploadFileLog.setFileRemarks("当日没找到日志记录,系统插入一条");
                uploadFileLog = uploadFileLogRepository.save(newUploadFileLog);
            }
            // Only an exactly empty reason counts as success; a null reason takes the failure
            // branch.
            if ("".equals(faileReason)) { //判断是否上报成功
                /** 如果上报成功清除上报次数记录和最大上报比对记录&将文件从process目录下移到backups */
                UploadFileLogDetail uploadFileLogDetail = new UploadFileLogDetail();
                uploadFileLogDetail.setUploadObjectName(uploadObject.getUploadObjectName());
                uploadFileLogDetail.setUploadFileLogId(uploadFileLog.getId());
                uploadFileLogDetail.setUploadTime(System.currentTimeMillis());
                uploadFileLogDetail.setFileName(keys[2]);
                uploadFileLogDetail.setUploadChanneId(uploadFileChannel.getId());
                uploadFileLogDetail.setUploadChannelName(uploadFileChannel.getChannelName());
                uploadFileLogDetail.setFileStatusEnum(FileStatusEnum.E2);
                // On success, status and counter are written through uploadFileUpdate rather than
                // by saving the entity, with the counter raised by one, so 2 becomes 3.
                uploadFileLogRepository.uploadFileUpdate(FileStatusEnum.E2, uploadFileLog.getUploadCounter()+1, uploadFileLog.getId());
                uploadFileLogDetailRepository.save(uploadFileLogDetail);//修改日志
                String srcPath =
                        FileUtil.getFileUploadPath() + File.separator + "process" + File.separator
                                + keys[0] + File.separator + keys[1] + File.separator + keys[2];
                // Successful files go to backups/yyyyMMdd/objectNo/fileType, dated with the
                // current day.
                String targetPath =
                        FileUtil.getFileUploadPath() + File.separator + "backups" + File.separator
                                +  DateFormatUtils.format(System.currentTimeMillis(), "yyyyMMdd")
                                + File.separator + keys[0] + File.separator + keys[1];
                // A failed move is only logged; the map entries below are removed anyway, so the
                // file drops out of memory either way.
                try {
                    FileUtil.move(srcPath, targetPath);
                } catch (Exception e) {
                    log.error("上报成功移动文件失败", e);
                }
                //上报成功，关联的文件内容都删掉
                FileConstant.uploadCountMap.remove(fileNameKey);
                FileConstant.readyUploadFileMap.remove(fileNameKey);
                FileConstant.fileShouldMomentMap.remove(fileNameKey);
                FileConstant.fileContentMap.remove(fileNameKey);
                FileConstant.againUploadFileMap.remove(fileNameKey);
                FileConstant.filePackageNumMap.remove(fileNameKey);
                log.info("上报对象编号:" + keys[0] + " 文件名:" + keys[2] + " 本次上报结果：成功");
            } else {
                // On failure, status and counter are changed on the loaded entity and saved,
                // together with a detail row carrying the reason.
                UploadFileLogDetail uploadFileLogDetail = new UploadFileLogDetail();
                uploadFileLogDetail.setUploadObjectName(uploadObject.getUploadObjectName());
                uploadFileLogDetail.setUploadFileLogId(uploadFileLog.getId());
                uploadFileLogDetail.setUploadTime(System.currentTimeMillis());
                uploadFileLogDetail.setFileName(keys[2]);
                uploadFileLogDetail.setUploadChanneId(uploadFileChannel.getId());
                uploadFileLogDetail.setUploadChannelName(uploadFileChannel.getChannelName());
                uploadFileLogDetail.setFileStatusEnum(FileStatusEnum.E3);
                uploadFileLogDetail.setUploadFailureReason(faileReason);
                uploadFileLog.setFileStatusEnum(FileStatusEnum.E3);
                uploadFileLog.setUploadCounter(uploadFileLog.getUploadCounter() + 1);
                uploadFileLogRepository.save(uploadFileLog);
                uploadFileLogDetailRepository.save(uploadFileLogDetail);
                // A first failure only marks the key for one more attempt. A failure while the
                // mark exists moves the file to error/yyyyMMdd/objectNo/fileType and clears its
                // ready, moment and retry entries.
                if (FileConstant.againUploadFileMap.get(fileNameKey) == null) {
                    //再报一次的变量为空，设置他进去，下次收到报文的时候就会再上报一次
                    FileConstant.againUploadFileMap.put(fileNameKey, "");
                    log.info(fileNameKey + "上报结果失败,再报一次变量中存入");
                } else {
                    String srcPath =
                            FileUtil.getFileUploadPath() + File.separator + "process"
                                    + File.separator + keys[0] + File.separator + keys[1]
                                    + File.separator + keys[2];
                    String targetPath =
                            FileUtil.getFileUploadPath() + File.separator + "error" + File.separator
                                    + DateFormatUtils.format(System.currentTimeMillis(), "yyyyMMdd")
                                    + File.separator + keys[0] + File.separator + keys[1];
                    try {
                        FileUtil.move(srcPath, targetPath);
                    } catch (Exception e) {
                        log.error("将文件移动到失败目录", e);
                    }
                    //再报一次已存在，出现错误，从readfile变量中 移除，待人工检查
                    FileConstant.readyUploadFileMap.remove(fileNameKey);
                    FileConstant.fileShouldMomentMap.remove(fileNameKey);
                    FileConstant.againUploadFileMap.remove(fileNameKey);
                }
                // Cleared on both failure paths, whereas the ready and moment entries survive a
                // first failure.
                FileConstant.uploadCountMap.remove(fileNameKey);
                FileConstant.fileContentMap.remove(fileNameKey);
                FileConstant.filePackageNumMap.remove(fileNameKey);
                log.info("上报对象编号:" + keys[0] + " 文件名:" + keys[2] + " 本次上报结果失败："
                        + faileReason);
            }
        }
    }


    /**
     * 从本地获取文件，转为报文发送
     *
     * @return 文件内容的十六进制字符串
     */
    public String createFileMessageHex(String filePath, String charsetName, Logger logger) {
        InputStreamReader isr = null;
        // Stays empty if reading or encoding fails, because it is assigned only after the whole
        // file has been read.
        String fileMessageHex = "";
        try {
            // The file is always decoded as UTF-8; charsetName only controls how the text is
            // re-encoded before the hex conversion.
            isr = new InputStreamReader(new FileInputStream(filePath), "UTF-8");
            StringBuffer sb = new StringBuffer("");
            int len1 = 0;
            while ((len1 = isr.read()) != -1) {
                sb.append((char) len1);
            }
            isr.close();
            String str = sb.toString();
            fileMessageHex = ByteUtil.Byte2String(str.getBytes(charsetName));
            // Spaces are removed from ByteUtil's output so the result is one continuous hex
            // string.
            fileMessageHex = fileMessageHex.replaceAll(" ", "");
        } catch (Exception e) {
            logger.error("读取本地文件失败", e);
        } finally {
            if (isr != null) {
                try {
                    isr.close();
                } catch (IOException e) {
                    e.printStackTrace();
                }
            }
        }
        return fileMessageHex;
    }

    /**
     * 过滤并移动过期的文件
     */
    public Map<String, UploadFileLog> filterFileByObjectNo(String uploadObjectNo,
                                                           Map<String, UploadFileLog> map , Logger log) {
        // Works on a copy; the caller's map is only read through putAll and is never changed here.
        Map<String, UploadFileLog> copyMap = new HashMap<>();
        copyMap.putAll(map);
        Map<String, UploadFileLog> filterMap = new HashMap<>();
        Iterator it = copyMap.entrySet().iterator();
        while (it.hasNext()) {
            Map.Entry<String, UploadFileLog> entry = (Map.Entry<String, UploadFileLog>) it.next();
            // Keeps entries whose key, up to the first '@', equals uploadObjectNo; every key must
            // contain '@'.
            if ((uploadObjectNo.equals(
                    entry.getKey().substring(0, entry.getKey().indexOf("@"))))) {
                filterMap.put(entry.getKey(), entry.getValue());
            }
        }
        Map<String, UploadFileLog> fileterFileMap = new HashMap<>();
        Date d = new Date();
        for (Map.Entry<String, UploadFileLog> entry : filterMap.entrySet()) {
            UploadFileLog u = entry.getValue();
            // A null end time never expires. Otherwise the file stays while now is at or before
            // the end time, so with an end of 1000 ms a check at 1000 keeps it and one at 1001
            // expires it.
            if (u.getUploadFileEndTime() == null) {
                fileterFileMap.put(entry.getKey(), u);
            } else if (d.getTime() <= u.getUploadFileEndTime()) {
                fileterFileMap.put(entry.getKey(), u);
            } else {
                String[] keys = new String[3];
                keys[0] = entry.getKey().substring(0,
                        entry.getKey().indexOf("@", 0));
                String tempFileName = entry.getKey()
                        .substring(entry.getKey().indexOf("@", 0) + 1);
                keys[1] = tempFileName.substring(0, tempFileName.indexOf("@", 0));
                keys[2] = tempFileName.substring(tempFileName.indexOf("@", 0) + 1);
                String srcPath =
                        FileUtil.getFileUploadPath() + File.separator + "process" + File.separator
                                + keys[0] + File.separator + keys[1] + File.separator + keys[2];
                // Expired files go to expire/objectNo/yyyyMMdd/fileType, with the date after the
                // object number rather than before it as in backups and error.
                String targetPath =
                        FileUtil.getFileUploadPath() + File.separator + "expire" + File.separator
                                + keys[0] + File.separator
                                + DateFormatUtils.format(System.currentTimeMillis(), "yyyyMMdd")
                                + File.separator + keys[1];
                try {
                    FileUtil.move(srcPath, targetPath);
                    log.info("上报对象编号:" + keys[0] + ",将过期的文件移到expire过期文件夹下:" + keys[2]);
                } catch (Exception e) {
                    log.error("上报对象编号:" + keys[0] + ",将过期的文件移到expire过期文件夹下:" + keys[2] + "失败", e);
                }
                // In-memory entries are removed whether or not the move worked, and the expired
                // entry is left out of the returned map.
                FileConstant.uploadCountMap.remove(entry.getKey());
                FileConstant.againUploadFileMap.remove(entry.getKey());
                FileConstant.readyUploadFileMap.remove(entry.getKey());
                FileConstant.fileShouldMomentMap.remove(entry.getKey());
                FileConstant.fileContentMap.remove(entry.getKey());
            }
        }
        return fileterFileMap;
    }

    /**
     * Maps each file type's enum name to its numeric code; when two entries share a type, the
     * later one in the list overwrites the earlier.
     */
    public Map<String, Integer> getFileCode() {
        List<UploadFileCode> uploadFileCodeList = uploadFileCodeService.get();
        Map<String, Integer> codeMap = new HashMap<>();
        for (UploadFileCode uploadFileCode : uploadFileCodeList) {
            codeMap.put(uploadFileCode.getFileTypeEnum().toString(), uploadFileCode.getFileTypeCode());
        }
        return codeMap;
    }

    /**
     * Parses the file as an Apache POI workbook and writes it back out, so the hex comes from
     * POI's re-serialized bytes rather than the raw file. Any failure is logged and yields the
     * empty string.
     */
    public String createFileMessageHexByExcel(String filePath , Logger logger) {
        String fileMessageHex = "";
        try (FileInputStream inputStream = new FileInputStream(new File(filePath))) {
            // 创建流对象
            try (ByteArrayOutputStream baos = new ByteArrayOutputStream();
                 //  读取字节流
                 Workbook workbook = WorkbookFactory.create(inputStream)) {
                workbook.write(baos);
                baos.flush();
                fileMessageHex = ByteUtil.Byte2String(baos.toByteArray());
                fileMessageHex = fileMessageHex.replaceAll(" ", "");
            }
        } catch (Exception e) {
            logger.error("读取本地文件失败", e);
        }
        return fileMessageHex;
    }
}
