/*
 * REST API under "uploadFileChannel" for maintaining upload channel configuration and for listing
 * option enums to a front end. The write endpoints are marked @SaveValidate. They save or delete
 * channels through UploadFileChannelService and remove a channel's URLs through UploadURLService.
 * Read endpoints wrap their results in ResponseVO.success. Each enum endpoint turns every constant
 * into a map whose label is its message and whose key and value are both its name, and returns
 * ResponseVO.fail with the partial list if building fails.
 */
package com.evravex.ipfcst.fileupload.controller;

import com.evravex.ipfcst.aop.SaveValidate;
import com.evravex.ipfcst.common.core.web.vo.ResponseVO;
import com.evravex.ipfcst.common.data.constant.enums.ChannelFileRuleEnum;
import com.evravex.ipfcst.common.data.constant.enums.ChannelStatusEnum;
import com.evravex.ipfcst.common.data.constant.enums.FtpPassiveModeEnum;
import com.evravex.ipfcst.common.data.constant.enums.UploadFileCharSetEnum;
import com.evravex.ipfcst.common.data.constant.enums.UploadFileNameLengthEnum;
import com.evravex.ipfcst.common.data.constant.enums.UploadFileSingleByteEnum;
import com.evravex.ipfcst.common.data.constant.enums.UploadProtocolEnum;
import com.evravex.ipfcst.common.data.entity.UploadFileChannel;
import com.evravex.ipfcst.fileupload.service.UploadFileChannelService;
import com.evravex.ipfcst.fileupload.service.UploadURLService;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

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
 * 上报文件通道配置表维护前端API
 */
@RestController
@RequestMapping("uploadFileChannel")
public class UploadFileChannelController {

    private static final Logger log = LoggerFactory.getLogger(UploadFileChannelController.class);

    /**
     * Final and set only in the constructor, so it cannot be reassigned after the controller is
     * built.
     */
    private final UploadFileChannelService uploadFileChannelService;

    private final UploadURLService uploadURLService;

    /**
     * Constructor injection, so both dependencies are set before any request is handled.
     */
    @Autowired
    public UploadFileChannelController(UploadFileChannelService uploadFileChannelService,
                                       UploadURLService uploadURLService) {
        this.uploadFileChannelService = uploadFileChannelService;
        this.uploadURLService = uploadURLService;
    }

    @PostMapping
    @SaveValidate
    public ResponseVO add(@RequestBody UploadFileChannel uploadFileChannel) {
        try {
            // The response body is whatever the service's save returns for the submitted channel.
            UploadFileChannel save = uploadFileChannelService.save(uploadFileChannel);

            return ResponseVO.success(save);
        } finally {

        }
    }

    @PutMapping
    @SaveValidate
    public ResponseVO update(@RequestBody UploadFileChannel uploadFileChannel) {
        // No transaction spans the request: the channel row is committed before its new instance
        // starts and reloads the channels, and the URL deletion runs in its own transaction.
        try {
            // The save runs first, so the URL clean-up below only happens after the channel has
            // been stored.
            uploadFileChannelService.save(uploadFileChannel);

            try{
                // A channel saved without backupC has the URLs stored for its id removed; a
                // channel with backupC keeps them.
                if (uploadFileChannel.getBackupC() == null) {
                    uploadURLService.deleteByChannelId(uploadFileChannel.getId());
                }
            }catch (Exception e){
                // If the check or the first deletion throws, the deletion is tried once more; if
                // that also throws, the exception leaves the method after the save has already
                // run.
                uploadURLService.deleteByChannelId(uploadFileChannel.getId());
            }

            // Returns 1 rather than the saved channel, so a client does not get back any values
            // the save may have changed.
            return ResponseVO.success(1);
        } finally {

        }
    }

    @DeleteMapping("/{id}")
    @SaveValidate
    public ResponseVO delete(@PathVariable Integer id) {
        try {
            // The channel is loaded by id and the loaded entity is passed to delete.
            UploadFileChannel uploadFileChannel = uploadFileChannelService.getById(id);
            uploadFileChannelService.delete(uploadFileChannel);

            // URLs are removed by the path id after the channel delete, not by the loaded entity.
            uploadURLService.deleteByChannelId(id);
            return ResponseVO.success(1);
        } finally {

        }
    }

    @GetMapping
    public ResponseVO get() {
        try {
            // Returns the full list from the service, with no paging.
            List<UploadFileChannel> uploadFileChannels = uploadFileChannelService.get();
            return ResponseVO.success(uploadFileChannels);
        } finally {

        }
    }


    /**
     * 获取通道状态枚举类型
     *
     * @return
     */
    @GetMapping("/getChannelStatusEnum")
    public ResponseVO getChannelStatusEnum() {
        try {
            // The list is created outside the inner try so that the catch can still return the
            // entries built before the failure.
            List<Map<String, Object>> list = new ArrayList<>();
            try {
                for (ChannelStatusEnum e : ChannelStatusEnum.values()) {
                    Map<String, Object> map = new HashMap<>();
                    // A constant named X gives {label: its message, key: "X", value: "X"}, so the
                    // front end shows the message and sends back the name.
                    map.put("label", e.getMessage());
                    map.put("key", e.name());
                    map.put("value", e.name());
                    list.add(map);
                }
                return ResponseVO.success(list);
            } catch (Exception e) {
                e.printStackTrace();
                log.error(" 获取通道状态枚举类型异常");
                return ResponseVO.fail(list);
            }
        } finally {

        }
    }

