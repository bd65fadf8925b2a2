/*
 * Lists, stores, deletes and re-reports upload file logs. queryFileLog reads one day's stored logs
 * and filters them by report status. Outside the success-only case it also adds unsaved E4 entries
 * for names the province rule service expects but that have no log. It then keeps only the file
 * types configured on upload objects and sorts the result. uploadFile writes a manual upload under
 * process/<objectNo>/<fileType> and records it in the shared FileConstant maps under the key
 * objectNo@type@fileName, the layout cleanCache removes. report and quickReport place a log's name
 * in the expected list, turn that index into a moment and pass it to the province upload service's
 * generateFile.
 */
package com.evravex.ipfcst.fileupload.service;

import com.evravex.ipfcst.common.core.exception.BusinessException;
import com.evravex.ipfcst.common.core.util.DateTimeUtil;
import com.evravex.ipfcst.common.data.constant.enums.FileStatusEnum;
import com.evravex.ipfcst.common.data.constant.enums.FileTypeEnum;
import com.evravex.ipfcst.common.data.entity.ElectricField;
import com.evravex.ipfcst.common.data.entity.ManualUploadLog;
import com.evravex.ipfcst.common.data.entity.Quartz;
import com.evravex.ipfcst.common.data.entity.UploadFileChannel;
import com.evravex.ipfcst.common.data.entity.UploadFileLog;
import com.evravex.ipfcst.common.data.entity.UploadObject;
import com.evravex.ipfcst.common.data.repository.ManualUploadLogRepository;
import com.evravex.ipfcst.common.data.repository.QuartzRepository;
import com.evravex.ipfcst.common.data.repository.UploadFileChannelRepository;
import com.evravex.ipfcst.common.data.repository.UploadFileLogRepository;
import com.evravex.ipfcst.common.data.repository.UploadObjectRepository;
import com.evravex.ipfcst.common.data.service.uploadfilerule.IUploadFileRuleService;
import com.evravex.ipfcst.console.service.ElectricFieldService;
import com.evravex.ipfcst.console.service.SysParameterService;
import com.evravex.ipfcst.fileupload.util.FileConstant;
import com.evravex.ipfcst.fileupload.util.FileUtil;

import java.io.File;
import java.io.IOException;
import java.io.Serializable;
import java.math.BigDecimal;
import java.math.MathContext;
import java.util.ArrayList;
import java.util.Comparator;
import java.util.Date;
import java.util.List;
import java.util.Map;
import java.util.Optional;
import java.util.stream.Collectors;

import javax.persistence.criteria.Predicate;

import org.apache.commons.lang.StringUtils;
import org.apache.commons.lang.time.DateFormatUtils;
import org.slf4j.Logger;
import org.slf4j.LoggerFactory;
import org.springframework.beans.factory.annotation.Autowired;
import org.springframework.data.jpa.domain.Specification;
import org.springframework.stereotype.Service;
import org.springframework.transaction.annotation.Propagation;
import org.springframework.transaction.annotation.Transactional;
import org.springframework.web.multipart.MultipartFile;

@Service
public class UploadFileLogService {

    private static final Logger log = LoggerFactory.getLogger(UploadFileLogService.class);

    /**
     * Spring fills this map with every IUploadFileRuleService bean, keyed by bean name. Lookups
     * use the lower-cased province enum name followed by "UploadFileRuleService".
     */
    @Autowired
    private Map<String, IUploadFileRuleService> uploadFileRuleServiceMap;

    /**
     * Province upload services are keyed the same way with the suffix "UploadFileService". Only
     * report and quickReport use them, to call generateFile.
     */
    @Autowired
    private Map<String, IUploadFileService> uploadFileServiceMap;

    @Autowired
    private ElectricFieldService electricFieldService;

    @Autowired
    private UploadFileLogRepository uploadFileLogRepository;

    @Autowired
    private UploadObjectRepository uploadObjectRepository;

    @Autowired
    private UploadFileChannelRepository uploadFileChannelRepository;

    @Autowired
    private QuartzRepository quartzRepository;

    @Autowired
    private ManualUploadLogRepository manualUploadLogRepository;

    @Autowired
    private SysParameterService sysParameterService;


