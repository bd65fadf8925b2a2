/*
 * Compresses a string as UTF-8 with gzip, Base64-encodes it, and can slice the encoded text into
 * fixed-size chunks. zip makes the encoded string; zipList and pubZipList strip its CRLF line
 * breaks and cut it into packSize-character pieces, the last possibly shorter, which rejoin in
 * list order.
 */
package com.evravex.ipfcst.util;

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
 * @PackageName:com.evravex.ipfcst.util
 * @ClassName: GzipUtil
 */
public class GzipUtil {

    private static final Logger log = LoggerFactory.getLogger(GzipUtil.class);
    /**
     * Default chunk length used by the one-argument zipList.
     */
    private static int packSize = 800;

    public static List<String> zipList(String result) throws IOException {
        return zipList(result, packSize);
    }

    private static List<String> zipList(String result, int packSize) throws IOException {
        String zipResult = zip(result);
        zipResult = zipResult.replace("\r\n", "");
        // Kept as a double so the division is not truncated: 2000 characters with packSize 800
        // give ceil(2.5) = 3 chunks, 0-800, 800-1600 and 1600-2000.
        double length = zipResult.length();
        //计算分包数量
        int packageNumber = (int) Math.ceil(length / packSize);
        List<String> list = new ArrayList<>();
        //按packSize切分字符串
        for (int i = 0; i < packageNumber; i++) {
            // The last chunk ends at the string length; gzip output is never empty, so there is at
            // least one chunk.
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
     * @description: gzip压缩后进行Base64编码
     */
    public static String zip(String result) throws IOException {
        log.debug("qrCode默认编码:" + Charset.defaultCharset().name());
        log.debug("file.encoding:" + System.getProperty("file.encoding"));
        byte[] bytes = result.getBytes("utf-8");
        ByteArrayOutputStream bos = new ByteArrayOutputStream();
        Base64OutputStream b64os = new Base64OutputStream(bos);
        GZIPOutputStream gout = new GZIPOutputStream(b64os);
        gout.write(bytes);
        // Closing gzip first writes its trailer into the Base64 stream, whose close then flushes
        // the final group and padding.
        gout.close();
        b64os.close();
        byte[] encoded = bos.toByteArray();
        bos.close();
        return new String(encoded, "utf-8");
    }


    /**
     * Chunks with a caller-chosen packSize, which must be positive.
     */
    public static List<String> pubZipList(String result, int packSize) throws IOException {
        String zipResult = zip(result);
        zipResult = zipResult.replace("\r\n", "");
        double length = zipResult.length();
        //计算分包数量
        int packageNumber = (int) Math.ceil(length / packSize);
        List<String> list = new ArrayList<>();
        //按packSize切分字符串
        for (int i = 0; i < packageNumber; i++) {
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

}
