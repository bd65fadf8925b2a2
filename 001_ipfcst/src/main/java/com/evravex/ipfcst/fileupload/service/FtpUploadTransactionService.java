/*
 * Uploads one prepared report file from the process folder over FTP or SFTP and records the
 * outcome. singleUpload reads the file and re-encodes it into the upload object's charset (or, for
 * E13 CSV files, rewrites it through POI). It then picks a remote directory from the channel or
 * the file type and sends the file. The finally block updates the UploadFileLog row, saves an
 * UploadFileLogDetail, moves the file to a dated backups or error folder and clears its entries in
 * the shared FileConstant maps. Those maps are keyed by the entry key and hold the attempt counter
 * and the log id that the updates use. mkdirDir separately builds a remote SFTP directory chain,
 * one level per recursive call.
 */
package com.evravex.ipfcst.fileupload.service;

import ch.qos.logback.classic.Logger;

import cn.hutool.core.util.StrUtil;
import cn.hutool.extra.ftp.Ftp;
import cn.hutool.extra.ssh.Sftp;

import com.evravex.ipfcst.common.core.util.DateTimeUtil;
import com.evravex.ipfcst.common.data.constant.enums.FileStatusEnum;
import com.evravex.ipfcst.common.data.constant.enums.ProvinceEnum;
import com.evravex.ipfcst.common.data.entity.ElectricField;
import com.evravex.ipfcst.common.data.entity.UploadFileChannel;
import com.evravex.ipfcst.common.data.entity.UploadFileLog;
import com.evravex.ipfcst.common.data.entity.UploadFileLogDetail;
import com.evravex.ipfcst.common.data.entity.UploadObject;
import com.evravex.ipfcst.common.data.entity.UploadURL;
import com.evravex.ipfcst.common.data.repository.UploadFileLogDetailRepository;
import com.evravex.ipfcst.common.data.repository.UploadFileLogRepository;
import com.evravex.ipfcst.fileupload.util.FileConstant;
import com.evravex.ipfcst.fileupload.util.FileMutableInteger;
import com.evravex.ipfcst.fileupload.util.FileUtil;

import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.FileInputStream;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.util.Date;
import java.util.List;
import java.util.Map;
import java.util.stream.Collectors;

import org.apache.commons.lang.time.DateFormatUtils;
import org.apache.poi.ss.usermodel.Workbook;
import org.apache.poi.ss.usermodel.WorkbookFactory;
import org.springframework.beans.factory.annotation.Autowired;
import org.springframework.stereotype.Service;
import org.springframework.transaction.annotation.Propagation;
import org.springframework.transaction.annotation.Transactional;

/**
*事务上报--单个
*/
@Service
public class FtpUploadTransactionService extends BaseUploadFileService{

    @Autowired
    UploadFileLogRepository uploadFileLogRepository;

    @Autowired
    UploadFileLogDetailRepository uploadFileLogDetailRepository;

