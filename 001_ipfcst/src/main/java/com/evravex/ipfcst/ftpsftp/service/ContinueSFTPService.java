/*
 * Keeps one JSch session and one SFTP channel open across calls. login opens both; listFiles,
 * upload, download and delete reuse the channel; logout closes both and clears them. The
 * connection lives in the instance fields of a Spring singleton, so every caller shares it. Calls
 * must come after login and before logout, because before login the channel field is null.
 */
package com.evravex.ipfcst.ftpsftp.service;

import com.jcraft.jsch.ChannelSftp;
import com.jcraft.jsch.JSch;
import com.jcraft.jsch.JSchException;
import com.jcraft.jsch.Session;
import com.jcraft.jsch.SftpException;

import java.io.IOException;
import java.io.InputStream;
import java.util.ArrayList;
import java.util.Properties;
import java.util.Vector;

import org.apache.commons.lang.StringUtils;
import org.slf4j.Logger;
import org.slf4j.LoggerFactory;
import org.springframework.stereotype.Service;

/**
 * 保持连接的SFTP客户端（jsch），与 ContinueFTPService 对应
 */
@Service
public class ContinueSFTPService {

    private static final Logger log = LoggerFactory.getLogger(ContinueSFTPService.class);

    private Session session;

    private ChannelSftp sftp;

    /**
     * 登录；privateKey 为私钥文件路径，空则用密码
     */
    public void login(String userName, String password, String host, int port, String privateKey) throws IOException {
        try {
            JSch jsch = new JSch();
            if (StringUtils.isNotEmpty(privateKey)) {
                // The key file is added as an identity before the session is created, so key and
                // password can both be offered.
                jsch.addIdentity(privateKey);
            }
            session = jsch.getSession(userName, host, port);
            if (StringUtils.isNotEmpty(password)) {
                session.setPassword(password);
            }
            Properties config = new Properties();
            config.put("StrictHostKeyChecking", "no");
            session.setConfig(config);
            session.connect();
            sftp = (ChannelSftp) session.openChannel("sftp");
            sftp.connect();
        } catch (JSchException e) {
            // Closing any half-opened session or channel before rethrowing leaves both fields
            // null, so a later login starts fresh.
            logout();
            throw new IOException("SFTP登录失败:" + host + ":" + port, e);
        }
    }

    public ArrayList<ChannelSftp.LsEntry> listFiles(String path) throws SftpException {
        Vector<?> entries = sftp.ls(path);
        ArrayList<ChannelSftp.LsEntry> list = new ArrayList<>();
        for (Object o : entries) {
            ChannelSftp.LsEntry entry = (ChannelSftp.LsEntry) o;
            // ls also returns the . and .. entries; they are dropped so callers get only real
            // children.
            if (!".".equals(entry.getFilename()) && !"..".equals(entry.getFilename())) {
                list.add(entry);
            }
        }
        return list;
    }

    public void upload(String path, String fileName, InputStream inputStream) throws SftpException {
        // cd changes the working directory of the shared channel, so later relative paths resolve
        // from here.
        sftp.cd(path);
        sftp.put(inputStream, fileName);
    }

    public InputStream download(String path, String fileName) throws SftpException {
        sftp.cd(path);
        // The returned stream reads over the open channel, so it must be consumed before logout.
        return sftp.get(fileName);
    }

    public boolean delete(String path, String fileName) throws SftpException {
        sftp.cd(path);
        sftp.rm(fileName);
        // Returns true whenever it returns; a failure surfaces as SftpException instead.
        return true;
    }

    public void logout() {
        // The null checks make logout repeatable, and safe to call after a failed or missing
        // login.
        if (sftp != null) {
            sftp.disconnect();
            sftp = null;
        }
        if (session != null) {
            session.disconnect();
            session = null;
        }
        log.debug("SFTP连接已关闭");
    }
}
