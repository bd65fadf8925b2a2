/*
 * Answers each Shandong 102 message with exactly one reply frame: the next packet of a pending
 * upload file, a plan acknowledgement, or a heartbeat. Upload progress is kept in shared static
 * FileConstant maps. sdUploadCountMap marks the file in progress for each object and counts its
 * packets, fileContentMap holds the hex still to be sent, and downLoadFileContentMap collects
 * incoming plan packets.
 */
package com.evravex.ipfcst.fileupload.IEC102.shandong;

import cn.hutool.core.util.StrUtil;

import com.evravex.ipfcst.common.data.entity.UploadFileChannel;
import com.evravex.ipfcst.common.data.entity.UploadFileLog;
import com.evravex.ipfcst.common.data.entity.UploadObject;
import com.evravex.ipfcst.fileupload.util.ByteUtil;
import com.evravex.ipfcst.fileupload.util.FileConstant;
import com.evravex.ipfcst.fileupload.util.FileMutableInteger;
import com.evravex.ipfcst.fileupload.util.FileUtil;

import io.netty.channel.ChannelHandlerContext;

import java.io.File;
import java.nio.file.Files;
import java.util.Map;

import javax.xml.bind.DatatypeConverter;

import org.slf4j.Logger;
import org.springframework.stereotype.Service;
import org.springframework.transaction.annotation.Propagation;
import org.springframework.transaction.annotation.Transactional;

/**
 * 山东102报文处理。帧格式（十六进制）：68 | 长度L（4字节，低字节在前，为正文字节数）| 功能C | 包标志S | 结果R | 正文。
 * <ul>
 * <li>C=FF 心跳（L=0）：有待上报文件时回文件帧，否则回心跳。</li>
 * <li>C=01 文件帧（子站发）：正文 = 文件类型编码(1) + 文件名(通道文件名长度，补0) + 本包内容（不超过通道单帧字节数）；
 * S=00 后续还有包，S=01 最后一包。</li>
 * <li>C=02 主站确认文件帧：S 同所确认的包；S=00 时发下一包，S=01 时 R=00 为上报成功，其他为失败码。</li>
 * <li>C=B4 发电计划：子站发请求（ShanDong*Handler 定时发送），主站以同样正文格式回送计划文件，
 * S=01 最后一包；收齐后写入 download/sdpowerplan/new/文件名，并以 C=B4 L=0 确认每包。</li>
 * </ul>
 */
@Service
public class ShanDongHandlerService extends SdBase102Service {

    private static final String HEARTBEAT = "6800000000FF0000";

    /**
     * Synchronized on the service bean, so messages from all channels are handled one at a time
     * while they change the shared static maps; the transaction joins the caller's transaction or
     * opens a new one.
     */
    @Transactional(propagation = Propagation.REQUIRED)
    public synchronized String handlerMessage(String receiveMessage, UploadObject uploadObject,
            UploadFileChannel uploadFileChannel, Logger log, ChannelHandlerContext ctx) {
        String msg = receiveMessage.replace(" ", "").toUpperCase();
        log.info(ctx.channel().remoteAddress() + " - 接收报文：" + msg);
        // Hex positions are 0–1 start byte, 2–9 length, 10–11 C, 12–13 S and 14–15 R; a message
        // shorter than 16 characters leaves all three empty and is answered with a heartbeat.
        String c = msg.length() >= 16 ? msg.substring(10, 12) : "";
        String s = msg.length() >= 16 ? msg.substring(12, 14) : "";
        String r = msg.length() >= 16 ? msg.substring(14, 16) : "";
        String sendMessage;
        // This test must come before the generic 02 test, which would otherwise take last-packet
        // confirmations without recording the result.
        if ("02".equals(c) && "01".equals(s)) {
            // 最后一包的确认即本文件的上报结果
            totalFileUploadNums(uploadObject, uploadFileChannel, "00".equals(r) ? "" : "主站返回失败码" + r, log);
            sendMessage = nextFileFrame(uploadObject, uploadFileChannel, log);
        } else if ("02".equals(c) || "FF".equals(c)) {
            sendMessage = nextFileFrame(uploadObject, uploadFileChannel, log);
        } else if ("B4".equals(c) && msg.length() > 16) {
            receivePlan(msg.substring(16), s, uploadObject, uploadFileChannel, log);
            // The acknowledgement echoes S with length 0 and R=00, even when receivePlan has
            // logged a failure.
            sendMessage = "6800000000B4" + s + "00";
        } else {
            sendMessage = HEARTBEAT;
        }
        log.info(ctx.channel().remoteAddress() + " - 发送报文：" + sendMessage);
        return sendMessage;
    }

