/*
 * Builds the substation-side reply to each hex frame that the master station sends, and uploads
 * locally queued files one frame at a time. handlerMessage splits the frame and checks it against
 * the expectation stored for the channel in FileConstant.validateMessage. For fixed frames
 * starting with 10 it picks a reply by function code, either from makeMessage10 or as a file frame
 * from uploadFile68. Any other frame is echoed back with a new cause and checksum. The file maps
 * in FileConstant, uploadCountMap, readyUploadFileMap and fileContentMap, are keyed as
 * objectNo@type@name and shared by all channels. channelCloseConnect clears an object's entries
 * and closes the connection whenever a frame breaks the expected sequence.
 */
package com.evravex.ipfcst.fileupload.IEC102;

import cn.hutool.core.map.MapUtil;
import cn.hutool.core.util.ArrayUtil;
import cn.hutool.core.util.StrUtil;

import com.evravex.ipfcst.common.data.entity.ElectricField;
import com.evravex.ipfcst.common.data.entity.UploadFileChannel;
import com.evravex.ipfcst.common.data.entity.UploadFileLog;
import com.evravex.ipfcst.common.data.entity.UploadObject;
import com.evravex.ipfcst.fileupload.dto.Validate102Dto;
import com.evravex.ipfcst.fileupload.util.ByteUtil;
import com.evravex.ipfcst.fileupload.util.FileConstant;
import com.evravex.ipfcst.fileupload.util.FileMutableInteger;
import com.evravex.ipfcst.fileupload.util.FileUtil;
import com.evravex.ipfcst.fileupload.util.IEC102Uitl;

import io.netty.channel.ChannelHandlerContext;

import java.io.File;
import java.util.HashMap;
import java.util.Iterator;
import java.util.LinkedHashMap;
import java.util.Map;
import java.util.stream.Collectors;

import org.apache.commons.lang.StringUtils;
import org.slf4j.Logger;
import org.springframework.stereotype.Service;
import org.springframework.transaction.annotation.Propagation;
import org.springframework.transaction.annotation.Transactional;

/**
 * 终端控制报文处理（标准版）
 * 注意主站和子站类型
 */
@Service
public class ServerFor102StandardService extends Base102Service {