    /**
     * createTime is an epoch-millisecond string. The placeholder step parses it with
     * Long.parseLong, so it must be numeric whenever that step runs. An uploadObjectId above 0
     * selects one object and any other value selects all. It is unboxed, so null throws.
     * isUploadSuccess "1" keeps only successful logs, "0" keeps only the others, and any other
     * value keeps everything.
     */
    public List<UploadFileLog> queryFileLog(Integer uploadObjectId, String createTime, String fileType,String isUploadSuccess) {
        // Turning "ALL" into an empty string leaves the type predicate out of the query. It also
        // sends the placeholder step into its branch that covers every type configured on each
        // object.
        if("ALL".equals(fileType)) fileType="";
        Specification<UploadFileLog> specification = getQuerySpecification(uploadObjectId, createTime, fileType);
        // These are the stored logs inside the one-day window from getQuerySpecification. The
        // placeholder step below reuses this unfiltered list, not resultList.
        List<UploadFileLog> uploadFileLogList = uploadFileLogRepository.findAll(specification);
        List<UploadFileLog> resultList = new ArrayList<>();

        // The success-only branch leaves this list empty. The check further down then loads every
        // object for the final type filter.
        List<UploadObject> uploadObjectList = new ArrayList<>();
        if("1".equals(isUploadSuccess)) { // 只显示上报成功
           // E2 and E5 both count as reported. This branch never adds placeholders, so expected
           // files that were never created do not appear in success-only results.
           resultList = uploadFileLogList.stream().filter(uploadFileLog -> uploadFileLog.getFileStatusEnum().equals(FileStatusEnum.E2) || uploadFileLog.getFileStatusEnum().equals(FileStatusEnum.E5)).collect(Collectors.toList());
        }else {
            if("0".equals(isUploadSuccess)) { // 只显示未上报成功的文件
                resultList.addAll(uploadFileLogList.stream().filter(uploadFileLog -> !uploadFileLog.getFileStatusEnum().equals(FileStatusEnum.E2) && !uploadFileLog.getFileStatusEnum().equals(FileStatusEnum.E5)).collect(Collectors.toList()));
            }else { // 显示全部
                resultList.addAll(uploadFileLogList);
            }
            // Placeholders are only added when a rule service bean exists for the current
            // province.
            if (uploadFileRuleServiceMap != null) {
                String pro = "";
                // With no electric field, pro stays empty and the lookup key is the bare suffix.
                ElectricField electricField = electricFieldService.get();
                if (electricField != null) {
                    pro = electricField.getProvinceEnum().name();
                }
                IUploadFileRuleService uploadFileRuleService = uploadFileRuleServiceMap.get(pro.toLowerCase() + "UploadFileRuleService");
                // instanceof is false for null, so a missing bean skips the placeholder step
                // without error.
                if (uploadFileRuleService instanceof IUploadFileRuleService) {
                    //判断应上报次数，没有生成文件记录的
                    if (uploadObjectId > 0) {
                        // Optional.get throws NoSuchElementException when the id has no row.
                        UploadObject uploadObject = uploadObjectRepository.findById(uploadObjectId).get();
                        uploadObjectList.add(uploadObject);
                    }else {
                        uploadObjectList = uploadObjectRepository.findAll();
                    }
                    // The Quartz table is read once per query and then scanned in memory for each
                    // file type.
                    List<Quartz> quartzList = quartzRepository.findAll();
                    for (UploadObject uploadObject : uploadObjectList) {
                        if (!"".equals(fileType)) { //单独计算某一类型文件上报
                            // For type T the matching job class is UploadFileTJob in the job
                            // package. The first Quartz row with that class supplies the cron
                            // expression. With no match, an empty cron string is passed to the
                            // rule service.
                            String executeClass = "com.evravex.ipfcst.fileupload.job.UploadFile" + fileType + "Job";
                            List<Quartz> quartzs = quartzList.stream().filter(u -> executeClass.equals(u.getExecuteClass())).collect(Collectors.toList());
                            String cronStr = "";
                            if (quartzs.size() > 0) {
                                cronStr = quartzs.get(0).getCronExpression();
                            }
                            // The rule service derives the expected file names for the day from
                            // the field, the date, the type and the cron string.
                            List<String> shoudFileNameList = uploadFileRuleService.getShouldFile(electricField, new Date(Long.parseLong(createTime)), fileType, cronStr);
                            String finalFileType = fileType;
                            // FileTypeEnum.valueOf throws IllegalArgumentException if fileType is
                            // not an enum constant name.
                            List<UploadFileLog> filterList = uploadFileLogList.stream().filter(uploadFileLog -> uploadFileLog.getFileTypeEnum().equals(FileTypeEnum.valueOf(finalFileType)) && uploadObject.getObjectNo().equals(uploadFileLog.getUploadObjectNo())).collect(Collectors.toList());
                            // An expected name counts as created if any log of this type has that
                            // name. The logs are narrowed to the current upload object.
                            List<String> noCreateFileNameList = shoudFileNameList.stream().filter(item -> !filterList.stream().map(e -> e.getFileName()).collect(Collectors.toList()).contains(item)).collect(Collectors.toList());
                            // Each missing name becomes a new UploadFileLog with status E4 and no
                            // id. It is only returned and never saved.
                            for (String noCreateFileName : noCreateFileNameList) {
                                UploadFileLog noCreateFileLog = new UploadFileLog();
                                noCreateFileLog.setUploadObjectNo(uploadObject.getObjectNo());
                                noCreateFileLog.setUploadObjectName(uploadObject.getUploadObjectName());
                                noCreateFileLog.setFileStatusEnum(FileStatusEnum.E4);
                                noCreateFileLog.setFileTypeEnum(FileTypeEnum.valueOf(fileType));
                                noCreateFileLog.setFileName(noCreateFileName);
                                noCreateFileLog.setUploadProtocolEnum(uploadObject.getUploadProtocolEnum());
                                resultList.add(noCreateFileLog);
                            }
                        } else { //全部类型文件都计算
                            // The object's uploadFileType is a comma-separated list of type names.
                            // Each entry gets the same expected-versus-created comparison as the
                            // single-type branch.
                            String[] uploadFileTypes = uploadObject.getUploadFileType().split(",");
                            for (int i = 0; i < uploadFileTypes.length; i++) {
                                String executeClass = "com.evravex.ipfcst.fileupload.job.UploadFile" + uploadFileTypes[i] + "Job";
                                List<Quartz> quartzs = quartzList.stream().filter(u -> executeClass.equals(u.getExecuteClass())).collect(Collectors.toList());
                                String cronStr = "";
                                if (quartzs.size() > 0) {
                                    cronStr = quartzs.get(0).getCronExpression();
                                }
                                List<String> shoudFileNameList = uploadFileRuleService.getShouldFile(electricField, new Date(Long.parseLong(createTime)), uploadFileTypes[i], cronStr);
                                String uploadFileType = uploadFileTypes[i];
                                List<UploadFileLog> filterList = uploadFileLogList.stream().filter(uploadFileLog -> uploadFileLog.getFileTypeEnum().equals(FileTypeEnum.valueOf(uploadFileType)) && uploadObject.getObjectNo().equals(uploadFileLog.getUploadObjectNo())).collect(Collectors.toList());
                                List<String> noCreateFileNameList = shoudFileNameList.stream().filter(item -> !filterList.stream().map(e -> e.getFileName()).collect(Collectors.toList()).contains(item)).collect(Collectors.toList());
                                for (String noCreateFileName : noCreateFileNameList) {
                                    UploadFileLog noCreateFileLog = new UploadFileLog();
                                    noCreateFileLog.setUploadObjectNo(uploadObject.getObjectNo());
                                    noCreateFileLog.setUploadObjectName(uploadObject.getUploadObjectName());
                                    noCreateFileLog.setFileStatusEnum(FileStatusEnum.E4);
                                    noCreateFileLog.setFileTypeEnum(FileTypeEnum.valueOf(uploadFileType));
                                    noCreateFileLog.setFileName(noCreateFileName);
                                    noCreateFileLog.setUploadProtocolEnum(uploadObject.getUploadProtocolEnum());
                                    resultList.add(noCreateFileLog);
                                }
                            }
                        }
                    }
                }
            }
        }
        // This also covers the case where no rule service was found, so the final filter always
        // has objects to match against.
        if(uploadObjectList.size()<=0) {
            uploadObjectList = uploadObjectRepository.findAll();
        }
        List<UploadFileLog> returnUploadFileList = new ArrayList<>();
        // Only logs whose type appears in an object's configured list and whose object number
        // matches that object survive. Logs for types an object is not configured for are dropped,
        // whether stored or placeholder.
        if(resultList.size() > 0) {
            for (UploadObject uploadObject : uploadObjectList) {
                String[] uploadType = uploadObject.getUploadFileType().split(",");
                for (int j = 0; j < uploadType.length; j++) {
                    String ut = uploadType[j];
                    // Both stored logs and placeholders carry uploadObjectNo, so they are grouped
                    // the same way.
                    List<UploadFileLog> filterTypeList = resultList.stream().filter(uploadFileLog -> uploadFileLog.getFileTypeEnum().equals(FileTypeEnum.valueOf(ut)) && uploadFileLog.getUploadObjectNo().equals(uploadObject.getObjectNo())).collect(Collectors.toList());
                    returnUploadFileList.addAll(filterTypeList);
                }
            }
        }
        // The sort is by object number, then enum declaration order of the file type, then file
        // name. A null object number or file name would make the comparator throw.
        return returnUploadFileList.stream().sorted(Comparator.comparing((UploadFileLog p) -> p.getUploadObjectNo()).thenComparing(UploadFileLog::getFileTypeEnum).thenComparing(UploadFileLog::getFileName)).collect(Collectors.toList());
    }