    /**
     * 当前文件的下一包；没有待上报文件时为心跳
     */
    private String nextFileFrame(UploadObject uploadObject, UploadFileChannel channel, Logger log) {
        String fileNameKey = null;
        // A key whose object-number part matches shows that a file for this object is partly sent;
        // that file is resumed before any new file is started.
        for (String key : FileConstant.sdUploadCountMap.keySet()) {
            if (key.substring(0, key.indexOf("@")).equals(uploadObject.getObjectNo())) {
                fileNameKey = key;
                break;
            }
        }
        if (fileNameKey == null) {
            Map<String, UploadFileLog> ready = filterFileByObjectNo(uploadObject.getObjectNo(), FileConstant.readyUploadFileMap, log);
            if (ready.isEmpty()) {
                return HEARTBEAT;
            }
            fileNameKey = ready.keySet().iterator().next();
            FileConstant.sdUploadCountMap.put(fileNameKey, new FileMutableInteger(0));
            log.info("上报文件===>" + fileNameKey);
        }
        // 键：对象编号@文件类型@文件名
        String[] keys = fileNameKey.split("@", 3);
        String charsetName = uploadObject.getUploadFileCharSetEnum().getMessage();
        String content = FileConstant.fileContentMap.get(fileNameKey);
        // StrUtil.hasBlank treats null, empty and whitespace-only strings alike, so a file with no
        // cached hex is read and hex-encoded again.
        if (StrUtil.hasBlank(content)) {
            String filePath = FileUtil.getFileUploadPath() + File.separator + "process" + File.separator
                    + keys[0] + File.separator + keys[1] + File.separator + keys[2];
            content = createFileMessageHex(filePath, charsetName, log);
        }
        // Bytes per frame times two, because the content is hex text; with 512 bytes per frame,
        // 2500 hex characters go out as 1024, 1024 and 452, with S=00, 00, 01.
        int single = Integer.parseInt(channel.getUploadFileSingleByteEnum().getMessage()) * 2;
        String last = "01";
        if (content.length() > single) {
            FileConstant.fileContentMap.put(fileNameKey, content.substring(single));
            content = content.substring(0, single);
            last = "00";
        } else {
            FileConstant.fileContentMap.remove(fileNameKey);
        }
        FileMutableInteger count = FileConstant.sdUploadCountMap.get(fileNameKey);
        count.setValue(count.getValue() + 1);

        String fileName = "";
        try {
            fileName = ByteUtil.Byte2String(keys[2].getBytes(charsetName)).replace(" ", "");
        } catch (Exception e) {
            log.error("转换文件名编码失败", e);
        }
        int nameLength = Integer.parseInt(channel.getUploadFileNameLengthEnum().getMessage()) * 2;
        // The body is the file type code as two hex digits, then the file name hex padded on the
        // right with zeros to the channel's name length, then the packet content.
        String body = StrUtil.padPre(Integer.toHexString(getFileCode().get(keys[1])), 2, '0')
                + StrUtil.padAfter(fileName, nameLength, '0') + content;
        // L counts body bytes, which is the hex length / 2, written as four bytes low byte first;
        // for example, 1 + 100 + 512 bytes gives L = 613.
        String length = ByteUtil.Byte2String(ByteUtil.intToBytesFromLowToHigh(body.length() / 2)).replace(" ", "");
        return ("68" + length + "01" + last + "00" + body).toUpperCase();
    }

    /**
     * 收集发电计划文件内容，收到最后一包时写入 download/sdpowerplan/new
     */
    private void receivePlan(String body, String s, UploadObject uploadObject, UploadFileChannel channel, Logger log) {
        int nameLength = Integer.parseInt(channel.getUploadFileNameLengthEnum().getMessage()) * 2;
        // The body must hold at least the file code byte and the whole name field; a shorter plan
        // packet is dropped and nothing is stored.
        if (body.length() < 2 + nameLength) {
            log.error("发电计划报文长度不足：" + body);
            return;
        }
        try {
            String charsetName = uploadObject.getUploadFileCharSetEnum().getMessage();
            // Trailing 00 pairs are the zero padding of the name field, and they are cut off
            // before decoding with the object's charset.
            String name = new String(DatatypeConverter.parseHexBinary(
                    body.substring(2, 2 + nameLength).replaceAll("(00)+$", "")), charsetName);
            // Names that contain a path separator, and the names . and .., are refused, so the
            // written file sits directly inside sdpowerplan/new.
            if (name.contains("/") || name.contains("\\") || ".".equals(name) || "..".equals(name)) {
                log.error("发电计划文件名不合法：" + name);
                return;
            }
            String key = uploadObject.getObjectNo() + "@" + name;
            // Packets are joined per object and file name, skipping the leading file code byte
            // each time; until S=01 arrives, only the map grows.
            String content = FileConstant.downLoadFileContentMap.getOrDefault(key, "") + body.substring(2 + nameLength);
            if (!"01".equals(s)) {
                FileConstant.downLoadFileContentMap.put(key, content);
                return;
            }
            FileConstant.downLoadFileContentMap.remove(key);
            File dir = new File(FileUtil.getDownloadFilePath() + File.separator + "sdpowerplan" + File.separator + "new");
            dir.mkdirs();
            // The collected hex is decoded with the object's charset and stored as UTF-8; any
            // failure is logged and not rethrown, so the reply still acknowledges the packet.
            Files.write(new File(dir, name).toPath(), new String(DatatypeConverter.parseHexBinary(content), charsetName).getBytes("UTF-8"));
            log.info("收到发电计划文件：" + name);
        } catch (Exception e) {
            log.error("保存发电计划文件失败", e);
        }
    }
}