    /**
     * 控制报文处理
     *
     * @param receiveMessage 接收的报文
     * @return 相应的控制报文
     */
    @Transactional(propagation = Propagation.REQUIRED)
    public synchronized String handlerMessage(String receiveMessage, UploadObject uploadObject, UploadFileChannel uploadFileChannel, ElectricField electricField, Logger log, ChannelHandlerContext ctx) {
        //接收终端的报文
        String[] rmArray = IEC102Uitl.stingToArray(receiveMessage);
        // Stays empty for function codes 3 and C and for any unmatched function code, so those
        // frames get an empty string back and only the log records them.
        String sendMessage = "";
        String sendCtrlChinese = "";
        String receiveCtrlChinese = "";

        //判断调度下发的报文和实际子站接收的报文是否一致，不一致强制通道重启
        if (FileConstant.validateMessage.get(uploadFileChannel.getId() + "") != null) {
            // The stored object names the first byte and the cause or function code that the next
            // incoming frame must carry; each reply sets it again or removes it.
            Validate102Dto validate102Dto = FileConstant.validateMessage.get(uploadFileChannel.getId() + "");
            if (!validate102Dto.getMessageFirst().equals(rmArray[0])) {
                log.info(ctx.channel().remoteAddress() + " - " + "调度应该传" + validate102Dto.getMessageFirst() + "帧并且原因是" + validate102Dto.getMessageReason() + "，实际传" + IEC102Uitl.delimiterStringBySpace(receiveMessage) + ",断开通道重启");
                // When the first byte differs from the expected one, a 10 frame always closes the
                // channel. A 68 frame is let through only if its cause at index 9 is 0A, the
                // end-of-transfer cause.
                if ("10".equals(rmArray[0])) {
                    //断开连接
                    channelCloseConnect(ctx,uploadObject,uploadFileChannel);
                    return "";
                } else if ("68".equals(rmArray[0])) {
                    //判断68原因是否正确，此处是文件上传结束传了原因0A以外的其他原因，直接断开
                    if (!"0A".equals(rmArray[9])) {
                        channelCloseConnect(ctx,uploadObject,uploadFileChannel);
                        return "";
                    }
                }
            }
        }

        // rmArray[1] is the control field, and its second hex digit is the function code; for
        // example, control 49 gives fc "9" and 4B gives "B".
        if ("10".equals(rmArray[0])) {
            //获取功能码
            String fc = rmArray[1].substring(1);

            //判断调度下发的报文和实际子站接收的报文功能码是否一致，不一致强制通道重启
            if (FileConstant.validateMessage.get(uploadFileChannel.getId() + "") != null) {
                Validate102Dto validate102Dto = FileConstant.validateMessage.get(uploadFileChannel.getId() + "");
                // An empty expected reason, stored after every 68 reply, accepts any function
                // code; otherwise the function code must match exactly.
                if (!"".equals(validate102Dto.getMessageReason()) && !fc.equals(validate102Dto.getMessageReason())) {
                    log.info(ctx.channel().remoteAddress() + " - " + "调度应该传10原因是" + validate102Dto.getMessageReason() + "，实际传" + IEC102Uitl.delimiterStringBySpace(receiveMessage) + ",断开通道重启");
                    //断开连接
                    channelCloseConnect(ctx,uploadObject,uploadFileChannel);
                    return "";
                }
            }

            if ("0".equals(fc)) {
                //收到复位通信的确认
                receiveCtrlChinese = "复位通信";
                // A reset request is acknowledged with a fixed frame whose control field is 00.
                sendMessage = makeMessage10("00");
                sendCtrlChinese = "确认复位";
            } else if ("3".equals(fc)) {
                //收到传送数据的确认
                receiveCtrlChinese = "传送数据";
            } else if ("9".equals(fc)) {
                //收到召唤链路的确认
                receiveCtrlChinese = "召唤链路";
                // A link status request is answered with control 0B.
                sendMessage = makeMessage10("0B");
                sendCtrlChinese = "回应链路请求帧";
            } else if ("A".equals(fc)) {
                receiveCtrlChinese = "召唤一级数据";

                //收到召唤一级数据，在本地查找是否有此场站的数据
                Map<String, FileMutableInteger> filterMap = FileConstant.uploadCountMap.entrySet()
                        .stream()
                        .filter(entry -> Integer.parseInt(uploadObject.getObjectNo()) == Integer.parseInt(entry.getKey().substring(0, entry.getKey().indexOf("@"))))
                        .collect(Collectors.toMap(Map.Entry::getKey, Map.Entry::getValue, (oldValue, newValue) -> oldValue, LinkedHashMap::new));

                Map.Entry<String, FileMutableInteger> entry = null;
                Map.Entry<String, UploadFileLog> uploadFileLogEntry = null;

                //优先取正在上传的文件，否则取待上报文件
                String fileNameKey = "";
                // A file that already has a counter is in mid-upload and takes priority, and only
                // the first such entry is used.
                if (MapUtil.isNotEmpty(filterMap)) {
                    Iterator<Map.Entry<String, FileMutableInteger>> iterator = filterMap.entrySet().iterator();
                    entry = iterator.hasNext() ? iterator.next() : null;
                    if (entry != null) {
                        fileNameKey = entry.getKey();
                        log.info(ctx.channel().remoteAddress() + " - " + "上传文件===>" + entry.getKey());
                    }
                } else {
                    // With nothing in progress, the first queued file of this object is taken.
                    // Registering it in uploadCountMap with count 0 sends the next class-1 call
                    // through the branch above, so its later chunks continue in order.
                    Map<String, UploadFileLog> readyUploadFileMap = super.filterFileByObjectNo(uploadObject.getObjectNo(), FileConstant.readyUploadFileMap, log);
                    Iterator<Map.Entry<String, UploadFileLog>> iterator = readyUploadFileMap.entrySet().iterator();
                    uploadFileLogEntry = iterator.hasNext() ? iterator.next() : null;
                    if (uploadFileLogEntry != null) {
                        FileMutableInteger fileMutableInteger = new FileMutableInteger(0);
                        FileConstant.uploadCountMap.put(uploadFileLogEntry.getKey(), fileMutableInteger);
                        log.info(ctx.channel().remoteAddress() + " - " + "找到文件===>" + uploadFileLogEntry.getKey());
                        fileNameKey = uploadFileLogEntry.getKey();
                    }
                }

                //查找是否有待上报文件
                if ("".equals(fileNameKey)) {
                    // With no file to send, the reply is control 09 and the expectation is
                    // dropped, so the next frame is not checked.
                    sendCtrlChinese = "没有找到上报文件";
                    //返回没有数据可供召唤
                    sendMessage = makeMessage10("09");
                    //删除调度下发标志
                    FileConstant.validateMessage.remove(uploadFileChannel.getId() + "");
                } else {
                    //向主站传输一级数据
                    sendMessage = uploadFile68(fileNameKey, electricField, uploadObject, uploadFileChannel, log);
                    sendCtrlChinese = "通道：" + uploadFileChannel.getChannelName() + "上报：" + fileNameKey;
                }
            } else if ("B".equals(fc)) {
                //收到召唤二级数据
                receiveCtrlChinese = "召唤二级数据";
                //查看是否有待上报的文件
                Map<String, UploadFileLog> readyUploadFileMap = super.filterFileByObjectNo(uploadObject.getObjectNo(), FileConstant.readyUploadFileMap, log);
                // A class-2 poll with queued files is answered with 29 and stores an expectation
                // of a 10 frame with function code A. Without queued files it replies 09 and
                // expects another 10 frame with function code B, so any other function code next
                // closes the channel.
                if (MapUtil.isNotEmpty(readyUploadFileMap)) {
                    //有可上传的文件
                    sendMessage = makeMessage10("29");
                    sendCtrlChinese = "希望向主站传输一级数据";
                    Validate102Dto dto = new Validate102Dto();
                    dto.setMessageFirst("10");
                    dto.setMessageReason("A");
                    //放入下发标志，等待主站召唤一级数据
                    FileConstant.validateMessage.put(uploadFileChannel.getId() + "", dto);
                } else {
                    sendMessage = makeMessage10("09");
                    sendCtrlChinese = "没有文件需要上报";
                    //放入下发标志
                    Validate102Dto dto = new Validate102Dto();
                    dto.setMessageFirst("10");
                    dto.setMessageReason(fc);
                    FileConstant.validateMessage.put(uploadFileChannel.getId() + "", dto);
                }
            } else if ("C".equals(fc)) {
                // A data notice is only logged; no reply frame is built.
                receiveCtrlChinese = "下发数据通知";
            }
            log.info(ctx.channel().remoteAddress() + " - " + "接收报文：[" + receiveCtrlChinese + "]" + IEC102Uitl.delimiterStringBySpace(receiveMessage));
        } else {
            //根据原因确定报文
            String cot = rmArray[9];
            String[] send68Array = ArrayUtil.clone(rmArray);
            //E34省份的回复报文控制域置为00
            if ("E34".equals(electricField.getProvinceEnum().toString())) {
                // Element 4 is the control field of the echoed frame.
                send68Array[4] = "00";
            }

            if ("0A".equals(cot)) {
                //所有文件传输结束
                receiveCtrlChinese = "文件接收结束";
                // The end of transfer is confirmed by changing the cause from 0A to 0B. Characters
                // 8 to 33 of the joined frame are elements 4 to 16 when each element holds two
                // characters, and the checksum goes into element 17.
                send68Array[9] = "0B";
                //先合帧再计算crc放字段
                String tempStr = StringUtils.join(send68Array, "");
                String crc = IEC102Uitl.makeChecksum(tempStr.substring(8, 34));
                send68Array[17] = crc;
                sendCtrlChinese = "确认文件传输结束";
                log.info(ctx.channel().remoteAddress() + " - " + "接收报文：[" + receiveCtrlChinese + "]" + IEC102Uitl.delimiterStringBySpace(receiveMessage));
                //如果是回复0A原因的报文，不需要继续执行后面的步骤，直接响应即可
                //统计上传文件次数，当上传次数等于实际数量后删除通道内的重要数据
                super.totalFileUploadNums(uploadObject, uploadFileChannel, "", log);
                sendMessage = ArrayUtil.join(send68Array, "");
            } else {
                if ("0D".equals(cot)) {
                    receiveCtrlChinese = "文件重复传输";
                    //确认文件重复传输
                    send68Array[9] = "0E";
                    String tempStr = StringUtils.join(send68Array, "");
                    // Frames with these causes are shorter: the checksum covers characters 8 to
                    // 25, elements 4 to 12, and is written to element 13.
                    String crc = IEC102Uitl.makeChecksum(tempStr.substring(8, 26));
                    send68Array[13] = crc;
                    sendCtrlChinese = "确认文件重复传输";
                } else if ("0F".equals(cot)) {
                    receiveCtrlChinese = "文件长度超出规定最大长度";
                    //确认传输文件过长
                    send68Array[9] = "10";
                    String tempStr = StringUtils.join(send68Array, "");
                    String crc = IEC102Uitl.makeChecksum(tempStr.substring(8, 26));
                    send68Array[13] = crc;
                    sendCtrlChinese = "确认传输文件过长";
                } else if ("11".equals(cot)) {
                    receiveCtrlChinese = "文件名格式不符合要求";
                    //确认文件名格式不符合要求
                    send68Array[9] = "12";
                    String tempStr = StringUtils.join(send68Array, "");
                    String crc = IEC102Uitl.makeChecksum(tempStr.substring(8, 26));
                    send68Array[13] = crc;
                    sendCtrlChinese = "确认文件名格式不符合要求";
                } else if ("13".equals(cot)) {
                    receiveCtrlChinese = "传输单帧报文长度过长";
                    //确认单帧报文长度过长
                    send68Array[9] = "14";
                    String tempStr = StringUtils.join(send68Array, "");
                    String crc = IEC102Uitl.makeChecksum(tempStr.substring(8, 26));
                    send68Array[13] = crc;
                    sendCtrlChinese = "确认单帧报文长度过长";
                } else {
                    // An unknown cause is echoed with its original cause and checksum; only
                    // element 4 may differ, for E34.
                    receiveCtrlChinese = "接收的内容程序没做判断";
                    sendCtrlChinese = "不是正常的报文回复内容";
                }
                log.info(ctx.channel().remoteAddress() + " - " + "接收报文：[" + receiveCtrlChinese + "]" + IEC102Uitl.delimiterStringBySpace(receiveMessage));
                //统计上传文件次数，当上传次数等于实际数量后删除通道内的重要数据
                super.totalFileUploadNums(uploadObject, uploadFileChannel, sendCtrlChinese, log);
                sendMessage = ArrayUtil.join(send68Array, "");
            }

            //放入下发标志，下一帧应为10帧
            Validate102Dto dto = new Validate102Dto();
            // After any 68 reply the next frame must be a fixed 10 frame, and its function code is
            // not checked.
            dto.setMessageFirst("10");
            dto.setMessageReason("");
            FileConstant.validateMessage.put(uploadFileChannel.getId() + "", dto);
        }

        // The log carries the sent frame with its hex split by spaces, as it does for the received
        // frame.
        log.info(ctx.channel().remoteAddress() + " - " + "发送报文：[" + sendCtrlChinese + "]" + IEC102Uitl.delimiterStringBySpace(sendMessage));
        return sendMessage;
    }


//------  私有方法区   ----------------------------------------------------------------------------------------------------