    /**
     * Every predicate is joined with AND. When none apply, cb.and with no arguments yields a true
     * conjunction and the query returns all rows.
     */
    private Specification<UploadFileLog> getQuerySpecification (Integer uploadObjectId, String createTime,String fileType){
        return (Specification<UploadFileLog> & Serializable) (root, criteriaQuery, cb) -> {
            List<Predicate> predicates = new ArrayList<>();
            // A value of 0 or below adds no object filter.
            if (uploadObjectId > 0) {
                predicates.add(cb.equal(root.get("uploadObjectId").as(Integer.class), uploadObjectId));
            }
            if (StringUtils.isNotBlank(createTime)) {
                // The window runs from the given instant to that instant plus 86,400,000 − 1 ms,
                // which is 24 hours less one millisecond. It is not rounded to midnight here. Both
                // bounds are formatted with the same pattern and compared with the column as
                // strings.
                predicates.add(cb.greaterThanOrEqualTo(root.get("createTime").as(String.class), DateFormatUtils.format(Long.valueOf(createTime), "yyyy-MM-dd HH:mm:ss'")));
                predicates.add(cb.lessThanOrEqualTo(root.get("createTime").as(String.class),DateFormatUtils.format(Long.valueOf(createTime) + 86400000 -1, "yyyy-MM-dd HH:mm:ss'")));
            }
            if (StringUtils.isNotBlank(fileType)) {
                // The enum column is compared by its text against the type name passed in.
                predicates.add(cb.equal(root.get("fileTypeEnum").as(String.class), fileType));
            }
            return cb.and(predicates.toArray(new Predicate[predicates.size()]));
        };
    }