    /**
     * REQUIRED joins a caller's transaction or starts one; transfer exceptions are caught inside
     * this method rather than propagated, so the status and detail rows written below are kept
     * with that transaction.
     */
    @Transactional(propagation = Propagation.REQUIRED)
    public void singleUpload(UploadObject uploadObject, UploadFileChannel uploadFileChannel, Map.Entry<String, UploadFileLog> entry, Ftp ftp, Sftp sftp, String[] keys, Logger logger, List<UploadURL> uploadURLList) {

        // Creates the counter at 0 the first time a key is seen, so the next line always finds an
        // entry to read.
        if(FileConstant.uploadCountMap.get(entry.getKey()) == null){
            FileMutableInteger fileMutableInteger = new FileMutableInteger(0);
            FileConstant.uploadCountMap.put(entry.getKey() , fileMutableInteger);
        }
        // The increment below changes only this local copy, not the stored counter; the
        // incremented value is what the log update records, so a stored 0 is written as a count of
        // 1, and the map entry is removed after either outcome.
        Integer fileUploadCount = FileConstant.uploadCountMap.get(entry.getKey()).getValue();
        Integer integer = fileUploadCount;
        //上报次数+1
        fileUploadCount++;
        boolean isSuccess = false;

        //待上报文件的绝对路径
        String srcPath = FileUtil.getFileUploadPath() +File.separator + "process"+File.separator +keys[0]  + File.separator + keys[1] + File.separator +keys[2];
        Long todayStartMoment = DateTimeUtil.getMillisecondsSubDay();
        Long todayEndMoment =  todayStartMoment + 86400000L - 1;
        logger.info("准备上报："+srcPath);
        try {
            //ftp上报特殊处理
            if (null != ftp){
                InputStreamReader isr = null;
                InputStream uploadFileIs = null;
                try {
                    // The local file is decoded as UTF-8 one char at a time so that it can be
                    // re-encoded below into the upload object's charset before sending.
                    isr = new InputStreamReader(new FileInputStream(srcPath), "UTF-8");
                    StringBuffer sb = new StringBuffer("");
                    int len1 = 0;
                    while((len1 = isr.read()) != -1) {
                        sb.append((char) len1);
                    }
                    isr.close();
                    String str = sb.toString();
                    //按上报对象的字符集重新编码
                    uploadFileIs = new ByteArrayInputStream(str.getBytes(uploadObject.getUploadFileCharSetEnum().getMessage()));
                    //获取上报文件的名称
                    String uploadFileName = new String(new File(srcPath).getName().getBytes(uploadObject.getUploadFileCharSetEnum().getMessage()), uploadObject.getUploadFileCharSetEnum().getMessage());
                    //配置了备用标识时按文件类型取上报路径，否则使用通道的服务路径
                    if (!StrUtil.hasBlank(uploadFileChannel.getBackupC()) && !"0".equals(uploadFileChannel.getBackupC())) {
                        //按文件类型取上报路径
                        UploadURL uploadURL = uploadURLList.stream().filter(c -> c.getFileTypeEnum().name().equals(keys[1])).collect(Collectors.toList()).get(0);
                        // ftp.upload reports failure by returning false; no exception occurs then,
                        // so the finally block marks the file failed and moves it to error, but no
                        // failure detail row is saved.
                        isSuccess = ftp.upload(uploadURL.getUploadURL(), uploadFileName,uploadFileIs);
                    } else {
                        isSuccess = ftp.upload(uploadFileChannel.getPathService(), uploadFileName,uploadFileIs);
                    }
                } catch (Exception e) {
                    logger.error("ftp上传失败" , e);
                    // Rethrown so that the outer catch records the failure; the inner finally
                    // still closes both streams.
                    throw  e;
                }finally {
                    if(isr != null){
                        isr.close();
                    }
                    if(uploadFileIs != null){
                        uploadFileIs.close();
                    }
                }
            }else{ //sftp或者sftpcmd
                InputStreamReader isr = null ;
                InputStream uploadFileIs = null;
                try {
                    //获取上报文件的名称
                    String uploadFileName = new String(new File(srcPath).getName().getBytes("UTF-8"),uploadObject.getUploadFileCharSetEnum().getMessage());
                    ElectricField electricField = super.getElectricField();
                    // indexOf > 0 needs an uppercase "CSV" after the first character of the name;
                    // matching E13 files are parsed by WorkbookFactory and the workbook's written
                    // bytes are sent instead of re-encoded text.
                    if(electricField.getProvinceEnum().name().equals(ProvinceEnum.E13.name()) && uploadFileName.indexOf("CSV") > 0){ //CSV文件经POI重新写出后上报
                        try (FileInputStream inputStream =  new FileInputStream(new File(srcPath));
                             Workbook workbook = WorkbookFactory.create(inputStream)) {
                            ByteArrayOutputStream baos = new ByteArrayOutputStream();
                            workbook.write(baos);
                            uploadFileIs = new ByteArrayInputStream(baos.toByteArray());
                            baos.flush();
                            baos.close();
                        }
                    } else {//不同的编码上传
                        isr = new InputStreamReader(new FileInputStream(srcPath),"UTF-8");
                        StringBuffer sb = new StringBuffer("");
                        int len 			= 0;
                        while((len = isr.read()) != -1)
                        {
                            sb.append((char)len);
                        }
                        isr.close();
                        String str 				= sb.toString();
                        uploadFileIs = new ByteArrayInputStream(str.getBytes(uploadObject.getUploadFileCharSetEnum().getMessage()));
                    }
                    //E46省份按当前日期替换路径中的日期占位符，再上报
                    if("E46".equals(electricField.getProvinceEnum().toString())){
                        UploadURL uploadURL = uploadURLList.stream().filter(c -> c.getFileTypeEnum().name().equals(keys[1])).collect(Collectors.toList()).get(0);
                        String upPath = uploadURL.getUploadURL();
                        Date systemDate = new Date();
                        String yearStr = DateFormatUtils.format(systemDate,"yyyy");
                        String monthDayStr = DateFormatUtils.format(systemDate,"MMdd");
                        // The template placeholders are replaced with the current four-digit year
                        // and the MMdd month-day; for example, on 15 March, DATE_MMDD becomes
                        // 0315.
                        upPath = upPath.replaceAll("DATE_YYYY",yearStr).replaceAll("DATE_MMDD",monthDayStr);
                        logger.info("final path:" + upPath);
                        //先创建目录，再上报
                        sftp.mkDirs(upPath);
                        sftp.getClient().put(uploadFileIs, upPath+"/"+uploadFileName);
                    } else {
                        if(!StrUtil.hasBlank(uploadFileChannel.getBackupC()) && !"0".equals(uploadFileChannel.getBackupC())){
                            //按文件类型取上报路径
                            UploadURL uploadURL = uploadURLList.stream().filter(c -> c.getFileTypeEnum().name().equals(keys[1])).collect(Collectors.toList()).get(0);

                            sftp.getClient().put(uploadFileIs, uploadURL.getUploadURL()+"/"+uploadFileName);
                        }else {
                            sftp.getClient().put(uploadFileIs, uploadFileChannel.getPathService()+"/"+uploadFileName);
                        }
                    }

                    logger.info("上传远端put结束："+keys[2]);
                    // Reached only if put did not throw; SFTP success is judged by the absence of
                    // an exception, not by a return value.
                    isSuccess = true;
                }catch (Exception e){
                    throw e;
                }finally {
                    if(isr != null){
                        isr.close();
                    }
                    if(uploadFileIs != null){
                        uploadFileIs.close();
                    }
                }
            }
        }catch (Exception e){
            // This catch saves a detail row with status E3 and the exception message and then
            // returns, but the finally block still runs with isSuccess false, so the log row is
            // also updated and the file moved to error.
            isSuccess = false;
            logger.error("上报通道："+uploadFileChannel.getChannelName()+","+keys[2]+"上报失败",e);
            // If fileShouldMomentMap has no entry for the key, the id is null and the detail row
            // is saved without a log id.
            Integer id = FileConstant.fileShouldMomentMap.get(entry.getKey());
            UploadFileLogDetail uploadFileLogDetail = new UploadFileLogDetail();
            uploadFileLogDetail.setUploadObjectName(uploadObject.getUploadObjectName());
            uploadFileLogDetail.setUploadChanneId(uploadFileChannel.getId());
            uploadFileLogDetail.setUploadChannelName(uploadFileChannel.getChannelName());
            uploadFileLogDetail.setUploadFileLogId(id);
            uploadFileLogDetail.setFileName(keys[2]);
            uploadFileLogDetail.setUploadTime(new Date().getTime());
            uploadFileLogDetail.setFileStatusEnum(FileStatusEnum.E3);
            uploadFileLogDetail.setUploadFailureReason(e.getMessage());
            uploadFileLogDetailRepository.save(uploadFileLogDetail);
            return;
        }finally{
            logger.info("上报通道："+keys[0]+","+keys[2]+"上报次数："+fileUploadCount);
            // Any exception from the update, the move or the save is only logged; the steps after
            // it, such as clearing the cache entries, are then skipped.
            try{
                if (isSuccess){
                    FileStatusEnum fileStatusEnum = null;
                    // An uploadD5000 of "1" selects E5 on success and E6 on failure; any other
                    // value, including null, selects E2 or E3.
                    if ("1".equals(uploadObject.getUploadD5000())){
                        fileStatusEnum = FileStatusEnum.E5;
                    }else {
                        fileStatusEnum = FileStatusEnum.E2;
                    }
                    Integer id = FileConstant.fileShouldMomentMap.get(entry.getKey());
                    // Writes the status and the attempt count to the UploadFileLog row whose id
                    // was stored for this key.
                    uploadFileLogRepository.uploadFileUpdate(fileStatusEnum, fileUploadCount, id);
                    /*移动到backups目录*/
                    String targetPath = FileUtil.getFileUploadPath() + File.separator + "backups" +File.separator+ DateFormatUtils.format(System.currentTimeMillis(),"yyyyMMdd") + File.separator +keys[0] +File.separator + keys[1];
                    logger.info("移动文件至" + targetPath);
                    FileUtil.move(srcPath, targetPath);
                    logger.info("上报通道："+keys[0]+",文件："+keys[2]+"上报成功,移动到backups目录");

                    UploadFileLogDetail uploadFileLogDetail = new UploadFileLogDetail();
                    uploadFileLogDetail.setUploadObjectName(uploadObject.getUploadObjectName());
                    uploadFileLogDetail.setUploadFileLogId(id);
                    uploadFileLogDetail.setUploadTime(System.currentTimeMillis());
                    uploadFileLogDetail.setFileName(keys[2]);
                    uploadFileLogDetail.setUploadChanneId(uploadFileChannel.getId());
                    uploadFileLogDetail.setUploadChannelName(uploadFileChannel.getChannelName());
                    uploadFileLogDetail.setFileStatusEnum(fileStatusEnum);
                    uploadFileLogDetailRepository.save(uploadFileLogDetail);

                    /*移除缓存条目*/
                    FileConstant.readyUploadFileMap.remove(entry.getKey());
                    FileConstant.uploadCountMap.remove(entry.getKey());
                    FileConstant.fileShouldMomentMap.remove(entry.getKey());
                }else{
                    logger.info("上报失败。。。。。。。。。。。。。");
                    FileStatusEnum fileStatusEnum = null;
                    if ("1".equals(uploadObject.getUploadD5000())){
                        fileStatusEnum = FileStatusEnum.E6;
                    }else {
                        fileStatusEnum = FileStatusEnum.E3;
                    }
                    Integer id = FileConstant.fileShouldMomentMap.get(entry.getKey());
                    uploadFileLogRepository.uploadFileUpdate(fileStatusEnum, fileUploadCount, id);

                    logger.info("上报通道："+keys[0]+",移动到error目录");
                    /*移动到error目录*/
                    String targetPath = FileUtil.getFileUploadPath() + File.separator + "error"+File.separator + DateFormatUtils.format(System.currentTimeMillis(),"yyyyMMdd") + File.separator +keys[0] +File.separator + keys[1];
                    FileUtil.move(srcPath, targetPath);
                    FileConstant.readyUploadFileMap.remove(entry.getKey());
                    FileConstant.fileShouldMomentMap.remove(entry.getKey());
                    FileConstant.uploadCountMap.remove(entry.getKey());
                }
            }catch (Exception e) {
                logger.error("sftp上报后finally里异常",e);
            }
        }
    }