    /**
     * 构造固定的String10报文
     *
     * @param ctrl 根据不同的情况构造不同的ctrl
     * @return string10报文
     */
    private synchronized String makeMessage10(String ctrl) {
        // Fixed frame layout: start 10, control, two FF address bytes, checksum, end 16. The
        // "ctrl" and "crc" placeholders are replaced below.
        String[] returnMessage = {"10", "ctrl", "FF", "FF", "crc", "16"};
        // The checksum covers the control field plus both address bytes, so control 0B is summed
        // over "0BFFFF".
        String crc = IEC102Uitl.makeChecksum(ctrl + returnMessage[2] + returnMessage[3]);
        returnMessage[1] = ctrl;//控制域
        returnMessage[4] = crc;//校验域
        String sendMessage = ArrayUtil.join(returnMessage, "");
        // Upper-casing makes the reply uniform even if the control or checksum is given in lower
        // case.
        return sendMessage.toUpperCase();
    }

    /**
     * 构造上送文件的68报文
     *
     * @param fileNameKey       上传文件名
     * @param electricField     场站信息
     * @param uploadObject      上报对象
     * @param uploadFileChannel 通道信息
     * @param log               日志
     * @return string68报文
     */
    private synchronized String uploadFile68(String fileNameKey, ElectricField electricField, UploadObject uploadObject, UploadFileChannel uploadFileChannel, Logger log) {
        // Template slots filled below: 1 and 2 hold the length, 4 the control, 7 the type code, 9
        // the cause, 13 the file name, 14 the content chunk and 15 the checksum.
        String[] returnMessage = {"68", "mlLow", "mlHeight", "68", "ctrl", "FF", "FF", "typeCode", "01", "reason", "FF", "FF", "00", "fileNameByte", "fileContentByte", "crc", "16"};
        //解析上传文件键获取文件名，键的格式：对象编号@文件类型@文件名
        String[] tempKey = new String[3];
        String tempFileName = fileNameKey;
        tempKey[0] = tempFileName.substring(0, tempFileName.indexOf("@", 0));
        tempFileName = tempFileName.substring(tempFileName.indexOf("@", 0) + 1);
        tempKey[1] = tempFileName.substring(0, tempFileName.indexOf("@", 0));
        tempKey[2] = tempFileName.substring(tempFileName.indexOf("@", 0) + 1);
        //文件名
        String fileName = tempKey[2];
        //按字符集编码后的文件名
        byte[] tempFileNameBytes = null;

        String charsetName = "";
        // GBK applies only to province E42 with types E9, E74 or E92; otherwise the object's
        // configured charset is used. The same charset is used to read the file content in the
        // non-Excel path below.
        if ("E42".equals(electricField.getProvinceEnum().toString()) && ("E9".equals(tempKey[1]) || "E74".equals(tempKey[1]) || "E92".equals(tempKey[1]))) {
            charsetName = "GBK";
        } else {
            charsetName = uploadObject.getUploadFileCharSetEnum().getMessage();
        }
        try {
            tempFileNameBytes = fileName.getBytes(charsetName);
        } catch (Exception e) {
            // If encoding fails, the error is logged and tempFileNameBytes stays null.
            log.error("转换文件名编码失败", e);
        }
        //文件名字段的字节长度
        String fileNameLength = uploadFileChannel.getUploadFileNameLengthEnum().getMessage();
        String fileNameByte = ByteUtil.Byte2String(tempFileNameBytes);
        // The name hex is stripped of spaces and padded on the right with '0' to the configured
        // field length times two characters, so a 64-byte field takes 128 hex characters.
        fileNameByte = StrUtil.padAfter(fileNameByte.replace(" ", ""), Integer.parseInt(fileNameLength) * 2, '0');

        //读文件,将文件转换成字符串
        String filePath = FileUtil.getFileUploadPath() + File.separator + "process" + File.separator + tempKey[0] + File.separator + tempKey[1] + File.separator + tempKey[2];

        //file内容
        String fileContentByte = FileConstant.fileContentMap.get(fileNameKey);
        // A non-blank cache entry is the unsent rest of a previous call. Otherwise the whole file
        // is read as hex, through the Excel reader for province E13 with types E206 and E207.
        if (StrUtil.hasBlank(fileContentByte)) {
            if ("E13".equals(electricField.getProvinceEnum().toString()) && ("E206".equals(tempKey[1]) || "E207".equals(tempKey[1]))) {
                fileContentByte = super.createFileMessageHexByExcel(filePath, log);
            } else {
                fileContentByte = super.createFileMessageHex(filePath, charsetName, log);
            }
        }
        String ctrl = "28";
        String reason = "08";

        //判断文件内容是否超过单帧最大长度
        String singleByte = uploadFileChannel.getUploadFileSingleByteEnum().getMessage();
        // The limit is the single-frame byte count times two hex characters. With 512 bytes and
        // 2400 hex characters remaining, the first frame sends 1024 characters and caches 1376,
        // and the second sends 1024 and caches 352. The third then fits and becomes the last
        // frame.
        if (fileContentByte.length() <= (Integer.parseInt(singleByte) * 2)) {
            //标识文件最后一帧
            ctrl = "08";
            //标识这是上送文件的最后一帧数据
            reason = "07";
            // After the last frame, the master must answer with a 68 frame of cause 0A.
            Validate102Dto dto = new Validate102Dto();
            dto.setMessageFirst("68");
            dto.setMessageReason("0A");
            FileConstant.validateMessage.put(uploadFileChannel.getId() + "", dto);
        } else {
            //将超过部分记录在内存中
            FileConstant.fileContentMap.put(fileNameKey, fileContentByte.substring(Integer.parseInt(singleByte) * 2));
            fileContentByte = fileContentByte.substring(0, Integer.parseInt(singleByte) * 2);
            // While chunks remain, the expectation is removed, so the master's next frame is not
            // checked.
            FileConstant.validateMessage.remove(uploadFileChannel.getId() + "");
        }

        Map<String, Integer> codeMap = super.getFileCode();

        //E37省份只使用E131~E140的文件类型编码
        String typeCode = "";
        // For E37 a type code is found only when the type is one of E131 to E140.
        if ("E37".equals(electricField.getProvinceEnum().toString())) {
            Map<String, Integer> tempMap = new HashMap<>();
            for (Map.Entry<String, Integer> entry : codeMap.entrySet()) {
                if (entry.getKey().equals("E131") || entry.getKey().equals("E132") || entry.getKey().equals("E133") || entry.getKey().equals("E134") || entry.getKey().equals("E135") ||
                        entry.getKey().equals("E136") || entry.getKey().equals("E137") || entry.getKey().equals("E138") || entry.getKey().equals("E139") || entry.getKey().equals("E140")) {
                    tempMap.put(entry.getKey(), entry.getValue());
                }
            }
            typeCode = ByteUtil.decToHex(tempMap.get(tempKey[1]));
        } else {
            // Codes are written as one byte of two hex digits, e.g. 1 gives "01" and 140 "8C".
            typeCode = ByteUtil.decToHex(codeMap.get(tempKey[1]));
        }

        //信息体标识文件标识U8,也叫数据类型
        returnMessage[4] = ctrl;
        returnMessage[7] = typeCode;
        returnMessage[9] = reason;
        returnMessage[13] = fileNameByte;
        returnMessage[14] = fileContentByte;

        StringBuffer tempSB = new StringBuffer("");
        // The checksum and the length both cover elements 4 to 14: control, addresses, type, 01,
        // cause, FF FF 00, name and content.
        for (int i = 4; i <= 14; i++) {
            tempSB.append(returnMessage[i]);
        }
        String crc = IEC102Uitl.makeChecksum(tempSB.toString());
        returnMessage[15] = crc;
        // The length is in bytes, as half the hex length. Padding goes after, so 200 bytes gives
        // C8 then 00, with the low byte first.
        String ml = StrUtil.padAfter(ByteUtil.decToHex(tempSB.length() / 2), 4, '0');
        String mlLow = ml.substring(0, 2);
        String mlHeight = ml.substring(2);
        returnMessage[1] = mlLow;
        returnMessage[2] = mlHeight;
        String sendMessage = ArrayUtil.join(returnMessage, "");
        return sendMessage.toUpperCase();
    }