    /**
     * The remote IP identifies the channel, and only the first channel with that IP is used. The
     * log is found by the channel's object id and the file name inside a one-day window starting
     * at DateTimeUtil.getMillisecondsSubDay(). A BusinessException is thrown if the channel or the
     * log is missing.
     */
    @Transactional(propagation = Propagation.SUPPORTS)
    public void updateD5000FileStatus(String remoteIp,String fileName,String uploadStatus) throws BusinessException {

        List<UploadFileChannel> uploadFileChannelList = uploadFileChannelRepository.findByRemoteIp(remoteIp);
        if(uploadFileChannelList.size()>0){
            UploadFileChannel uploadFileChannel = uploadFileChannelList.get(0);
            Long st = DateTimeUtil.getMillisecondsSubDay();
            Long et = DateTimeUtil.getMillisecondsSubDay() + 86400000 - 1;
            UploadFileLog uploadFileLog = uploadFileLogRepository.findByUploadObjectIdAndFileNameAndCreateTimeBetween(uploadFileChannel.getUploadObjectId(), fileName, new Date(st) , new Date(et));
            if(uploadFileLog == null){
                throw new BusinessException("上报日志不存在,无法更新D5000文件状态!");
            }
            FileStatusEnum fileStatusEnum = null;
            // Only the exact string "1" marks success (E2). Any other value, including null, sets
            // E3.
            if("1".equals(uploadStatus)){ //上报成功
                fileStatusEnum = FileStatusEnum.E2;
            }else{  //上报失败
                fileStatusEnum = FileStatusEnum.E3;
            }
            uploadFileLog.setFileStatusEnum(fileStatusEnum);
            uploadFileLogRepository.save(uploadFileLog);

            log.info("回写D5000文件状态完成,通道："+uploadFileChannel.getChannelName()+",文件名："+fileName+",返回状态："+uploadStatus);
        }else{
            throw new BusinessException("远程IP不存在,无法更新D5000文件状态!");
        }

    }