    /**
     * 递归创建对应的sftp目录
     * @param dirs 目录数组
     * @param tempPath   初始路径
     * @param length  需要的长度可以有dirs.length解出
     * @param index		 开始层数
     * @param sftp  sftp连接
     */
    public  void mkdirDir(String[] dirs,String tempPath,int length,int index,Sftp sftp){
        // Each call goes one level deeper; index is pre-incremented. For example, dirs {"", "a",
        // "b"}, tempPath "", index 0 and length 3 give "/a" and then "/a/b". Recursion ends once
        // index reaches length.
        if(++index<length){
            tempPath=tempPath+"/"+dirs[index];
        }
        try {
            // If exist throws, the catch below still tries mkdir and cd and keeps recursing, so
            // one failed check does not stop the deeper levels.
            if(sftp.exist(tempPath)){
                if (index<length) {
                    mkdirDir(dirs, tempPath, length, index, sftp);
                }

            }else{
                // mkdir and cd failures are only printed and recursion goes on, so deeper levels
                // may be tried under a directory that was not created.
                try {
                    sftp.mkdir(tempPath);
                    // cd is called only for levels created here, not for ones that already
                    // existed.
                    sftp.cd(tempPath);
                } catch (Exception e) {
                    e.printStackTrace();
                }
                if (index<length) {
                    mkdirDir(dirs, tempPath, length, index, sftp);
                }
            }
        } catch (Exception ex) {
            try {
                sftp.mkdir(tempPath);
                sftp.cd(tempPath);
            } catch (Exception e) {
                e.printStackTrace();
            }
            if (index<length) {
                mkdirDir(dirs, tempPath, length, index, sftp);
            }
        }
    }




}
