/*
 * Endpoints on /uploadURL that list the URLs of an upload channel, save a URL and delete URLs,
 * each delegating to UploadURLService. Every handler is @Transactional, so the service work of one
 * request runs in a single Spring transaction.
 */
package com.evravex.ipfcst.fileupload.controller;

import com.evravex.ipfcst.common.core.web.vo.ResponseVO;
import com.evravex.ipfcst.common.data.entity.UploadURL;
import com.evravex.ipfcst.fileupload.service.UploadURLService;

import java.util.List;

import org.springframework.beans.factory.annotation.Autowired;
import org.springframework.transaction.annotation.Transactional;
import org.springframework.web.bind.annotation.DeleteMapping;
import org.springframework.web.bind.annotation.GetMapping;
import org.springframework.web.bind.annotation.PathVariable;
import org.springframework.web.bind.annotation.PostMapping;
import org.springframework.web.bind.annotation.RequestBody;
import org.springframework.web.bind.annotation.RestController;

/**
 * URL上报控制层
 */
@RestController
public class UploadURLController {

    /**
     * Field injection; this class has no constructor.
     */
    @Autowired
    private UploadURLService uploadURLService;

    /**
     * 通道对象维护--URL上报查询URL
     */
    @GetMapping(value = "/uploadURL/{uploadChannelId}")
    @Transactional
    public ResponseVO findByUploadChannelId(@PathVariable Integer uploadChannelId) {
        // Returns the service's list for the given upload channel id, wrapped as success.
        List<UploadURL> byUploadCahnnelId = uploadURLService.findByUploadCahnnelId(uploadChannelId);
        return ResponseVO.success(byUploadCahnnelId);
    }

    /**
     * 保存URL
     */
    @PostMapping(value = "/uploadURL")
    @Transactional
    public ResponseVO save(@RequestBody UploadURL uploadURL) {
        // Replies success without a payload, so the caller gets no saved id back.
        uploadURLService.save(uploadURL);
        return ResponseVO.success();
    }

    @DeleteMapping(value = "/uploadURL/{id}")
    @Transactional
    public ResponseVO delete(@PathVariable Integer id) {
        // The path segment named id is handed to deleteByChannelId.
        uploadURLService.deleteByChannelId(id);
        return ResponseVO.success();
    }


}