    /**
     * 断开连接，并清除该上报对象的缓存数据和通道的下发标志
     *
     * @param ctx               通道上下文
     * @param uploadObject      上报对象
     * @param uploadFileChannel 通道信息
     */
    public void channelCloseConnect(ChannelHandlerContext ctx,UploadObject uploadObject, UploadFileChannel uploadFileChannel){

        // Drops every in-progress counter of this object, so a later class-1 call cannot resume
        // the interrupted file.
        Iterator<Map.Entry<String, FileMutableInteger>> countMap = FileConstant.uploadCountMap.entrySet().iterator();
        while (countMap.hasNext()) {
            Map.Entry<String, FileMutableInteger> entry = countMap.next();
            String key = entry.getKey();
            // The match uses startsWith, so only keys of this object number are removed.
            if (key.startsWith(uploadObject.getObjectNo() + "@")) {
                countMap.remove();
            }
        }

        // Drops cached unsent content for the same object so that a restarted upload reads the
        // file again. The readyUploadFileMap entries are not touched here.
        Iterator<Map.Entry<String, String>> contentMap = FileConstant.fileContentMap.entrySet().iterator();
        while (contentMap.hasNext()) {
            Map.Entry<String, String> entry = contentMap.next();
            String key = entry.getKey();
            if (key.startsWith(uploadObject.getObjectNo() + "@")) {
                contentMap.remove();
            }
        }
        FileConstant.validateMessage.remove(uploadFileChannel.getId() + "");

        // The expectation is already cleared, so the next connection on this channel starts
        // unchecked.
        ctx.close();
    }



}
