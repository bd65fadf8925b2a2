/*
 * Decides the reply to each frame decoded from the peer and builds the packets that upload a file.
 * A "connect" event or an end acknowledgment leads to a reset request. A reset reply or a "waiting
 * for more" frame leads to the next file packet. Error codes 97, 98 and 99 are counted through the
 * base class, and the channel is closed when nothing is queued for the upload object. Progress is
 * shared through FileConstant maps keyed "objectNo@folder@file": uploadCountMap holds the file in
 * progress, readyUploadFileMap the queued files, fileContentMap the hex not yet sent and
 * filePackageNumMap the last packet number.
 */
package com.evravex.ipfcst.fileupload.IEC102.zhejiang;

import cn.hutool.core.map.MapUtil;
import cn.hutool.core.util.ArrayUtil;
import cn.hutool.core.util.StrUtil;

import com.evravex.ipfcst.common.data.entity.ElectricField;
import com.evravex.ipfcst.common.data.entity.UploadFileChannel;
import com.evravex.ipfcst.common.data.entity.UploadFileLog;
import com.evravex.ipfcst.common.data.entity.UploadObject;
import com.evravex.ipfcst.common.data.repository.UploadFileLogRepository;
import com.evravex.ipfcst.fileupload.IEC102.Base102Service;
import com.evravex.ipfcst.fileupload.util.ByteUtil;
import com.evravex.ipfcst.fileupload.util.FileConstant;
import com.evravex.ipfcst.fileupload.util.FileMutableInteger;
import com.evravex.ipfcst.fileupload.util.FileUtil;
import com.evravex.ipfcst.fileupload.util.IEC102Uitl;

import io.netty.channel.ChannelHandlerContext;

import java.io.File;
import java.io.UnsupportedEncodingException;
import java.util.Iterator;
import java.util.LinkedHashMap;
import java.util.Map;
import java.util.stream.Collectors;

import org.slf4j.Logger;
import org.springframework.beans.factory.annotation.Autowired;
import org.springframework.stereotype.Service;
import org.springframework.transaction.annotation.Propagation;
import org.springframework.transaction.annotation.Transactional;

@Service
public class ZheJiangHandlerService extends Base102Service {

  @Autowired
  UploadFileLogRepository uploadFileLogRepository;

