/*
 * Exposes one GET endpoint that asks E23UploadFileService to generate an upload file from three
 * path segments, logging each request and any failure.
 */
package com.evravex.ipfcst.fileupload.controller;

import com.evravex.ipfcst.fileupload.service.E23.E23UploadFileService;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;
import org.springframework.beans.factory.annotation.Autowired;
import org.springframework.web.bind.annotation.GetMapping;
import org.springframework.web.bind.annotation.PathVariable;
import org.springframework.web.bind.annotation.RequestMapping;
import org.springframework.web.bind.annotation.RestController;

/**
 * <p> 生成上报文件接口 </p>
 */
@RequestMapping
@RestController
public class GenerateUploadFileController {
    private static final Logger log = LoggerFactory.getLogger(GenerateUploadFileController.class);

    @Autowired
    private E23UploadFileService e23UploadFileService;

    /**
     * 生成上报文件接口
     * @param fileType
     * @param fileName
     * @param status
     */
    @GetMapping(value = "generateUploadFile/{fileType}/{fileName}/{status}")
    public void generateFile(@PathVariable String fileType,
                             @PathVariable String fileName,
                             @PathVariable String status) {
        try {
            // This line is logged before the call, so it also appears for requests whose
            // generation then fails.
            log.info("调用接口生成文件成功：【fileType】：" + fileType + "||【fileName】：" + fileName + "||【status】：" + status);

            e23UploadFileService.generateFile(fileType, fileName, status);

        } catch (Exception e) {
            log.error("调用接口生成文件出错：【fileType】：" + fileType + "||【fileName】：" + fileName + "||【status】：" + status + "||" + e, e);
            // Wrapping in RuntimeException also carries checked exceptions out to Spring's error
            // handling; on success the void method returns an empty response body.
            throw new RuntimeException(e);
        }
    }
}
