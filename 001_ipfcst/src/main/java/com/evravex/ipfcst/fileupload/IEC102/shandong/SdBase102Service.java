/*
 * Finishes Shandong IEC 102 file uploads. It records each upload result in the log tables, moves
 * the file out of the process directory into backups, error or expire, and clears its entries from
 * the static maps in FileConstant. All of those maps share a key of the form
 * objectNo@fileType@fileName, which each method splits at its first two '@' characters.
 * totalFileUploadNums handles one attempt's outcome and needs fileShouldMomentMap to hold the log
 * id for the key. filterFileByObjectNo prunes expired candidates, createFileMessageHex builds the
 * hex payload from a file, and getFileCode maps file types to numeric codes.
 */
package com.evravex.ipfcst.fileupload.IEC102.shandong;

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
import org.slf4j.Logger;
import org.springframework.beans.factory.annotation.Autowired;
import org.springframework.stereotype.Service;

/**
 * @description 山东102协议文件上报公共处理
 */
@Service
public class SdBase102Service {

    @Autowired
    UploadFileLogRepository uploadFileLogRepository;

    @Autowired
    UploadFileLogDetailRepository uploadFileLogDetailRepository;

    @Autowired
    SysParameterService sysParameterService;

    /**
     * Supplies the file type code rows that getFileCode turns into a lookup map.
     */
    @Autowired
    UploadFileCodeService uploadFileCodeService;

    @Autowired
    ElectricFieldService electricFieldService;

