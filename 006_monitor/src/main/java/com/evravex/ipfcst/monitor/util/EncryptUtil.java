/*
 * Performs hybrid encryption. encrypt makes a fresh AES key for each call, encrypts the data with
 * it, encrypts that key with an RSA private key, and joins the two Base64 results with '-'.
 * decrypt reverses this with the matching RSA public key: it recovers the AES key first and then
 * the data.
 */
package com.evravex.ipfcst.monitor.util;

import cn.hutool.crypto.SecureUtil;
import cn.hutool.crypto.asymmetric.KeyType;
import cn.hutool.crypto.symmetric.AES;

import java.nio.charset.StandardCharsets;
import java.security.KeyPair;
import java.security.PrivateKey;
import java.security.PublicKey;

import org.apache.commons.codec.binary.Base64;

/**
 * 加解密工具方法
 */
public class EncryptUtil {
    /**
     * 随机生成秘钥对
     */
    public static void generateKeyPair() {
        // RSA加密
        KeyPair keyPair = SecureUtil.generateKeyPair("RSA", 2048);
        // 私钥
        PrivateKey privateKey = keyPair.getPrivate();
        // 公钥
        PublicKey publicKey = keyPair.getPublic();

        // The 2048-bit pair is only written to standard output, as Base64 of each key's encoded
        // form, and is not returned.
        System.out.println("private:" + Base64.encodeBase64String(privateKey.getEncoded()));
        System.out.println("public:" + Base64.encodeBase64String(publicKey.getEncoded()));
    }
    
    
    /**
     * 使用RSA私钥生成对应的对象，然后生成AES密钥，用RSA私钥加密AES密钥，用AES密钥加密数据
     *
     * @param data          要加密的数据
     * @param privateKeyStr Base64编码的RSA私钥
     * @return {加密后的数据}-{加密后的AES密钥}
     */
    public static String encrypt(String data, String privateKeyStr) {
        /*
         1.使用RSA私钥生成对象
         */
        // 私钥首先要进行Base64解码
        byte[] privateKeyBytes = Base64.decodeBase64(privateKeyStr);
        // The string must be the Base64 private key in the form that generateKeyPair prints.
        PrivateKey privateKey = SecureUtil.generatePrivateKey("RSA", privateKeyBytes);

        /*
         2.生成AES秘钥
         */
        byte[] aesKey = SecureUtil.generateKey("AES").getEncoded();

        /*
         3.使用对应的对象对AES秘钥进行加密
         */
        byte[] encryptAESkey = SecureUtil.rsa().setPrivateKey(privateKey).encrypt(aesKey, KeyType.PrivateKey);
        
        /*
         4.使用AES秘钥将数据加密
         */
        AES aesKeyObj = SecureUtil.aes(aesKey);
        // The string is turned into bytes as UTF-8 before encryption, and decrypt relies on this
        // when it rebuilds the text.
        byte[] resultBytes = aesKeyObj.encrypt(data);

        // 最终包涵两个内容
        // 1.加密过的数据
        // 2.加密过的AES秘钥
        return Base64.encodeBase64String(resultBytes) + "-" + Base64.encodeBase64String(encryptAESkey);
    }
    
    public static String decrypt(String contentBase64, String aesKeyBase64, String publicKeyKeyStr) {
        /*
         1.使用RSA公钥生成对象
         */
        byte[] publicKeyBytes = Base64.decodeBase64(publicKeyKeyStr);
        // This must be the public half of the pair whose private key was used in encrypt, or the
        // AES key cannot be recovered.
        PublicKey publicKey = SecureUtil.generatePublicKey("RSA", publicKeyBytes);
        /*
         2.使用对应的对象解密出AES秘钥
         */
        // 使用RSA公钥对AES秘钥进行解密
        byte[] decryptAES = SecureUtil.rsa().setPublicKey(publicKey).decrypt(Base64.decodeBase64(aesKeyBase64), KeyType.PublicKey);

        /*
         3.生成AES对象
         */
        AES aes = SecureUtil.aes(decryptAES);
        /*
         4.使用AES对象解密内容
         */
        byte[] decryptBytes = aes.decrypt(Base64.decodeBase64(contentBase64));
        return new String(decryptBytes, StandardCharsets.UTF_8);
    }
    
    public static String decrypt(String content, String publicKeyKeyStr) {
    	// Standard Base64 never contains '-', so index 0 is the data and index 1 is the encrypted
    	// AES key. Input without '-' throws ArrayIndexOutOfBoundsException.
    	return decrypt(content.split("-")[0], content.split("-")[1], publicKeyKeyStr);
    }
}
