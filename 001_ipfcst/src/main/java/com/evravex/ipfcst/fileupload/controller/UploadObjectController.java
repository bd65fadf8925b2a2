/*
 * Maintenance endpoints for upload objects. Create, update, list and delete go through
 * UploadObjectService, and delete first removes the object's channels through
 * UploadFileChannelService. Lookup endpoints turn FileTypeEnum and the service's upload file type
 * map into label/key/value entries. One endpoint keeps the objects whose protocol is E4 or E5 and
 * returns the channels that belong to them. A single object is read straight from
 * UploadObjectRepository.
 */
package com.evravex.ipfcst.fileupload.controller;

import com.evravex.ipfcst.aop.SaveValidate;
import com.evravex.ipfcst.common.core.exception.BusinessException;
import com.evravex.ipfcst.common.core.web.vo.ResponseVO;
import com.evravex.ipfcst.common.data.constant.enums.FileTypeEnum;
import com.evravex.ipfcst.common.data.entity.UploadFileChannel;
import com.evravex.ipfcst.common.data.entity.UploadObject;
import com.evravex.ipfcst.common.data.repository.UploadObjectRepository;
import com.evravex.ipfcst.fileupload.service.UploadFileChannelService;
import com.evravex.ipfcst.fileupload.service.UploadObjectService;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.stream.Collectors;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;
import org.springframework.beans.factory.annotation.Autowired;
import org.springframework.web.bind.annotation.DeleteMapping;
import org.springframework.web.bind.annotation.GetMapping;
import org.springframework.web.bind.annotation.PathVariable;
import org.springframework.web.bind.annotation.PostMapping;
import org.springframework.web.bind.annotation.PutMapping;
import org.springframework.web.bind.annotation.RequestBody;
import org.springframework.web.bind.annotation.RequestMapping;
import org.springframework.web.bind.annotation.RestController;

/**
 * 上报对象
 */
@RestController
@RequestMapping("uploadObject")
public class UploadObjectController {

    private static final Logger log = LoggerFactory.getLogger(UploadObjectController.class);
    @Autowired
    private final UploadObjectService uploadObjectService;
    private final UploadFileChannelService uploadFileChannelService;

    /**
     * Field-injected repository, read only by getFileTypeByupId.
     */
    @Autowired
    UploadObjectRepository uploadObjectRepository;

    /**
     * Both services arrive through this constructor.
     */
    public UploadObjectController(UploadObjectService uploadObjectService, UploadFileChannelService uploadFileChannelService) {
        this.uploadObjectService = uploadObjectService;
        this.uploadFileChannelService = uploadFileChannelService;

    }

    @GetMapping
    public ResponseVO get() {
        List<UploadObject> list = new ArrayList<>();
        // The empty list made above is replaced by the service's result.
        list = uploadObjectService.get();
        return ResponseVO.success(list);
    }

    @PostMapping
    @SaveValidate
    public ResponseVO add(@RequestBody UploadObject uploadObject) {
        // Add and update both call the same save; only the HTTP method and the error log text tell
        // them apart.
        try {
            uploadObjectService.save(uploadObject);
        } catch (Exception be) {
            log.error("保存通道对象出错" + be);
            // A failure answers ResponseVO.fail, code 0 with message 失败.
            return ResponseVO.fail();
        }
        return ResponseVO.success(1);
    }

    @PutMapping
    @SaveValidate
    public ResponseVO update(@RequestBody UploadObject uploadObject) {
        try {
            // Any exception from save is logged and turned into a failure response instead of
            // propagating.
            uploadObjectService.save(uploadObject);
        } catch (Exception be) {
            log.error("修改通道对象出错" + be);
            return ResponseVO.fail();
        }
        return ResponseVO.success(1);
    }