    /**
     * Returns false when a path falls outside the process directory, when renaming an existing
     * file fails, or on IOException. A failed mkdirs throws RuntimeException, and an unknown
     * objectId throws from Optional.get. The log lookup runs before the file is written and
     * decides between creating a log and reusing one.
     */
    @Transactional(propagation = Propagation.SUPPORTS)
    public boolean uploadFile(Integer objectId,String fileType,MultipartFile file){
        Long st = DateTimeUtil.getMillisecondsSubDay();
        Long et = DateTimeUtil.getMillisecondsSubDay() + 86400000 - 1;
        // Matching is by original file name, the same day window as updateD5000FileStatus, and the
        // object id.
        UploadFileLog uploadFileLog = uploadFileLogRepository.findByUploadObjectIdAndFileNameAndCreateTimeBetween(objectId,file.getOriginalFilename(),new Date(st),new Date(et));

        try {
            UploadObject uploadObject = uploadObjectRepository.findById(objectId).get();

            //文件上传到指定目录
            String destFileDir = null;
            // Files land in <uploadPath>/process/<objectNo>/<fileType>, the same layout deleteById
            // clears.
            destFileDir = FileUtil.getFileUploadPath()+ File.separator+"process"+File.separator+uploadObject.getObjectNo()+File.separator+fileType;
            File destDir = new File(destFileDir);
            File processDir = new File(FileUtil.getFileUploadPath()+ File.separator+"process");
            // This runs before any directory is created. An object number or type that resolves
            // outside the process directory returns false without touching the disk.
            if (!isInsideDir(processDir, destDir)) {
                return false;
            }
            if (!destDir.exists()) {
                boolean b = destDir.mkdirs();
                if(!b){
                    throw new RuntimeException(destFileDir+" 目录创建失败");
                }
            }
            File destFirFile = new File(destFileDir+File.separator+file.getOriginalFilename());
            // The canonical parent must be exactly the target directory. A file name containing
            // separators or ".." that resolves elsewhere returns false before anything is written.
            File destParent = destFirFile.getCanonicalFile().getParentFile();
            if (destParent == null || !destParent.equals(destDir.getCanonicalFile())) {
                return false;
            }
            // An existing file is renamed with the "（被替换文件）" suffix. An older copy with that
            // suffix is deleted first, so only one replaced copy is kept.
            if(destFirFile.exists()){//文件已存在
                File reNameFile = new File(destFileDir+File.separator+file.getOriginalFilename()+"（被替换文件）");
                if(reNameFile.exists()){
                    reNameFile.delete();
                }
                boolean b = destFirFile.renameTo(reNameFile);
                if(!b){
                    return false;
                }
            }
            file.transferTo(destFirFile);

            // A new log starts at E1 with counter 0 and a remark marking it as a manual upload. It
            // is saved before the maps are filled so that its generated id is available for
            // fileShouldMomentMap.
            if(uploadFileLog == null){
                UploadFileLog newUploadFileLog = new UploadFileLog();
                newUploadFileLog.setUploadObjectId(uploadObject.getId());
                newUploadFileLog.setUploadObjectName(uploadObject.getUploadObjectName());
                newUploadFileLog.setUploadObjectNo(uploadObject.getObjectNo());
                newUploadFileLog.setFileName(file.getOriginalFilename());
                newUploadFileLog.setFileTypeEnum(FileTypeEnum.valueOf(fileType));
                newUploadFileLog.setFileStatusEnum(FileStatusEnum.E1);
                newUploadFileLog.setUploadProtocolEnum(uploadObject.getUploadProtocolEnum());
                newUploadFileLog.setUploadCounter(0);
                newUploadFileLog.setUploadFileEndTime(null);
                newUploadFileLog.setFileRemarks("手动上传文件");
                uploadFileLog = uploadFileLogRepository.save(newUploadFileLog);
                String readyFileKey = uploadObject.getObjectNo() + "@" + fileType + "@" + file.getOriginalFilename();

                // readyUploadFileMap receives the object that was passed to save, while
                // fileShouldMomentMap receives the id read from the returned entity.
                FileConstant.readyUploadFileMap.put(readyFileKey, newUploadFileLog);
                FileConstant.fileShouldMomentMap.put(readyFileKey, uploadFileLog.getId());

                log.info("上报对象编号："+uploadObject.getObjectNo()+",上传文件"+file.getOriginalFilename()+"成功");
            }else{  // 覆盖文件后，修改缓存
                // On overwrite, the existing log's upload counter goes back to 0 and the log is
                // placed in the maps again under the same key layout.
                uploadFileLog.setUploadCounter(0);
                String readyFileKey = uploadObject.getObjectNo() + "@" + fileType + "@" + file.getOriginalFilename();

                FileConstant.readyUploadFileMap.put(readyFileKey, uploadFileLog);
                FileConstant.fileShouldMomentMap.put(readyFileKey, uploadFileLog.getId());
                log.info("上报对象编号："+uploadObject.getObjectNo()+",覆盖上传文件"+file.getOriginalFilename()+"成功");
            }

            // Every successful manual upload, new or overwrite, adds one audit row recording the
            // target directory and the current time.
            ManualUploadLog manualUploadLog = new ManualUploadLog();
            manualUploadLog.setFileName(uploadFileLog.getFileName());
            manualUploadLog.setFileTypeEnum(uploadFileLog.getFileTypeEnum());
            manualUploadLog.setUploadEquipmentID(uploadFileLog.getUploadEquipmentID());
            manualUploadLog.setUploadObjectId(uploadFileLog.getUploadObjectId());
            manualUploadLog.setUploadObjectName(uploadFileLog.getUploadObjectName());
            manualUploadLog.setUploadObjectNo(uploadFileLog.getUploadObjectNo());
            manualUploadLog.setUploadCatalog(destFileDir);
            manualUploadLog.setUploadDate(new Date());
            manualUploadLogRepository.save(manualUploadLog);
        } catch (IOException e) {
           log.info("手动上传上报文件发生错误！");
           e.printStackTrace();
           return false;
        }
        return true;
    }