    /**
     * @description 处理本次上报结果：记录日志明细、累计上报次数并移动文件
     * @param uploadObject
     * @param uploadFileChannel
     * @param faileReason
     * @param log
     */
    public void totalFileUploadNums(UploadObject uploadObject, UploadFileChannel uploadFileChannel, String faileReason, Logger log) {
        // Stays empty unless some key in sdUploadCountMap starts with this object's number; only
        // the first match in iteration order is handled, so at most one file is processed per
        // call.
        String fileNameKey = "";
        Iterator<Map.Entry<String, FileMutableInteger>> filterMap = FileConstant.sdUploadCountMap.entrySet().iterator();
        while (filterMap.hasNext()) {
            Map.Entry<String, FileMutableInteger> entry = filterMap.next();
            String key = entry.getKey();
            // Text before the first '@' is the object number; a key with no '@' makes indexOf
            // return -1 and substring throw.
            String objectNo = key.substring(0, key.indexOf("@"));
            if (objectNo.equals(uploadObject.getObjectNo())) {
                fileNameKey = key;
                break;
            }
        }
        // With no matching key the method does nothing: no log row, detail row or file is touched.
        if (!"".equals(fileNameKey)) {
            String keys[] = new String[3];
            String tempFileName = fileNameKey;
            log.info("UploadNums操作文件："+tempFileName);
            // 上报对象编号
            keys[0] =tempFileName.substring(0,tempFileName.indexOf("@",0));
            // 文件类型
            tempFileName = tempFileName.substring(tempFileName.indexOf("@",0)+1);
            keys[1] =tempFileName.substring(0,tempFileName.indexOf("@",0));
            // 文件名
            keys[2] =tempFileName.substring(tempFileName.indexOf("@",0)+1);

            // The log row id is stored under the same key; findById of a Spring Data repository
            // rejects a null id with an exception.
            Integer id = FileConstant.fileShouldMomentMap.get(fileNameKey);
            UploadFileLog  uploadFileLog = null;
            Optional<UploadFileLog> fileLogOptional = uploadFileLogRepository.findById(id);
            if(fileLogOptional.isPresent()){
                uploadFileLog = fileLogOptional.get();
            }
            // When the row is missing, a replacement log with counter 0 and status E1 is inserted
            // so the detail row below has a parent id; FileTypeEnum.valueOf throws if the middle
            // key segment is not a constant name.
            if(uploadFileLog == null) {
                uploadFileLog = new UploadFileLog();
                uploadFileLog.setUploadObjectId(uploadObject.getId());
                uploadFileLog.setFileStatusEnum(FileStatusEnum.E1);
                uploadFileLog.setUploadProtocolEnum(uploadObject.getUploadProtocolEnum());
                uploadFileLog.setFileName(keys[2]);
                uploadFileLog.setFileTypeEnum(FileTypeEnum.valueOf(keys[1]));
                uploadFileLog.setUploadObjectName(uploadObject.getUploadObjectName());
                uploadFileLog.setUploadObjectNo(uploadObject.getObjectNo());
                uploadFileLog.setUploadCounter(0);
                uploadFileLog.setFileRemarks("当日没找到日志记录,系统插入一条");
                uploadFileLog = uploadFileLogRepository.save(uploadFileLog);
            }

            // 修改上报日志，记录日志明细
            if("".equals(faileReason)){
                UploadFileLogDetail uploadFileLogDetail =  new UploadFileLogDetail();
                uploadFileLogDetail.setUploadObjectName(uploadObject.getUploadObjectName());
                uploadFileLogDetail.setUploadFileLogId(uploadFileLog.getId());
                uploadFileLogDetail.setUploadTime(System.currentTimeMillis());
                uploadFileLogDetail.setFileName(keys[2]);
                uploadFileLogDetail.setUploadChanneId(uploadFileChannel.getId());
                uploadFileLogDetail.setUploadChannelName(uploadFileChannel.getChannelName());
                uploadFileLogDetail.setFileStatusEnum(FileStatusEnum.E2);
                // Status and counter are written through a repository update rather than by saving
                // the entity; for example, a counter of 2 is stored as 3.
                uploadFileLogRepository.uploadFileUpdate(FileStatusEnum.E2,uploadFileLog.getUploadCounter()+1,uploadFileLog.getId());
                uploadFileLogDetailRepository.save(uploadFileLogDetail);
                // 移动文件
                String srcPath = FileUtil.getFileUploadPath()+File.separator+"process"+File.separator+keys[0]+File.separator+keys[1]+File.separator+keys[2];
                String targetPath = FileUtil.getFileUploadPath()+File.separator+"backups"+File.separator+DateFormatUtils.format(System.currentTimeMillis(),"yyyyMMdd")+ File.separator+keys[0]+File.separator+keys[1];
                try {
                    FileUtil.move(srcPath, targetPath);
                } catch (Exception e) {
                    log.error("上报成功移动文件失败",e);
                }

                // Success clears the key from all six maps, so the file is no longer held as
                // pending, counted or marked for another try.
                FileConstant.sdUploadCountMap.remove(fileNameKey);
                FileConstant.readyUploadFileMap.remove(fileNameKey);
                FileConstant.fileShouldMomentMap.remove(fileNameKey);
                FileConstant.fileContentMap.remove(fileNameKey);
                FileConstant.againUploadFileMap.remove(fileNameKey);
                FileConstant.filePackageNumMap.remove(fileNameKey);

                log.info("上报对象编号:"+keys[0]+" 文件名:"+keys[2]+" 本次上报结果：成功");
                }else {
                UploadFileLogDetail uploadFileLogDetail =  new UploadFileLogDetail();
                uploadFileLogDetail.setUploadObjectName(uploadObject.getUploadObjectName());
                uploadFileLogDetail.setUploadFileLogId(uploadFileLog.getId());
                uploadFileLogDetail.setUploadTime(System.currentTimeMillis());
                uploadFileLogDetail.setFileName(keys[2]);
                uploadFileLogDetail.setUploadChanneId(uploadFileChannel.getId());
                uploadFileLogDetail.setUploadChannelName(uploadFileChannel.getChannelName());
                uploadFileLogDetail.setFileStatusEnum(FileStatusEnum.E3);
                uploadFileLogDetail.setUploadFailureReason(faileReason);
                // On failure the loaded entity itself is changed to E3 with the counter
                // incremented and saved, unlike the update query used on success.
                uploadFileLog.setFileStatusEnum(FileStatusEnum.E3);
                uploadFileLog.setUploadCounter(uploadFileLog.getUploadCounter()+1);
                uploadFileLogRepository.save(uploadFileLog);
                uploadFileLogDetailRepository.save(uploadFileLogDetail);

                // 判断是否是第一次上报失败  第一次放再上报map中 第二次失败直接移到error
                if(FileConstant.againUploadFileMap.get(fileNameKey)==null){
                    FileConstant.againUploadFileMap.put(fileNameKey,"");
                    log.info(fileNameKey+"上报结果失败,再报一次变量中存入");
                }else {
                        // 将文件移到error文件夹下
                    String srcPath = FileUtil.getFileUploadPath()+File.separator+"process"+File.separator+keys[0]+File.separator+keys[1]+File.separator+keys[2];
                    String targetPath = FileUtil.getFileUploadPath()+File.separator+"error"+File.separator+DateFormatUtils.format(System.currentTimeMillis(),"yyyyMMdd")+ File.separator+keys[0]+File.separator+keys[1];
                    try {
                        FileUtil.move(srcPath, targetPath);
                    } catch (Exception e) {
                        log.error("将文件移动到失败目录",e);
                    }

                    FileConstant.readyUploadFileMap.remove(fileNameKey);
                    FileConstant.fileShouldMomentMap.remove(fileNameKey);
                    FileConstant.againUploadFileMap.remove(fileNameKey);

                    }

                // Cleared after every failure, so a later attempt finds no count, cached content
                // or package number under the key.
                FileConstant.sdUploadCountMap.remove(fileNameKey);
                FileConstant.fileContentMap.remove(fileNameKey);
                FileConstant.filePackageNumMap.remove(fileNameKey);
                log.info("上报对象编号:"+keys[0]+" 文件名:"+keys[2]+" 本次上报结果失败："+faileReason);
            }
        }
    }

