/*
 * Answers the master's 102 frames, given as hex strings, to upload a substation's files:
 * handlerMessage reads one frame and returns the reply, or an empty string when the frame is not
 * the expected one. A class 2 call gets 29 when a file is ready. The next class 1 call gets a 198
 * frame with name, type, length and MD5. After a 68 frame with cause 07 and an acknowledgement,
 * class 1 calls get 199 content chunks until the last one, which the master closes with cause 0A.
 * Progress sits in static FileConstant maps that all channels share, and channelCloseConnect
 * clears an object's entries.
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
import java.io.FileInputStream;
import java.io.FileNotFoundException;
import java.io.IOException;
import java.io.InputStreamReader;
import java.util.HashMap;
import java.util.Iterator;
import java.util.LinkedHashMap;
import java.util.Map;
import java.util.stream.Collectors;

import org.slf4j.Logger;
import org.springframework.stereotype.Service;
import org.springframework.transaction.annotation.Propagation;
import org.springframework.transaction.annotation.Transactional;

/**
 * 102规约文件上传核心业务逻辑代码
 */
@Service
public class ServerFor102NMService extends Base102Service {

    @Transactional(propagation = Propagation.REQUIRED)
    public String handlerMessage(String receiveMessage, UploadObject uploadObject, UploadFileChannel uploadFileChannel,
                          ElectricField electricField, Logger log, ChannelHandlerContext ctx){
        // Used below as one hex byte per element: [0] is the start byte (10 or 68), [1] the
        // control byte and, for 68 frames, [9] the cause of transmission.
        String[] rmArray = IEC102Uitl.stingToArray(receiveMessage);
        String sendMessage = "";
        String sendCtrlChinese = "";
        String receiveCtrlChinese = "";

        // 前置验证，验证是上一次请求接收到下一条可以发送的
        if(FileConstant.validateMessage.get(uploadFileChannel.getId() + "") != null){
            Validate102Dto validate102Dto = FileConstant.validateMessage.get(uploadFileChannel.getId() + "");
            if(!validate102Dto.getMessageFirst().equals(rmArray[0])){
                log.info(ctx.channel().remoteAddress() + " - " + "调度应该传" + validate102Dto.getMessageFirst()
                        + "帧并且原因是" + validate102Dto.getMessageReason()
                        + "，实际传" + IEC102Uitl.delimiterStringBySpace(receiveMessage) + ",断开通道重启");
                log.info("接收到不正确帧，继续等待正确");
                return "";
            }
        }
        // 0x10 固定帧长报文
        if("10".equals(rmArray[0])){
            // 链路功能码
            String fc = rmArray[1].substring(1);
            // 前置验证，验证原因值
            if(FileConstant.validateMessage.get(uploadFileChannel.getId() + "") != null){
                Validate102Dto validate102Dto = FileConstant.validateMessage.get(uploadFileChannel.getId() + "");
                if(!fc.equals(validate102Dto.getMessageReason())){
                    log.info(ctx.channel().remoteAddress() + " - " + "调度应该传10原因是" + validate102Dto.getMessageReason()
                            + "，实际传" + IEC102Uitl.delimiterStringBySpace(receiveMessage) + ",断开通道重启");
                    log.info("10帧接收到不正确帧，继续等待正确");
                    return "";
                }
            }
            // 复位通信
            if("0".equals(fc)){
                receiveCtrlChinese = "复位通信";
                sendMessage = makeMessage10("00");
                sendCtrlChinese = "确认复位";
            }else if("9".equals(fc)){
                // 请求应答报文
                receiveCtrlChinese = "召唤链路";
                sendMessage = makeMessage10("0B");
                sendCtrlChinese = "回应链路请求帧";
            }else if("A".equals(fc)){
                receiveCtrlChinese = "召唤一级数据";
                // 在uploadcount中找到该子站的传输信息
                Map<String, FileMutableInteger> filterMap = FileConstant.uploadCountMap.entrySet().stream().
                        filter(r -> uploadObject.getObjectNo().equals(r.getKey().substring(0, r.getKey().indexOf("@")))).
                        collect(Collectors.toMap(Map.Entry::getKey, Map.Entry::getValue, (oldValue, newValue) -> oldValue, LinkedHashMap::new));
                // 文件名key
                String fileNameKey = "";
                // 68帧标志
                String typeSign = "";
                if(MapUtil.isNotEmpty(filterMap)){
                    // 已经传过文件，进行内容上传处理
                    sendCtrlChinese = "子站向主站传输文件内容";
                    // Only the first matching entry is used, and the reply is the next 199 chunk
                    // of that file.
                    for(Map.Entry<String, FileMutableInteger> entry : filterMap.entrySet()){
                        fileNameKey = entry.getKey();
                        log.info(ctx.channel().remoteAddress() + " - " + "上传文件===>" + entry.getKey());
                        typeSign = "199";
                        break;
                    }
                }else{
                    sendCtrlChinese = "子站向主站传输基本文件信息";
                    // 校验子站文件目录是否有最新的文件
                    Map<String, UploadFileLog> readyUploadFileMap = super.filterFileByObjectNo(uploadObject.getObjectNo() ,FileConstant.readyUploadFileMap, log);
                    for(Map.Entry<String, UploadFileLog> entry : readyUploadFileMap.entrySet()){
                        // 存放该台子站的上传记录
                        FileMutableInteger fileMutableInteger = new FileMutableInteger(0);
                        FileConstant.uploadCountMap.put(entry.getKey(), fileMutableInteger);
                        log.info(ctx.channel().remoteAddress() + " - " + "找到文件===>" + entry.getKey());
                        fileNameKey = entry.getKey();
                        typeSign = "198";
                        break;
                    }
                    // Expects the master's 68 reply next, normally with cause 07 (accepted) or 0D
                    // (duplicate).
                    Validate102Dto dto = new Validate102Dto();
                    dto.setMessageFirst("68");
                    // This expectation is cleared below when no ready file was found.
                    dto.setMessageReason("07,0D");
                    FileConstant.validateMessage.put(uploadFileChannel.getId() + "", dto);
                }
                // 取不到文件时回复否定确认
                if("".equals(fileNameKey)){
                    sendCtrlChinese = "不正常的回复";
                    sendMessage = "1000FFFFFE16";
                    FileConstant.validateMessage.remove(uploadFileChannel.getId() + "");
                    log.info(ctx.channel().remoteAddress() + " - " + "主站不正常的调用,导致取不到文件无法上报");
                }else{
                    // fileNameKey不为空，正常上报主站
                    sendMessage = uploadFile68(typeSign, fileNameKey, electricField, uploadObject, uploadFileChannel, log);
                }
            }else if("B".equals(fc)){
                // 若ACD为0，直接回复09，子站没有一级数据需要上报，并等待下一次主站调用
                // 若ACD为1，直接回复29，子站要把一级数据传给主站
                receiveCtrlChinese = "召唤二级数据";
                // 子站检查自己目前有无一级数据需要上传
                Map<String, UploadFileLog> readyUploadFileMap = super.filterFileByObjectNo(uploadObject.getObjectNo() ,FileConstant.readyUploadFileMap, log);
                // A pending file yields 29 and an expected class 1 call (10, A). No file yields 09
                // and another class 2 call is expected (10, B).
                if(MapUtil.isNotEmpty(readyUploadFileMap)){
                    // 有文件需要上报
                    sendMessage = makeMessage10("29");
                    sendCtrlChinese = "希望向主站传输一级数据";
                    Validate102Dto dto = new Validate102Dto();
                    dto.setMessageFirst("10");
                    dto.setMessageReason("A");
                    FileConstant.validateMessage.put(uploadFileChannel.getId() + "", dto);
                }else{
                    // 无文件需要上报
                    sendMessage = makeMessage10("09");
                    sendCtrlChinese = "没有文件需要上报";
                    Validate102Dto dto = new Validate102Dto();
                    dto.setMessageFirst("10");
                    dto.setMessageReason("B");
                    FileConstant.validateMessage.put(uploadFileChannel.getId() + "", dto);
                }
            }
        }else{
            // 68报文，确认主站传输的是不是允许传输的文件或是否收到重复上传文件
            // cot为报文接收返回值
            String cot = rmArray[9];
            // Cause 07 means the master accepts the 198 announcement. The next expected frame is a
            // class 1 call, which finds the counter in uploadCountMap and so starts sending 199
            // chunks.
            if("07".equals(cot)){
                receiveCtrlChinese = "主站允许本次文件请求";
                sendMessage = "1020FFFF1E16";
                sendCtrlChinese = "确认有一级数据";
                Validate102Dto dto = new Validate102Dto();
                dto.setMessageFirst("10");
                dto.setMessageReason("A");
                FileConstant.validateMessage.put(uploadFileChannel.getId() + "",dto);
            }else{
                // Cause 0A is recorded with an empty message. Any other cause is recorded with its
                // description, or with error when the cause is not one of those listed.
                if("0A".equals(cot)){
                    receiveCtrlChinese = "文件成功接收结束";
                    // 一个文件传输完成，记录上传结果
                    super.totalFileUploadNums(uploadObject,uploadFileChannel, "", log);
                }else{
                    receiveCtrlChinese = "error";
                    if("0D".equals(cot)){
                        receiveCtrlChinese = "文件重复传输";
                    }else if("0B".equals(cot)){
                        receiveCtrlChinese = "文件名错误";
                    }else if("0C".equals(cot)){
                        receiveCtrlChinese = "文件过大(大于1MB)";
                    }else if("0E".equals(cot)){
                        receiveCtrlChinese = "文件类型错误";
                    }else if("10".equals(cot)){
                        receiveCtrlChinese = "文件接收错误(长度、MD5校验等),发送方准备重新传输该文件";
                    }
                    super.totalFileUploadNums(uploadObject,uploadFileChannel, receiveCtrlChinese, log);
                }
                // Every cause other than 07 gets the same literal acknowledgement and returns the
                // exchange to class 2 polling (10, B).
                sendCtrlChinese = "对上一条命令确认";
                sendMessage = "1000FFFFFE16";
                Validate102Dto dto = new Validate102Dto();
                dto.setMessageFirst("10");
                dto.setMessageReason("B");
                FileConstant.validateMessage.put(uploadFileChannel.getId() + "", dto);
            }
        }
        log.info(ctx.channel().remoteAddress() + " - " + "接收报文：" + "[" + receiveCtrlChinese + "]" + IEC102Uitl.delimiterStringBySpace(receiveMessage));
        log.info(ctx.channel().remoteAddress() + " - " + "发送报文：" + "[" + sendCtrlChinese + "]" + IEC102Uitl.delimiterStringBySpace(sendMessage));

        return sendMessage;
    }