    /**
     * Canonical paths resolve "." and ".." segments and symbolic links before the comparison.
     */
    private static boolean isInsideDir(File baseDir, File target) throws IOException {
        String basePath = baseDir.getCanonicalPath();
        // A trailing separator on the prefix keeps sibling names from matching. With base
        // /a/process, the path /a/process2 fails and /a/process/x passes. The base directory
        // itself also fails, because its canonical path lacks the trailing separator.
        String prefix = basePath.endsWith(File.separator) ? basePath : basePath + File.separator;
        return target.getCanonicalPath().startsWith(prefix);
    }

    /**
     * Deletes the log's file from process, then from the error and backups folders dated by the
     * log's creation day, and finally deletes the row. Any exception along the way is logged and
     * swallowed, so callers get no signal of failure.
     */
    public void deleteById(Integer id){
        try {
            Optional<UploadFileLog> uploadFileLogOptional = uploadFileLogRepository.findById(id);
            if(uploadFileLogOptional.isPresent()){
                UploadFileLog uploadFileLog = uploadFileLogOptional.get();
                UploadObject uploadObject = uploadObjectRepository.findById(uploadFileLog.getUploadObjectId()).get();
                String destFileDir = null;
                destFileDir = FileUtil.getFileUploadPath()+ File.separator+"process"+File.separator+uploadObject.getObjectNo()+File.separator+uploadFileLog.getFileTypeEnum().name();
                File destDir = new File(destFileDir);
                if(destDir.exists()){
                    // Only entries whose name equals the log's file name exactly are deleted.
                    // Other files in the directory stay.
                    File[] files = destDir.listFiles();
                    for (File file:files){
                        if(uploadFileLog.getFileName().equals(file.getName())){
                            file.delete();
                        }
                    }
                }
                // The error and backups trees use an eight-digit year-month-day folder taken from
                // the log's createTime, not the current date.
                String yyyyMMdd = DateFormatUtils.format(uploadFileLog.getCreateTime(), "yyyyMMdd");
                String errorFileDir = null;
                errorFileDir = FileUtil.getFileUploadPath()+ File.separator+"error"+File.separator+yyyyMMdd+File.separator+uploadObject.getObjectNo()+File.separator+uploadFileLog.getFileTypeEnum().name();
                File errDir = new File(errorFileDir);
                if(errDir.exists()){
                    File[] files = errDir.listFiles();
                    for (File file:files){
                        if(uploadFileLog.getFileName().equals(file.getName())){
                            file.delete();
                        }
                    }
                }
                String backFileDir = null;
                backFileDir = FileUtil.getFileUploadPath()+ File.separator+"backups"+File.separator+yyyyMMdd+File.separator+uploadObject.getObjectNo()+File.separator+uploadFileLog.getFileTypeEnum().name();
                File backDir = new File(backFileDir);
                if(backDir.exists()){
                    File[] files = backDir.listFiles();
                    for (File file:files){
                        if(uploadFileLog.getFileName().equals(file.getName())){
                            file.delete();
                        }
                    }
                }
            }
            // This runs whether or not the log was found.
            uploadFileLogRepository.deleteById(id);
        }catch (Exception e){
            log.info("删除上报日志异常:"+e);
        }
    }

    /**
     * Removes one entry from each of the six shared FileConstant maps. The key joins object
     * number, file type and file name with @, the layout uploadFile uses. A missing key is simply
     * a no-op.
     */
    public void cleanCache(UploadFileLog  uploadFileLog){
        try {
            String key = uploadFileLog.getUploadObjectNo()+"@"+uploadFileLog.getFileTypeEnum()+"@"+uploadFileLog.getFileName();
            FileConstant.readyUploadFileMap.remove(key);
            FileConstant.fileShouldMomentMap.remove(key);
            FileConstant.uploadCountMap.remove(key);
            FileConstant.fileContentMap.remove(key);
            FileConstant.fileContentByIdxMap.remove(key);
            FileConstant.againUploadFileMap.remove(key);
        }catch (Exception e){
            log.info("上报日志清除缓存异常:"+e);
        }

    }