  /**
   * 处理接收报文
   *
   * @param receiveMessage 接收报文
   * @param uploadObject 上报对象
   * @param uploadFileChannel 通道对象
   * @return 发送报文
   */
  @Transactional(propagation = Propagation.REQUIRED)
  public String handlerMessage(String receiveMessage, UploadObject uploadObject,
      UploadFileChannel uploadFileChannel, ElectricField electricField, Logger log,
      ChannelHandlerContext ctx) {
    String sendMessage = "";
    String sendCtrlChinese = "";
    // "connect" is not hex. It is answered with the fixed reset-request frame.
    if ("connect".equals(receiveMessage)) {
      sendMessage = "1040FFFF3E16";
      sendCtrlChinese = "复位请求";
    } else {
      String[] rmArray = IEC102Uitl.stingToArray(receiveMessage);
      // The next packet is sent on a reset reply or on a frame whose array elements 3 and 4 join
      // to "680B" and whose element 9 is "96". The array comes from IEC102Uitl.stingToArray.
      if ("100BFFFF0916".equals(receiveMessage) || ("680B".equals(rmArray[3] + rmArray[4])
          && "96".equals(rmArray[9]))) {

        if ("100BFFFF0916".equals(receiveMessage)) {
          log.info(
              ctx.channel().remoteAddress() + " - 接收报文：[应答复位]" + IEC102Uitl
                  .delimiterStringBySpace(receiveMessage));
        } else {
          log.info(
              ctx.channel().remoteAddress() + " - 接收报文：[等待后续上传]" + IEC102Uitl
                  .delimiterStringBySpace(receiveMessage));
        }

        /* 判断当前是否有上报该文件的文件夹 **/

        Map<String, FileMutableInteger> filterMap = FileConstant.uploadCountMap.entrySet().stream()
            .filter(r -> uploadObject.getObjectNo().equals(
                r.getKey().substring(0, r.getKey().indexOf("@"))))
            .collect(
                Collectors.toMap(
                    Map.Entry<String, FileMutableInteger>::getKey,
                    Map.Entry<String, FileMutableInteger>::getValue,
                    (oldValue, newValue) -> oldValue,
                    LinkedHashMap<String, FileMutableInteger>::new
                )
            );
        // An entry in uploadCountMap whose key, up to its first '@', equals the object number
        // marks a file already being uploaded, and that file is continued.
        String fileNameKey = "";
        if (MapUtil.isNotEmpty(filterMap)) {
          //<文件，已上传报文个数>
          Iterator iterator = filterMap.entrySet().iterator();
          if (iterator.hasNext()) {
            Map.Entry<String, FileMutableInteger> entry = (Map.Entry) iterator.next();
            fileNameKey = entry.getKey();
            log.info(
                ctx.channel().remoteAddress() + " - 上传文件===>" + entry.getKey());
          }
        } else {
          // With no file in progress, the first queued file for this object is taken and
          // registered in uploadCountMap with a count of 0, so later replies continue the same
          // file.
          Map<String, UploadFileLog> readyUploadFileMap = super
              .filterFileByObjectNo(uploadObject.getObjectNo(),
                  FileConstant.readyUploadFileMap, log);

          Iterator iterator = readyUploadFileMap.entrySet().iterator();
          // 只处理一个文件
          if (iterator.hasNext()) {
            Map.Entry<String, UploadFileLog> entry = (Map.Entry) iterator.next();
            FileMutableInteger fileMutableInteger = new FileMutableInteger(0);
            // 初始化map(文件作为保存的key，已发报文数量作为v)
            FileConstant.uploadCountMap.put(entry.getKey(), fileMutableInteger);
            log.info(
                ctx.channel().remoteAddress() + " - 找到文件===>" + entry.getKey());
            fileNameKey = entry.getKey();
          }
        }
        // 发送
        if (StrUtil.isNotEmpty(fileNameKey)) {
          sendMessage = this.uploadFile68(fileNameKey, electricField, uploadObject, uploadFileChannel, log);
          sendCtrlChinese = "通道：" + uploadFileChannel.getChannelName() + "上报：" + fileNameKey;
        } else {
          log.info(
              ctx.channel().remoteAddress() + " - 没有上报文件,客户端主动断开连接");
          ctx.close();
        }

      } else {
        // "6853" with element 9 equal to "96" acknowledges a complete file, and the file name is
        // read back from that frame.
        if ("6853".equals(rmArray[3] + rmArray[4]) && "96".equals(rmArray[9])) {
          log.info(
              ctx.channel().remoteAddress() + " - 接收报文：[接收结束]" + IEC102Uitl
                  .delimiterStringBySpace(receiveMessage));
          String handMessage = receiveMessage.replace(" ", "");
          // Skips the first 34 hex characters, which are 17 bytes, and the last 4, which are the
          // checksum and the 0x16 end byte. It then strips trailing '0' characters, the padding
          // uploadFile68 puts after the name.
          String fileNameHex = handMessage.substring(34, handMessage.length() - 4)
              .replaceAll("0*$", "");
          int fileNameHexLength = fileNameHex.length();
          byte[] fnData = new byte[fileNameHexLength / 2];
          // Turns each pair of hex digits into one byte. For example, "4142" becomes 0x41, 0x42.
          for (int k = 0; k < fileNameHexLength; k += 2) {
            fnData[k / 2] = (byte) ((Character.digit(fileNameHex.charAt(k), 16) << 4)
                + Character.digit(fileNameHex.charAt(k + 1), 16));
          }
          try {
            String filename = new String(fnData, uploadObject.getUploadFileCharSetEnum().getMessage());
            log.info(ctx.channel().remoteAddress() + " - 地调成功接收文件：" + filename);
          } catch (UnsupportedEncodingException e) {
            log.error("转换文件名出错", e);
          }
          super.totalFileUploadNums(uploadObject, uploadFileChannel, "", log);
        } else {
          // Codes 97, 98 and 99 are counted with a remark each: repeated upload, file length
          // exceeded and file name format error.
          if ("97".equals(rmArray[9])) {
            log.info(
                ctx.channel().remoteAddress() + " - 接收报文：[重复上报]" + IEC102Uitl
                    .delimiterStringBySpace(receiveMessage));
            super.totalFileUploadNums(uploadObject, uploadFileChannel, "重复上报", log);
          } else if ("98".equals(rmArray[9])) {
            log.info(
                ctx.channel().remoteAddress() + " - 接收报文：[文件长度超出]" + IEC102Uitl
                    .delimiterStringBySpace(receiveMessage));
            super.totalFileUploadNums(uploadObject, uploadFileChannel, "文件长度超出", log);
          } else if ("99".equals(rmArray[9])) {
            log.info(
                ctx.channel().remoteAddress() + " - 接收报文：[文件名格式错误]" + IEC102Uitl
                    .delimiterStringBySpace(receiveMessage));
            super.totalFileUploadNums(uploadObject, uploadFileChannel, "文件名格式错误", log);
          }
        }

        /* 查看待发送的map是否还有当前客户端待发送的文件 若没有，则断开连接 **/
        Map<String, UploadFileLog> filterMap = FileConstant.readyUploadFileMap.entrySet()
            .stream()
            .filter(r -> uploadObject.getObjectNo()
                .equals(r.getKey().substring(0, r.getKey().indexOf("@"))))
            .collect(
                Collectors.toMap(
                    Map.Entry<String, UploadFileLog>::getKey,
                    Map.Entry<String, UploadFileLog>::getValue,
                    (oldValue, newValue) -> oldValue,
                    LinkedHashMap<String, UploadFileLog>::new
                )
            );

        // While files remain queued for this object, the reset request is sent again, and its
        // reply starts the next file.
        if (MapUtil.isNotEmpty(filterMap)) {
          sendMessage = "1040FFFF3E16";
          sendCtrlChinese = "复位请求";
        } else {
          log.info(
              ctx.channel().remoteAddress() + " - 没有上报文件,客户端主动断开连接");
          ctx.close();
        }
      }
    }

    if (!"".equals(sendMessage)) {
      log.info(
          ctx.channel().remoteAddress() + " - 发送报文：[" + sendCtrlChinese
              + "]" + IEC102Uitl.delimiterStringBySpace(sendMessage.toUpperCase()));
    }

    // An empty string means no reply is sent.
    return sendMessage.toUpperCase();
  }