    /**
     * 固定生成10报文
     */
    private String makeMessage10(String ctrl) {
        // Six fields: start 10, control, two FF bytes, checksum, end 16. The checksum covers
        // control plus the two FF bytes. For example, ctrl 29 checksums "29FFFF" and the joined,
        // upper-cased frame is 1029FFFF followed by the checksum and 16.
        String[] returnMessage = new String[]{"10", "ctrl", "FF", "FF", "crc", "16"};
        String crc = IEC102Uitl.makeChecksum(ctrl + returnMessage[2] + returnMessage[3]);
        returnMessage[1] = ctrl;
        returnMessage[4] = crc;
        String sendMessage = ArrayUtil.join(returnMessage, "");
        return sendMessage.toUpperCase();
    }

    /**
     * 生成68帧：198 传输基本文件信息，199 传输文件内容
     */
    private String uploadFile68(String typeSign, String fileNameKey, ElectricField electricField, UploadObject uploadObject, UploadFileChannel uploadFileChannel, Logger  log) {
        String[] tempKey = new String[3];
        // fileNameKey 以 "@" 分为三段
        int firstAt = fileNameKey.indexOf("@");
        int secondAt = fileNameKey.indexOf("@", firstAt + 1);
        tempKey[0] = fileNameKey.substring(0, firstAt);
        tempKey[1] = fileNameKey.substring(firstAt + 1, secondAt);
        tempKey[2] = fileNameKey.substring(secondAt + 1);
        // 该子站所用转化所用编码
        String charsetName = uploadObject.getUploadFileCharSetEnum().getMessage();
        // 最终返回消息
        String sendMessage = "";
        // 拼接文件路径
        String filePath = FileUtil.getFileUploadPath() + File.separator + "process" + File.separator +
                tempKey[0] + File.separator + tempKey[1] + File.separator + tempKey[2];
        // mlLow:帧的字节数取低字节
        // mlHeight:帧的字节数取高字节
        // fileNameByte:文件名字节
        // FileType:文件类型
        // fileContentAllLength:文件所有内容长度
        // fileContentMD5:文件内容MD5码
        if("198".equals(typeSign)){
            // 第一次进行请求文件数据，先把文件的文件名，大小给主站，文件的内容byte下次进行单独传输
            String[] returnMessage = new String[]{"68", "mlLow", "mlHeight", "68",
                    "28", "FF", "FF", "C6", "01", "06",
                    "FF", "FF", "00", "fileNameByte", "fileType",
                    "fileContentAllLength", "fileContentMD5", "crc", "16"};
            // Fields 13 to 16 are filled first. The checksum (17) and the length bytes (1, 2) come
            // last because they are computed over fields 4 to 16.
            String fileName = tempKey[2];
            // 将文件名按照配置的编码转成bytes
            byte[] tempFileNameBytes = null;
            // The name bytes become hex, are stripped of spaces and are right-padded with '0' to
            // twice the configured name length. For example, a configured length of 64 gives a
            // 128-digit field.
            try{
                tempFileNameBytes = fileName.getBytes(charsetName);
            }catch (Exception e){
                log.error("转换文件名编码失败", e);
            }
            // 对文件名进行规范化
            // 获取文件名长度
            String fileNameLength = uploadFileChannel.getUploadFileNameLengthEnum().getMessage();
            // 获取文件名byte
            String fileNameByte = ByteUtil.Byte2String(tempFileNameBytes);
            // 获取标准化后的文件名
            returnMessage[13] = StrUtil.padAfter(fileNameByte.replace(" ",""), Integer.parseInt(fileNameLength) * 2,'0');
            // 文件类型编码
            Map<String, Integer> codeMap = super.getFileCode();
            // The type byte is looked up in getFileCode by the middle part of the file key.
            returnMessage[14] = ByteUtil.decToHex(codeMap.get(tempKey[1]));
            String fileContentByte = "";
            String tempContent = "";
            // 按配置的编码将文件内容转成十六进制字节串
            try {
                // If the read fails, the failure is recorded and a negative confirmation is
                // returned instead of the frame.
                fileContentByte = nmCreateFileMessageHex(filePath, log, uploadObject.getId(), fileNameKey);
                // 保留原文件内容，便于做MD5加密
                tempContent = new String(fileContentByte);
                // Text read as UTF-8 is re-encoded in charsetName before conversion to hex. The
                // sent bytes are therefore those of the configured charset, which can differ from
                // the file's own bytes.
                fileContentByte = ByteUtil.Byte2String(fileContentByte.getBytes(charsetName));
            } catch (FileNotFoundException e) {
                // Both failure paths drop the file's counter and the channel's expectation. The
                // next class 1 call then finds no file in progress, and a frame of any kind is
                // accepted.
                log.error("没找到文件", e);
                totalFileUploadNums(uploadObject ,uploadFileChannel, e.toString(), log);
                FileConstant.uploadCountMap.remove(fileNameKey);
                FileConstant.validateMessage.remove(uploadFileChannel.getId() + "");
                return "1000FFFFFE16";
            }catch (Exception e){
                log.error("读取本地文件失败", e);
                totalFileUploadNums(uploadObject ,uploadFileChannel, e.toString(), log);
                FileConstant.uploadCountMap.remove(fileNameKey);
                FileConstant.validateMessage.remove(uploadFileChannel.getId() + "");
                return "1000FFFFFE16";
            }
            // 去掉十六进制字符串中的空格
            fileContentByte = fileContentByte.replaceAll(" ", "");
            // 文件内容字节长度
            returnMessage[15] = ByteUtil.bytesToHexStringFromHighToLow(ByteUtil.intToBytesFromLowToHigh(fileContentByte.length()/2));
            // 文件内容MD5码
            try {
                // The MD5 is taken over the same charsetName bytes whose count was just written.
                // Each byte is two hex digits, so fileContentByte.length()/2 is that count.
                returnMessage[16] = FileUtil.getMD5(tempContent.getBytes(charsetName));
            } catch (Exception e) {
                log.error("文件内容加密MD5失败",e);
            }
            // 拼接所有数据中间的内容,用于计算校验码
            StringBuffer tempSB = new StringBuffer("");
            // Checksum and length cover control through MD5 (fields 4 to 16), leaving out the
            // start and length bytes.
            for(int i=4; i<=16; i++){
                tempSB.append(returnMessage[i]);
            }
            // 计算校验码
            returnMessage[17] = IEC102Uitl.makeChecksum(tempSB.toString());
            // 计算帧长度
            String ml = StrUtil.padAfter(ByteUtil.decToHex(tempSB.length()/2),4,'0');
            // 低字节
            String mlLow = ml.substring(0,2);
            // 高字节
            String mlHeight = ml.substring(2);
            // 帧长度
            returnMessage[1] = mlLow;
            // ml is the body byte count in hex, right-padded with '0' to four digits. Its first
            // two digits fill the low-byte field and the rest the high-byte field. For example, if
            // decToHex returns A0 (160 bytes), ml is A000: low A0, high 00.
            returnMessage[2] = mlHeight;
            sendMessage = ArrayUtil.join(returnMessage, "");
        }else{
            // Content frame: 13 is the start byte index in the file, 14 this chunk's byte count,
            // 15 the chunk hex. Control and cause depend on whether more chunks follow.
            String[] returnMessage = new String[]{"68", "mlLow", "mlHeight", "68",
                    "ctrl", "FF", "FF", "C7", "01", "reason",
                    "FF", "FF", "00","fileContentStartIndex",
                    "fileContentLength", "fileContentByte", "crc", "16"};

            String fileContentStartIndex = "";
            Map<String,String> fileContentMap = new HashMap<>();
            String fileContentByte = "";
            // FileConstant中没有该文件的剩余内容时，从文件读取
            if(FileConstant.fileContentByIdxMap.get(fileNameKey) == null){
                // 从0开始
                try {
                    // First chunk of a file: the whole content is read and hex-encoded, and
                    // contentByteIdx 0 marks a transfer from the start. A read failure is recorded
                    // and leaves fileContentByte empty, so the single-frame branch below is taken.
                    fileContentByte = nmCreateFileMessageHex(filePath, log, uploadObject.getId(), fileNameKey);
                    fileContentByte = ByteUtil.Byte2String(fileContentByte.getBytes(charsetName));
                } catch (FileNotFoundException e) {
                    log.error("没找到文件",e);
                    totalFileUploadNums(uploadObject ,uploadFileChannel, e.toString(), log);
                }catch (Exception e){
                    log.error("读取本地文件失败", e);
                    totalFileUploadNums(uploadObject ,uploadFileChannel, e.toString(), log);
                }
                // 去掉十六进制字符串中的空格
                fileContentByte = fileContentByte.replaceAll(" ", "");
                fileContentMap.put("contentByteIdx","0");
            }else{
                // 已有的话取出剩余的文件内容
                fileContentMap = FileConstant.fileContentByIdxMap.get(fileNameKey);
                // Later chunks take the stored remainder and the index of the last byte already
                // sent.
                fileContentByte = fileContentMap.get("fileContent");
            }

            // singleByte is the most content bytes per frame, so the comparison counts hex digits,
            // two per byte.
            String singleByte = uploadFileChannel.getUploadFileSingleByteEnum().getMessage();
            String ctrl = "";
            String reason = "";
            // Worked run with singleByte 100 and a 250-byte file. The first call sends bytes 0 to
            // 99 and stores 99. The second starts at 100 and stores 199. The third has 100 bytes
            // left, fits here, and starts at 199+1=200.
            if(fileContentByte.length() <= Integer.parseInt(singleByte) * 2){
                // 满足传输单帧
                ctrl = "08";
                reason = "08";
                // idx is the last byte already sent, so this frame starts one past it. A file that
                // fits in one frame keeps idx 0 and starts at 0.
                Integer idx = Integer.parseInt(fileContentMap.get("contentByteIdx"));
                if(idx != 0){
                    idx = idx+1;
                }
                // 换算成16进制高位在前低位在后
                fileContentStartIndex = ByteUtil.bytesToHexStringFromHighToLow(ByteUtil.intToBytesFromLowToHigh(idx));
                // 上传完毕，将该文件的剩余内容记录删除
                FileConstant.fileContentByIdxMap.remove(fileNameKey);
                // 数据上传完毕，等待主站确认接收结束
                Validate102Dto dto = new Validate102Dto();
                dto.setMessageFirst("68");
                dto.setMessageReason("0A");
                FileConstant.validateMessage.put(uploadFileChannel.getId() + "", dto);
            }else{
                // 不满足传输单帧
                ctrl = "28";
                reason = "09";
                Map<String,String> tempContentMap = new HashMap<>();
                // The remainder after this chunk is kept under the file key, with contentByteIdx
                // set to the index of the last byte this chunk sends.
                tempContentMap.put("fileContent",fileContentByte.substring(Integer.parseInt(singleByte)*2));
                Integer lastIdx = Integer.parseInt(fileContentMap.get("contentByteIdx"));
                if(lastIdx == 0){
                    // 从0开始传输的、需要记录当前传输的索引
                    tempContentMap.put("contentByteIdx", String.valueOf(Integer.parseInt(singleByte) - 1));
                    // 换算成16进制高位在前低位在后
                    fileContentStartIndex = ByteUtil.bytesToHexStringFromHighToLow(ByteUtil.intToBytesFromLowToHigh(0));
                }else{
                    // 上一次传输结束index再向后推singleByte个字节
                    tempContentMap.put("contentByteIdx", String.valueOf(lastIdx+Integer.parseInt(singleByte)));
                    // lastIdx+1 is where this chunk starts and lastIdx+singleByte is where it
                    // ends.
                    fileContentStartIndex = ByteUtil.bytesToHexStringFromHighToLow(ByteUtil.intToBytesFromLowToHigh(lastIdx+1));
                }
                FileConstant.fileContentByIdxMap.put(fileNameKey ,tempContentMap);
                fileContentByte = fileContentByte.substring(0, Integer.parseInt(singleByte)*2);
                // 文件内容大于单帧字节数，需要分包进行多次传输
                Validate102Dto dto = new Validate102Dto();
                // Expects another class 1 call, which resumes from the stored remainder.
                dto.setMessageFirst("10");
                dto.setMessageReason("A");
                FileConstant.validateMessage.put(uploadFileChannel.getId() + "", dto);
            }

            // 控制码
            returnMessage[4] = ctrl;
            // 原因码
            returnMessage[9] = reason;
            // 文件内容起始索引值
            returnMessage[13] = fileContentStartIndex;
            returnMessage[14] = ByteUtil.decToHex(fileContentByte.length()/2);
            // 本帧文件内容
            returnMessage[15] = fileContentByte;

            // Same checksum and length scheme as the 198 frame, here over fields 4 to 15.
            StringBuffer tempSB = new StringBuffer("");
            // 从控制码（索引为4）开始一直到帧报文正文（索引15结束）拼接
            for(int i=4; i<=15; i++){
                tempSB.append(returnMessage[i]);
            }
            // 帧报文校验和
            returnMessage[16] = IEC102Uitl.makeChecksum(tempSB.toString());
            // 帧长度
            String ml = StrUtil.padAfter(ByteUtil.decToHex(tempSB.length()/2),4,'0');
            // 低字节
            String mlLow = ml.substring(0,2);
            // 高字节
            String mlHeight = ml.substring(2);
            // 帧长度
            returnMessage[1] = mlLow;
            returnMessage[2] = mlHeight;
            sendMessage = ArrayUtil.join(returnMessage, "");
        }
        return sendMessage.toUpperCase();
    }