    /**
     * Regenerates the file for one log. It finds the log's position n among the expected names for
     * its creation day and converts n into a moment in minutes after createTime. Nothing happens
     * if the rule service or upload service bean is missing, if no names are expected, or if the
     * log's name is not in the list.
     */
    public void report (UploadFileLog  uploadFileLog){
        if (uploadFileRuleServiceMap != null) {
            String pro = "";
            ElectricField electricField = electricFieldService.get();
            if (electricField != null) {
                pro = electricField.getProvinceEnum().name();
            }
            IUploadFileRuleService uploadFileRuleService = uploadFileRuleServiceMap.get(pro.toLowerCase() + "UploadFileRuleService");
            if (uploadFileRuleService instanceof IUploadFileRuleService) {
                List<Quartz> quartzList = quartzRepository.findAll();
                String executeClass = "com.evravex.ipfcst.fileupload.job.UploadFile" + uploadFileLog.getFileTypeEnum().name() + "Job";
                List<Quartz> quartzs = quartzList.stream().filter(u -> executeClass.equals(u.getExecuteClass())).collect(Collectors.toList());
                String cronStr = "";
                if (quartzs.size() > 0) {
                    cronStr = quartzs.get(0).getCronExpression();
                }
                List<String> shoudFileNameList = uploadFileRuleService.getShouldFile(electricField, uploadFileLog.getCreateTime(), uploadFileLog.getFileTypeEnum().name(), cronStr);
                // An empty expected list would make the divisions below divide by zero, so it is
                // skipped.
                if(shoudFileNameList.size() > 0){
                    int n = -1;
                    for(int i=0;i<shoudFileNameList.size();i++){
                        if(shoudFileNameList.get(i).equals(uploadFileLog.getFileName())){
                           n = i;
                            break;
                        }
                    }

                    BigDecimal bigDecimal ;
                    // For a log created today, the interval is elapsed whole minutes divided by
                    // the name count, plus 1, rounded down to a multiple of 5, with 1 as the
                    // minimum. For example, 600 minutes and 96 names gives 6+1=7, then 5.
                    // Otherwise the day's 1440 minutes are split evenly, so 96 names give 15
                    // minutes.
                    if(DateTimeUtil.isNow(uploadFileLog.getCreateTime())){
                        //（当前时间 - 文件起始时间） /分钟/应生成总个数 = 每个文件上报时间间隔
                        BigDecimal subtract = new BigDecimal(new Date().getTime()).subtract(new BigDecimal(uploadFileLog.getCreateTime().getTime()));
                        // Both divideAndRemainder calls work on whole values, so index 0 is the
                        // integer quotient and the remainders are discarded.
                        BigDecimal [] bigDecimals = subtract.divideAndRemainder(new BigDecimal(60000));
                        BigDecimal [] divide = bigDecimals[0].divideAndRemainder(new BigDecimal(shoudFileNameList.size()));
                        bigDecimal = divide[0].add(new BigDecimal(1));
                        bigDecimal = bigDecimal.subtract(bigDecimal.divideAndRemainder(new BigDecimal(5))[1]);
                        // With 100 elapsed minutes and 96 names, 1+1=2 rounds down to 0, which is
                        // then forced to 1.
                        if(bigDecimal.compareTo(new BigDecimal(0))==0){
                            bigDecimal = new BigDecimal(1);
                        }
                    }else{
                        //24小时(一天) 分钟/应生成总个数 = 每个文件上报时间间隔
                        bigDecimal = new BigDecimal(1440).divide(new BigDecimal(shoudFileNameList.size()), MathContext.DECIMAL64);
                    }
                    List<FileTypeEnum> cdq = FileTypeEnum.getCDQ();
                    int cdq_up_min = this.sysParameterService.getTranSysParameter("CDQ_UP_MIN", "0");
                    BigDecimal cdqAdd = new BigDecimal(0);
                    if(cdq.stream().filter(c -> c.equals(uploadFileLog.getFileTypeEnum())).collect(Collectors.toList()).size()>0){ //CDQ类文件追加CDQ_UP_MIN（按15分钟向上取整）的时间偏移
                        // Examples of the round-up: 20 becomes 20−5+15=30, 30 stays 30, and 0
                        // stays 0. The offset is then converted from minutes to milliseconds.
                        int roundedCdqUpMin = cdq_up_min % 15 > 0 ? cdq_up_min - cdq_up_min % 15 + 15 : cdq_up_min;
                        cdqAdd = new BigDecimal(roundedCdqUpMin * 60000);
                    }
                    if(n!=-1){
                        // The target is createTime plus n × interval minutes plus the CDQ offset.
                        // With n=4 and a 15-minute interval, that is 60 minutes after createTime.
                        BigDecimal multiply = bigDecimal.multiply(new BigDecimal(n)).multiply(new BigDecimal(60000));
                        BigDecimal add = new BigDecimal(uploadFileLog.getCreateTime().getTime()).add(multiply).add(cdqAdd);
                        // A fractional interval such as 1440/7 yields fractional milliseconds,
                        // which longValue truncates.
                        long l = add.longValue();
                        // If the province has no upload service bean, no file is generated and
                        // nothing is reported.
                        IUploadFileService uploadFileService = uploadFileServiceMap.get(pro.toLowerCase() + "UploadFileService");
                        if (uploadFileService instanceof IUploadFileService) {
                            uploadFileService.generateFile(uploadFileLog.getFileTypeEnum().name(), new Date(l));
                        }
                    }
                }
            }
        }
    }

