/*
 * Compresses a string for transport: UTF-8 bytes are gzip-compressed, the output is
 * Base64-encoded, and zipList optionally cuts that Base64 text into chunks of at most 800
 * characters. zipList calls zip, so both share the same encoding path.
 */
package com.evravex.ipfcst.console.util;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.nio.charset.Charset;
import java.util.ArrayList;
import java.util.List;
import java.util.zip.GZIPOutputStream;

import org.apache.commons.codec.binary.Base64OutputStream;
import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

/**
 * gzip压缩工具
 */
public class GzipUtil {

        private static final Logger log = LoggerFactory.getLogger(GzipUtil.class);
        /**
         * 包长度
         */
        private static int packSize = 800;

        /**
         * 获取字符串压缩并转换成base64后的字符串集合
         */
        public static List<String> zipList(String result) throws IOException{
            return zipList(result, packSize);
        }
        /**
         * 获取字符串压缩并转换成base64后的字符串集合
         * @param packSize 单个包字符长度
         */
        private static List<String> zipList(String result,int packSize) throws IOException {
            // A null result makes zip throw NullPointerException; an empty string still yields
            // non-empty output because gzip writes a header and trailer.
            String zipResult = zip(result);
            // Base64OutputStream's default constructor breaks lines with CRLF, so those breaks are
            // removed to make the chunks one continuous Base64 string.
            zipResult = zipResult.replace("\r\n", "");
            double length = zipResult.length();
            // The chunk count is rounded up, so a 1700-character string gives ceil(2.125) = 3
            // chunks: [0,800), [800,1600) and [1600,1700).
            int packageNumber = (int) Math.ceil(length / packSize);
            List<String> list = new ArrayList<>();
            for (int i = 0; i < packageNumber; i++) {
                // The last-chunk test comes before the first-chunk test, so a string shorter than
                // packSize (say 500 characters) becomes substring(0, 500) instead of overrunning
                // with substring(0, 800).
                if (i == packageNumber - 1) {
                    list.add(zipResult.substring(i * packSize, (int) length));
                } else if (i == 0) {
                    list.add(zipResult.substring(0, packSize));
                } else {
                    list.add(zipResult.substring(i * packSize, (i + 1) * packSize));
                }
            }

            return list;
        }

        /**
         * 将原始字符串gzip压缩后处理成base64字符串
         */
        public static String zip(String result) throws IOException {
            log.debug("qrCode默认编码:"+ Charset.defaultCharset().name());
            log.debug("file.encoding:"+System.getProperty("file.encoding"));
            // UTF-8 is named explicitly, so the compressed bytes do not depend on the platform
            // default charset logged above.
            byte[] bytes = result.getBytes("utf-8");
            ByteArrayOutputStream bos = new ByteArrayOutputStream();
            Base64OutputStream b64os = new Base64OutputStream(bos);
            GZIPOutputStream gout = new GZIPOutputStream(b64os);
            gout.write(bytes);
            // Closing the gzip stream writes its trailer and closes the wrapped Base64 stream,
            // which emits the final padding; the buffer is complete only after this.
            gout.close();
            b64os.close();
            byte[] b1 = bos.toByteArray();
            bos.close();
            // Base64 output is plain ASCII, so decoding it as UTF-8 gives back the same
            // characters.
            return new String(b1,"utf-8");
        }
}