    /**
     * @description 根据文件路径读取文件内容，返回按指定编码转换后的十六进制串
     * @param filePath
     * @param charsetName
     * @param log
     * @return java.lang.String
     */
    public String  createFileMessageHex(String filePath,String charsetName,Logger log){
        InputStreamReader isr = null;
        String fileMessageHex = "";
        try {
            // The file is always decoded as UTF-8 one character at a time, then re-encoded with
            // charsetName before ByteUtil turns the bytes into hex text.
            isr = new InputStreamReader(new FileInputStream(filePath), "UTF-8");
            int len1 = 0;
            StringBuffer sb = new StringBuffer("");
            while ((len1 = isr.read()) != -1) {
                sb.append((char) len1);
            }
            isr.close();
            String str = sb.toString();
            fileMessageHex = ByteUtil.Byte2String(str.getBytes(charsetName));
            // Removes every space from ByteUtil's output.
            fileMessageHex = fileMessageHex.replaceAll(" ","");
        } catch (Exception e) {
            log.error("读取本地文件失败", e);
        }finally {
            if(isr != null){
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
     * @Description :根据上报对象编号 筛选map 按照mom时间是否过期
     */
    public Map<String, UploadFileLog> filterFileByObjectNo(String uploadObjectNo, Map<String, UploadFileLog> map, Logger log) {
        // First pass keeps only entries whose key prefix before the first '@' equals
        // uploadObjectNo; the map passed in is not modified.
        Map<String, UploadFileLog> filterMap = new HashMap<>();
        Iterator<Map.Entry<String, UploadFileLog>> it = map.entrySet().iterator();
        while (it.hasNext()){
            Map.Entry<String, UploadFileLog> entry = it.next();
            if (uploadObjectNo.equals(entry.getKey().substring(0,entry.getKey().indexOf("@")))){
                filterMap.put(entry.getKey(),entry.getValue());
            }
        }
        Map<String, UploadFileLog> fileterFileMap = new HashMap<>();
        Date d = new Date();
        for (Map.Entry<String, UploadFileLog> entry : filterMap.entrySet()) {
            UploadFileLog u = entry.getValue();
                // An entry stays a candidate when it has no end time or the current time is at or
                // before it; an end time equal to the current millisecond is kept.
                if(u.getUploadFileEndTime() == null){
                    fileterFileMap.put(entry.getKey(), u);
                    continue;
                }else if(d.getTime() <= u.getUploadFileEndTime()){
                    fileterFileMap.put(entry.getKey(), u);
                    continue;
                }else{
                    String keys[] = new String[3];
                    // 上报对象编号
                    keys[0] =entry.getKey().substring(0,entry.getKey().indexOf("@",0));
                    // 文件类型
                    String tempFileName = entry.getKey().substring(entry.getKey().indexOf("@",0)+1);
                    keys[1] =tempFileName.substring(0,tempFileName.indexOf("@",0));
                    // 文件名
                    keys[2] =tempFileName.substring(tempFileName.indexOf("@",0)+1);
                    // 将文件移到expire
                    String srcPath = FileUtil.getFileUploadPath()+File.separator+"process"+File.separator+keys[0]+File.separator+keys[1]+File.separator+keys[2];
                    // Expired files go to expire/obj/yyyyMMdd/type, with the date after the object
                    // number, unlike the backups and error paths.
                    String targetPath = FileUtil.getFileUploadPath()+File.separator+"expire"+File.separator+keys[0]+File.separator+DateFormatUtils.format(System.currentTimeMillis(),"yyyyMMdd")+ File.separator+keys[1];
                    try {
                        FileUtil.move(srcPath, targetPath);
                        log.info("上报对象编号:"+keys[0]+",将过期的文件移到expire过期文件夹下:"+keys[2]);
                    } catch (Exception e) {
                        log.error("上报对象编号:"+keys[0]+",将过期的文件移到expire过期文件夹下:"+keys[2]+"失败",e);
                    }

                    // 将所有变量中的数据移除
                    FileConstant.sdUploadCountMap.remove(entry.getKey());
                    FileConstant.againUploadFileMap.remove(entry.getKey());
                    FileConstant.readyUploadFileMap.remove(entry.getKey());
                    FileConstant.fileShouldMomentMap.remove(entry.getKey());
                    FileConstant.fileContentMap.remove(entry.getKey());
                }

        }
        return fileterFileMap;
    }

    /**
     * Builds a lookup from each file type's enum constant name to its numeric code; when two rows
     * share a type, the later one in the list wins.
     */
    public Map<String,Integer> getFileCode(){
        List<UploadFileCode> uploadFileCodeList = uploadFileCodeService.get();
        Map<String,Integer> codeMap = new HashMap<>();
        for (UploadFileCode uploadFileCode:uploadFileCodeList) {
            codeMap.put(uploadFileCode.getFileTypeEnum().toString(),uploadFileCode.getFileTypeCode());
        }
        return codeMap;
    }

}