    /**
     * Applies the same index-to-moment computation as report to each log in turn. The electric
     * field, rule service and Quartz table are fetched again for every element. An empty list does
     * nothing.
     */
    public void quickReport (List<UploadFileLog> uploadFileLogList) {
        for (UploadFileLog uploadFileLog : uploadFileLogList){
            if (uploadFileRuleServiceMap != null) {
                String pro = "";
                ElectricField electricField = electricFieldService.get();
                if (electricField != null) {
                    pro = electricField.getProvinceEnum().name();
                }
                IUploadFileRuleService uploadFileRuleService = uploadFileRuleServiceMap.get(pro.toLowerCase() + "UploadFileRuleService");
                if (uploadFileRuleService instanceof IUploadFileRuleService) {
                    List<Quartz> quartzList = quartzRepository.findAll();
                    String executeClass = "com.evravex.ipfcst.fileupload.job.UploadFile" + uploadFileLog.getFileTypeEnum().name() + "Job";
                    List<Quartz> quartzs = quartzList.stream().filter(u -> executeClass.equals(u.getExecuteClass())).collect(Collectors.toList());
                    String cronStr = "";
                    if (quartzs.size() > 0) {
                        cronStr = quartzs.get(0).getCronExpression();
                    }
                    List<String> shoudFileNameList = uploadFileRuleService.getShouldFile(electricField, uploadFileLog.getCreateTime(), uploadFileLog.getFileTypeEnum().name(), cronStr);
                    if(shoudFileNameList.size() > 0){
                        int n = -1;
                        for(int i=0;i<shoudFileNameList.size();i++){
                            if(shoudFileNameList.get(i).equals(uploadFileLog.getFileName())){
                                n = i;
                                break;
                            }
                        }
                        BigDecimal bigDecimal = null;
                        // The interval rules match report: whole elapsed minutes divided by the
                        // count, plus 1, then rounded down to a multiple of 5 for today's logs, or
                        // 1440 divided by the count for other days.
                        if(DateTimeUtil.isNow(uploadFileLog.getCreateTime())){
                            //（当前时间 - 文件起始时间） /分钟/应生成总个数 = 每个文件上报时间间隔
                            BigDecimal subtract = new BigDecimal(new Date().getTime()).subtract(new BigDecimal(uploadFileLog.getCreateTime().getTime()));
                            BigDecimal [] bigDecimals = subtract.divideAndRemainder(new BigDecimal(60000));
                            BigDecimal [] divide = bigDecimals[0].divideAndRemainder(new BigDecimal(shoudFileNameList.size()));
                            bigDecimal = divide[0].add(new BigDecimal(1));
                            // As in report(), a zero interval is forced to 1 minute. Unlike
                            // report(), no CDQ offset is added here.
                            bigDecimal = bigDecimal.subtract(bigDecimal.divideAndRemainder(new BigDecimal(5))[1]);
                            if(bigDecimal.compareTo(new BigDecimal(0))==0){
                                bigDecimal = new BigDecimal(1);
                            }
                        }else{
                            //24小时(一天) 分钟/应生成总个数 = 每个文件上报时间间隔
                            bigDecimal = new BigDecimal(1440).divide(new BigDecimal(shoudFileNameList.size()), MathContext.DECIMAL64);
                        }
                        if(n!=-1){
                            // For example, n=2 with a 15-minute interval gives createTime plus
                            // 1,800,000 ms.
                            BigDecimal multiply = bigDecimal.multiply(new BigDecimal(n)).multiply(new BigDecimal(60000));
                            BigDecimal add = new BigDecimal(uploadFileLog.getCreateTime().getTime()).add(multiply);
                            long l = add.longValue();
                            // Bean lookup and the silent skip when it is absent work the same way
                            // as in report.
                            IUploadFileService uploadFileService = uploadFileServiceMap.get(pro.toLowerCase() + "UploadFileService");
                            if (uploadFileService instanceof IUploadFileService) {
                                uploadFileService.generateFile(uploadFileLog.getFileTypeEnum().name(), new Date(l));
                            }
                        }
                    }
                }
            }
        }
    }

}
