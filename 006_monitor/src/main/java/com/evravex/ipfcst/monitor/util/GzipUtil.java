/*
 * Converts text or bytes into GZIP-compressed, Base64-encoded text and back again. zipList
 * compresses, removes line breaks and slices the text into chunks. unzipList joins the chunks in
 * list order and decodes them, so the chunks must keep their original order.
 */
package com.evravex.ipfcst.monitor.util;

import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.util.ArrayList;
import java.util.List;
import java.util.zip.GZIPInputStream;
import java.util.zip.GZIPOutputStream;

import org.apache.commons.codec.binary.Base64InputStream;
import org.apache.commons.codec.binary.Base64OutputStream;
import org.apache.commons.io.IOUtils;

public class GzipUtil {
	
	private static int packSize = 800;

	public static List<String> zipList(byte[] bytes, int packSize) throws IOException {
		String zipResult = zip(bytes);
		// Base64OutputStream splits its output into CRLF-separated lines, so the breaks are
		// removed before slicing. Decoding skips such characters anyway.
		zipResult = zipResult.replace("\r\n","");
		double length = zipResult.length();
		// packSize must be positive. For example, 2000 characters with packSize 800 gives
		// ceil(2.5) = 3 chunks: 0-800, 800-1600 and 1600-2000.
		int packageNumber = (int) Math.ceil(length / packSize);
		List<String> list = new ArrayList<String>();
		for (int i = 0; i < packageNumber; i++) {
			// The last chunk is tested first, so a result that fits in one chunk takes the whole
			// string instead of an out-of-range first slice.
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
	 * Same slicing as the byte-array overload, except that the string is first encoded as UTF-8.
	 */
	public static List<String> zipList(String result, int packSize) throws IOException {
		String zipResult = zip(result);
		zipResult = zipResult.replace("\r\n","");	
		double length = zipResult.length();
		int packageNumber = (int) Math.ceil(length / packSize);
		List<String> list = new ArrayList<String>();
		for (int i = 0; i < packageNumber; i++) {
			if (i == packageNumber - 1) {
				list.add(zipResult.substring(i * packSize, (int) length) );
			} else if (i == 0) {
				list.add(zipResult.substring(0, packSize));
			} else {
				list.add(zipResult.substring(i * packSize, (i + 1) * packSize)) ;
			}
		}
		return list;
	}
	
	public static byte[] unzipList(List<String> list) throws IOException {
		StringBuffer stringBuffer = new StringBuffer();
		for (int i = 0; i < list.size(); i++) {
			stringBuffer.append(list.get(i));
		}
		// The original bytes are returned, so chunks made from a string must be decoded as UTF-8
		// by the caller.
		return unzip(stringBuffer.toString().getBytes());
	}
	
	/* utilities */
	
	public static String zip(String result) throws IOException {
		byte[] 	bytes 	= result.getBytes("utf-8");

		ByteArrayOutputStream   bos  = new ByteArrayOutputStream();
		Base64OutputStream 			b64os = new Base64OutputStream(bos);
		GZIPOutputStream                gout = new GZIPOutputStream(b64os);
		gout.write(bytes);
		// Closing the GZIP stream writes its trailer into the Base64 stream, and closing that
		// stream flushes the final block and padding. Both closes must happen before toByteArray.
		gout.close();
		b64os.close();
		
		byte[]                  b1   = bos.toByteArray();
		bos.close();
		
		// Base64 output is ASCII, so reading it as UTF-8 leaves it unchanged.
		return new String(b1 , "utf-8");
	}
	
	public static String zip(byte[] bytes) throws IOException {

		ByteArrayOutputStream   bos  = new ByteArrayOutputStream();
		Base64OutputStream 			b64os = new Base64OutputStream(bos);
		GZIPOutputStream                gout = new GZIPOutputStream(b64os);
		gout.write(bytes);
		gout.close();
		b64os.close();
		
		byte[]                  b1   = bos.toByteArray();
		bos.close();
		
		return new String(b1 , "utf-8");
	}
 
	public static String unzip(String result) throws IOException {
		byte[]                          b2   = result.getBytes("utf-8");
		InputStream           bais = new ByteArrayInputStream(b2);
		Base64InputStream       b64io = new Base64InputStream(bais);
		GZIPInputStream         gin  = new GZIPInputStream(b64io);

		// The decompressed bytes are read as UTF-8, which reverses zip(String).
		String unzipResult = IOUtils.toString(gin, "utf-8");
		gin.close();
		b64io.close();
		bais.close();  
		
		return unzipResult;
	}
	
	public static byte[] unzip(byte[] b2) throws IOException {
		InputStream           bais = new ByteArrayInputStream(b2);
		Base64InputStream       b64io = new Base64InputStream(bais);
		GZIPInputStream         gin  = new GZIPInputStream(b64io);

		byte[]                          bytes= IOUtils.toByteArray(gin);
		
		gin.close();
		b64io.close();
		bais.close();        
		
		return bytes;
	}
	
}