    /**
     * 以UTF-8读取文件内容
     */
    private String nmCreateFileMessageHex(String filePath, Logger log, Integer uploadObjectId, String fileNameKey) throws Exception {
        // Returns the file's text, decoded as UTF-8 one character at a time; the callers turn it
        // into hex. A missing file makes FileInputStream throw FileNotFoundException, which is
        // logged and rethrown so each caller can record the failure.
        InputStreamReader isr = null;
        String fileMessageHex = "";
        try {
            isr = new InputStreamReader(new FileInputStream(filePath),"UTF-8");
            StringBuffer sb = new StringBuffer("");
            int len1 = 0;
            while((len1 = isr.read()) != -1){
                sb.append((char) len1);
            }
            isr.close();
            fileMessageHex = sb.toString();
        } catch (Exception e) {
            log.error("没找到文件", e);
            throw e;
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
     * 通道关闭后回调函数
     */
    public void channelCloseConnect(ChannelHandlerContext ctx, UploadObject uploadObject, UploadFileChannel uploadFileChannel){
        // 删除该台子站的记录
        Iterator<Map.Entry<String, FileMutableInteger>> countMap = FileConstant.uploadCountMap.entrySet().iterator();
        // Every counter whose key begins with the object number followed by "@" is removed, so a new
        // connection picks its file afresh.
        while (countMap.hasNext()) {
            Map.Entry<String, FileMutableInteger> entry = countMap.next();
            String key = entry.getKey();
            if(key.startsWith(uploadObject.getObjectNo() + "@")){
                countMap.remove();
            }
        }
        // 删除该台子站的记录
        Iterator<Map.Entry<String, String>> contentMap = FileConstant.fileContentMap.entrySet().iterator();
        // Same prefix removal for fileContentMap. Removing through the iterator drops entries
        // while iterating.
        while (contentMap.hasNext()) {
            Map.Entry<String, String> entry = contentMap.next();
            String key = entry.getKey();
            if(key.startsWith(uploadObject.getObjectNo() + "@")){
                contentMap.remove();
            }
        }

        // Stored chunk remainders of this object go too, so no later frame resumes a half-sent
        // file.
        FileConstant.fileContentByIdxMap.keySet().removeIf(key -> key.startsWith(uploadObject.getObjectNo() + "@"));
        // 上一次请求接收到下一条可以发送记录的帧删除
        FileConstant.validateMessage.remove(uploadFileChannel.getId() + "");
        // The channel is closed only after all shared state for it has been cleared.
        ctx.close();
    }

}
