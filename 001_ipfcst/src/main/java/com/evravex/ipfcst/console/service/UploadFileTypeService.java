/*
 * Rebuilds the upload file code table, in one transaction, from the upload file type rows
 * configured for the current station's province. Each type row becomes a code row with its upload
 * code parsed to an integer and its file type name mapped to FileTypeEnum, and the file code cache
 * is cleared before the new rows are saved.
 */
package com.evravex.ipfcst.console.service;

import com.evravex.ipfcst.common.data.constant.enums.FileTypeEnum;
import com.evravex.ipfcst.common.data.entity.ElectricField;
import com.evravex.ipfcst.common.data.entity.UploadFileCode;
import com.evravex.ipfcst.common.data.entity.UploadFileType;
import com.evravex.ipfcst.common.data.repository.UploadFileCodeRepository;
import com.evravex.ipfcst.common.data.repository.UploadFileTypeRepository;
import com.evravex.ipfcst.fileupload.service.UploadFileCodeService;

import java.util.ArrayList;
import java.util.List;

import org.springframework.beans.factory.annotation.Autowired;
import org.springframework.stereotype.Service;
import org.springframework.transaction.annotation.Transactional;
import org.springframework.transaction.interceptor.TransactionAspectSupport;

@Service
public class UploadFileTypeService {
    @Autowired
    UploadFileTypeRepository uploadFileTypeRepository;
    @Autowired
    ElectricFieldService electricFieldService;
    @Autowired
    UploadFileCodeRepository uploadFileCodeRepository;
    @Autowired
    UploadFileCodeService uploadFileCodeService;

    /**
     * 从文件上报类型表到文件类型与编码表
     */
    @Transactional
    public boolean uploadFileTypeIntoUploadCode() {
        try {
            // Deletes every existing code first; if any later step throws, the rollback below
            // restores them.
            uploadFileCodeRepository.deleteAll();
            // 获取场站信息
            ElectricField electricField = electricFieldService.get();
            List<UploadFileType> uploadFileTypes = uploadFileTypeRepository.findByProvinceEnum(electricField.getProvinceEnum().name());
            List<UploadFileCode> uploadFileCodes = new ArrayList<>();
            uploadFileTypes.forEach(t -> {
                UploadFileCode uploadFileCode = new UploadFileCode();
                // Example: uploadCode "12" becomes fileTypeCode 12; a non-numeric code, or a name
                // not in FileTypeEnum, throws and sends control to the catch.
                uploadFileCode.setFileTypeCode(Integer.parseInt(t.getUploadCode()));
                uploadFileCode.setFileTypeEnum(FileTypeEnum.valueOf(t.getFileTypeEnum()));
                uploadFileCodes.add(uploadFileCode);
            });
            uploadFileCodeService.clearFileCodeCache();
            uploadFileCodeRepository.saveAll(uploadFileCodes);
            return true;
        } catch (Exception e) {
            e.printStackTrace();
            // The exception is swallowed, so the transaction would otherwise commit; marking it
            // rollback-only undoes the deleteAll, and false tells the caller nothing changed.
            TransactionAspectSupport.currentTransactionStatus().setRollbackOnly();
            return false;
        }
    }

}