  /**
   * 组装文件上报的68报文
   *
   * @return 发送报文
   */
  private String uploadFile68(String fileNameKey, ElectricField electricField,
      UploadObject sourceFile,
      UploadFileChannel channel, Logger log) {

    //68 长度 长度 68 C A TA 01 PLast A 00 PNO 文件名 文件内容 CS 16
    String[] returnMessage = new String[]{
        "68", "mlLow", "mlHeight", "68", "08", "eid", "typeCode", "01", "pLast", "eid", "00", "pNo",
        "fileNameByte", "fileContentByte", "crc", "16"};
    //如 d301@kc.x3110kv@2021031100d283d5ecbf00000096.dat
    //文件夹@文件夹名@文件名
    String[] tempKey = new String[3];
    // The key splits into the object number (up to the first '@'), the folder (up to the second
    // '@') and the file name (everything after it).
    String tempFileName = fileNameKey;
    tempKey[0] = tempFileName.substring(0, tempFileName.indexOf("@", 0));
    tempFileName = tempFileName.substring(tempFileName.indexOf("@", 0) + 1);
    tempKey[1] = tempFileName.substring(0, tempFileName.indexOf("@", 0));
    tempKey[2] = tempFileName.substring(tempFileName.indexOf("@", 0) + 1);
    String fileName = tempKey[2];
    byte[] tempFileNameBytes = null;
    String charsetName = sourceFile.getUploadFileCharSetEnum().getMessage();
    try {
      tempFileNameBytes = fileName.getBytes(charsetName);
    } catch (Exception e) {
      log.error("转换文件名编码失败", e);
    }
    String fileNameLength = channel.getUploadFileNameLengthEnum().getMessage();
    String fileNameByte = ByteUtil.Byte2String(tempFileNameBytes);
    // The name bytes as hex, with spaces removed, are padded after with '0' to the channel's name
    // length in bytes times two. For example, a length of 40 gives 80 hex characters.
    fileNameByte = StrUtil.padAfter(fileNameByte.replace(" ", ""),
        Integer.parseInt(fileNameLength) * 2, '0');

    String fileContentByte = FileConstant.fileContentMap.get(fileNameKey);
    // The hex not yet sent for this file is cached in fileContentMap. If it is missing or blank,
    // the whole file is read as hex from process/objectNo/folder/name under the upload path.
    if (StrUtil.hasBlank(fileContentByte)) {
      String filePath = FileUtil.getFileUploadPath() + File.separator + "process" + File.separator
          + tempKey[0] + File.separator + tempKey[1] + File.separator + tempKey[2];
      fileContentByte = super.createFileMessageHex(filePath, charsetName, log);
    }

    //通道上报字节数
    String pLast = "08";
    String singleByte = channel.getUploadFileSingleByteEnum().getMessage();
    // Each packet carries at most singleByte bytes. If the rest fits, pLast is 07. Otherwise the
    // first chunk is sent with pLast 08 and the remainder is cached. For example, with singleByte
    // 512, 3000 hex characters are sent as 1024 and 1976 is kept.
    if (fileContentByte.length() <= (Integer.parseInt(singleByte) * 2)) {
      pLast = "07";
    } else {
      FileConstant.fileContentMap
          .put(fileNameKey, fileContentByte.substring(Integer.parseInt(singleByte) * 2));
      fileContentByte = fileContentByte.substring(0, Integer.parseInt(singleByte) * 2);
    }

    returnMessage[12] = fileNameByte;
    returnMessage[13] = fileContentByte;

    Map<String, Integer> codeMap = super.getFileCode();
    // The type code is looked up by folder name in the base class's file code map.
    String typeCode = ByteUtil.decToHex(codeMap.get(tempKey[1]));

    //子站ID
    String eId = ByteUtil.decToHex(Integer.parseInt(electricField.getNetSubstationName()));

    // The station number is parsed as a decimal integer and written to both address slots, 5 and
    // 9.
    returnMessage[5] = eId;
    returnMessage[6] = typeCode;
    returnMessage[8] = pLast;
    returnMessage[9] = eId;

    //子报序号pNo
    String packageNum = FileConstant.filePackageNumMap.get(fileNameKey);
    // The packet number starts at 0 and goes up by one for each packet of the same file. It is
    // stored back as a decimal string, so the third packet gets 2.
    int pNo = 0;
    if (!StrUtil.hasBlank(packageNum)) {
      pNo = Integer.parseInt(packageNum) + 1;
    }

    FileConstant.filePackageNumMap.put(fileNameKey, pNo + "");

    returnMessage[11] = ByteUtil.decToHex(Integer.parseInt(pNo + ""));

    // 为了验证校验码
    StringBuffer tempSB = new StringBuffer("");
    // Slots 4 to 13, from the control field through the content, form the body used for both the
    // length and the checksum.
    for (int i = 4; i <= 13; i++) {
      tempSB.append(returnMessage[i]);
    }

    //报文总长度:控制域C到数据体末尾，不满4位后补0
    String ml = StrUtil.padAfter(ByteUtil.decToHex(tempSB.length() / 2), 4, '0');
    // The hex of the body's byte count, padded after to four characters, is split into its first
    // and last two characters for slots 1 and 2.
    String mlLow = ml.substring(0, 2);
    String mlHeight = ml.substring(2);
    returnMessage[1] = mlLow;
    returnMessage[2] = mlHeight;

    // IEC102Uitl.makeChecksum is computed over the same body string that fixed the length.
    String crc = IEC102Uitl.makeChecksum(tempSB.toString());

    //加上校验码
    returnMessage[14] = crc;
    String sendMessage = ArrayUtil.join(returnMessage, "");
    return sendMessage.toUpperCase();
  }
}