    @DeleteMapping("/{id}")
    @SaveValidate
    public ResponseVO delete(@PathVariable Integer id) {
        try {
            // The object's channels are removed before the object itself; if either step throws,
            // the error is logged and a failure (code 0, 失败) returned.
            uploadFileChannelService.deleteByObjId(id);
            uploadObjectService.delete(id);
        } catch (Exception be) {
            log.error("保存通道对象出错" + be);
            return ResponseVO.fail();
        }
        return ResponseVO.success(1);

    }

    //获取所有文件类型
    @GetMapping(value = "getFileType")
    public ResponseVO getFileType() {
        // Each entry puts the constant's message under "label" and its name under both "key" and
        // "value"; for a constant X with message m, the entry is {label: m, key: X, value: X}.
        List<Map> fileType = new ArrayList<>();
        try {
            for (FileTypeEnum e : FileTypeEnum.values()) {
                Map map = new HashMap<>();
                map.put("label", e.getMessage());
                map.put("key", e.name());
                map.put("value", e.name());
                fileType.add(map);
            }
            return ResponseVO.success(fileType);
        } catch (Exception e) {
            e.printStackTrace();
            log.error(" 获取通道文件上报类型异常");
            // Returns the entries built before the exception, inside a failure response.
            return ResponseVO.fail(fileType);
        }

    }

    @GetMapping(value = "getByuploadObjectId/{uploadObjectId}")
    public ResponseVO getFileTypeByupId(@PathVariable("uploadObjectId") Integer uploadObjectId) {
        List<UploadObject> fileUploadObject = new ArrayList<>();

        // Optional.get throws NoSuchElementException when no object has that id; a found object is
        // wrapped in a one-element list.
        UploadObject up = uploadObjectRepository.findById(uploadObjectId).get();
        fileUploadObject.add(up);
        return ResponseVO.success(fileUploadObject);
    }

    //获取所有文件上报类型
    @GetMapping(value = "getFileTypeByProvince")
    public ResponseVO getFileTypeByProvince() {
        List<Map<String, String>> fileType = new ArrayList<>();
        // The map's keys go into "key" and "value" and its values into "label", in the map's
        // keySet order.
        Map<String, String> uploadFileType = uploadObjectService.getUploadFileType();
        for (String key : uploadFileType.keySet()) {
            Map<String, String> map = new HashMap<>();
            String value = uploadFileType.get(key);
            map.put("label", value);
            map.put("key", key);
            map.put("value", key);
            fileType.add(map);

        }
        return ResponseVO.success(fileType);

    }

    @GetMapping("getFtpSftpChannel")
    public ResponseVO getAllFtpSftp() {
        List<UploadObject> uploadObjectList = new ArrayList<>();
        uploadObjectList = uploadObjectService.get();
        List<UploadFileChannel> uploadFileChannelList = new ArrayList<>();
        // Keeps only objects whose protocol's toString is exactly "E4" or "E5".
        uploadObjectList = uploadObjectList.stream().filter(s -> s.getUploadProtocolEnum().toString().equals("E4") || s.getUploadProtocolEnum().toString().equals("E5")).collect(Collectors.toList());
        // Channels are fetched only when at least one object matched. The nested loops then gather
        // each channel whose uploadObjectId equals a kept object's id, grouped in object order.
        // For example, objects [3, 5] and channels owned by [5, 3, 5] yield the channel of 3, then
        // both channels of 5.
        if (uploadObjectList.size() > 0) {
            List<UploadFileChannel> uploadFileChannels = uploadFileChannelService.get();
            for (int i = 0; i < uploadObjectList.size(); i++) {
                for (int j = 0; j < uploadFileChannels.size(); j++) {
                    if (uploadObjectList.get(i).getId().equals(uploadFileChannels.get(j).getUploadObjectId())) {
                        uploadFileChannelList.add(uploadFileChannels.get(j));
                    }
                }
            }
        }

        return ResponseVO.success(uploadFileChannelList);
    }

    @GetMapping("/checkE402")
    public ResponseVO checkE402() throws BusinessException {
        // A BusinessException thrown by the service propagates out of the handler instead of being
        // wrapped in a response.
        return ResponseVO.success(uploadObjectService.checkE402());
    }
}