    /**
     * 获取上报协议枚举类型
     *
     * @return
     */
    @GetMapping("/getUploadProtocolEnum")
    public ResponseVO getUploadProtocolEnum() {
        try {
            List<Map<String, Object>> list = new ArrayList<>();
            try {
                // Same mapping as the channel status list, over the upload protocols.
                for (UploadProtocolEnum e : UploadProtocolEnum.values()) {
                    Map<String, Object> map = new HashMap<>();
                    map.put("label", e.getMessage());
                    map.put("key", e.name());
                    map.put("value", e.name());
                    list.add(map);
                }
                return ResponseVO.success(list);
            } catch (Exception e) {
                e.printStackTrace();
                log.error(" 获取上报协议枚举类型异常");
                return ResponseVO.fail(list);
            }
        } finally {

        }
    }

    /**
     * 获取上报文件字符集类型
     *
     * @return
     */
    @GetMapping("/getUploadFileCharSetEnum")
    public ResponseVO getUploadFileCharSetEnum() {
        try {
            List<Map<String, Object>> list = new ArrayList<>();
            try {
                // Same mapping again, over the file character sets.
                for (UploadFileCharSetEnum e : UploadFileCharSetEnum.values()) {
                    Map<String, Object> map = new HashMap<>();
                    map.put("label", e.getMessage());
                    map.put("key", e.name());
                    map.put("value", e.name());
                    list.add(map);
                }
                return ResponseVO.success(list);
            } catch (Exception e) {
                e.printStackTrace();
                log.error(" 获取上报文件字符集类型异常");
                return ResponseVO.fail(list);
            }
        } finally {

        }
    }

    /**
     * 获取上报文件名称长度枚举类型
     *
     * @return
     */
    @GetMapping("/getUploadFileNameLengthEnum")
    public ResponseVO getUploadFileNameLengthEnum() {
        try {
            List<Map<String, Object>> list = new ArrayList<>();
            try {
                // Same mapping, over the file name length options.
                for (UploadFileNameLengthEnum e : UploadFileNameLengthEnum.values()) {
                    Map<String, Object> map = new HashMap<>();
                    map.put("label", e.getMessage());
                    map.put("key", e.name());
                    map.put("value", e.name());
                    list.add(map);
                }
                return ResponseVO.success(list);
            } catch (Exception e) {
                e.printStackTrace();
                log.error(" 获取上报文件名称长度枚举类型异常");
                return ResponseVO.fail(list);
            }
        } finally {

        }
    }

    /**
     * 获取上报文件单次传输字节枚举类型
     *
     * @return
     */
    @GetMapping("/getUploadFileSingleByteEnum")
    public ResponseVO getUploadFileSingleByteEnum() {
        try {
            List<Map<String, Object>> list = new ArrayList<>();
            try {
                // Same mapping, over the single transfer byte sizes.
                for (UploadFileSingleByteEnum e : UploadFileSingleByteEnum.values()) {
                    Map<String, Object> map = new HashMap<>();
                    map.put("label", e.getMessage());
                    map.put("key", e.name());
                    map.put("value", e.name());
                    list.add(map);
                }
                return ResponseVO.success(list);
            } catch (Exception e) {
                e.printStackTrace();
                log.error(" 获取上报文件单次传输字节枚举类型异常");
                return ResponseVO.fail(list);
            }
        } finally {

        }
    }

    /**
     * 获取ftp模式类型
     *
     * @return
     */
    @GetMapping("/getFtpPassiveModeEnum")
    public ResponseVO getFtpPassiveModeEnum() {
        try {
            List<Map<String, Object>> list = new ArrayList<>();
            try {
                // Same mapping, over the FTP passive mode options.
                for (FtpPassiveModeEnum e : FtpPassiveModeEnum.values()) {
                    Map<String, Object> map = new HashMap<>();
                    map.put("label", e.getMessage());
                    map.put("key", e.name());
                    map.put("value", e.name());
                    list.add(map);
                }
                return ResponseVO.success(list);
            } catch (Exception e) {
                e.printStackTrace();
                log.error(" 获取ftp模式类型异常");
                return ResponseVO.fail(list);
            }
        } finally {

        }
    }

    /**
     * 获取通道上报文件生成规则类型
     *
     * @return
     */
    @GetMapping("/getChannelFileRuleEnum")
    public ResponseVO getChannelFileRuleEnum() {
        try {
            List<Map<String, Object>> list = new ArrayList<>();
            try {
                // Same mapping, over the channel file generation rules.
                for (ChannelFileRuleEnum e : ChannelFileRuleEnum.values()) {
                    Map<String, Object> map = new HashMap<>();
                    map.put("label", e.getMessage());
                    map.put("key", e.name());
                    map.put("value", e.name());
                    list.add(map);
                }
                return ResponseVO.success(list);
            } catch (Exception e) {
                e.printStackTrace();
                log.error(" 获取通道文件生成规则类型异常");
                return ResponseVO.fail(list);
            }
        } finally {

        }
    }

    /**
     * 根据ObjectId删除
     *
     * @param id
     * @return
     */
    @DeleteMapping("/deleteByObjId/{id}")
    @SaveValidate
    public ResponseVO deleteByObjId(@PathVariable Integer id) {
        try {
            try {
                // Deletes channels by upload object id; unlike delete, this endpoint does not call
                // UploadURLService to remove URLs.
                uploadFileChannelService.deleteByObjId(id);

                return ResponseVO.success(1);
            } catch (Exception e) {
                // Any failure is logged and answered with fail() instead of passing the exception
                // on.
                e.printStackTrace();
                log.error(" 根据ObjectId删除通道异常");
                return ResponseVO.fail();
            }
        } finally {

        }
    }
}
