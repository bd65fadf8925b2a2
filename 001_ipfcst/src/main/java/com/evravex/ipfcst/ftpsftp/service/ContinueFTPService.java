/*
 * Wraps one Apache Commons Net FTP connection for listing, uploading, downloading, deleting,
 * creating and renaming remote files and directories. initFtpClient must run first, since it
 * creates the shared client field that every other method reads. Most operations first change the
 * server's working directory, so that directory persists between calls. close logs out and
 * disconnects at the end.
 */
package com.evravex.ipfcst.ftpsftp.service;

import java.io.IOException;
import java.io.InputStream;
import java.nio.charset.StandardCharsets;

import org.apache.commons.net.ftp.FTP;
import org.apache.commons.net.ftp.FTPClient;
import org.apache.commons.net.ftp.FTPFile;
import org.apache.commons.net.ftp.FTPReply;
import org.slf4j.Logger;
import org.slf4j.LoggerFactory;
import org.springframework.stereotype.Service;

@Service
public class ContinueFTPService
{
    private static final Logger log = LoggerFactory.getLogger(ContinueFTPService.class);
    /**
     * Shared connection set by initFtpClient; close does not reset it to null.
     */
    public FTPClient client;

    public void initFtpClient(String host, int port, String userName,
            String password) throws IOException
    {
        // Disconnects and replaces any earlier client.
        if (client != null && client.isConnected())
        {
            client.disconnect();
        }
        client = new FTPClient();
        client.connect(host, port);
        // A non-2xx greeting or a rejected login disconnects before throwing, so a failed attempt
        // leaves no open socket behind.
        if (!FTPReply.isPositiveCompletion(client.getReplyCode())
                || !client.login(userName, password))
        {
            client.disconnect();
            throw new IOException("FTP connect or login failed");
        }
    }

    public FTPFile[] listFiles(String remotepath) throws IOException
    {
        if (client == null)
        {
            return null;
        }
        client.enterLocalPassiveMode();
        // FTPClient sends control commands as ISO-8859-1 by default, so re-wrapping the UTF-8
        // bytes as Latin-1 chars sends those bytes unchanged; for example, a two-byte UTF-8
        // character becomes two chars.
        remotepath = new String(remotepath.getBytes(StandardCharsets.UTF_8), "iso-8859-1");
        client.changeWorkingDirectory(remotepath);
        return client.listFiles();
    }

    public boolean upload(String remotepath, String filename,
            InputStream inputStream) throws IOException
    {
        if (null == client)
        {
            return false;
        }
        boolean res = false;
        client.setFileType(FTP.BINARY_FILE_TYPE);
        client.changeWorkingDirectory(remotepath);
        // Same byte re-wrapping as in listFiles, but it starts from the JVM default encoding
        // rather than UTF-8.
        String charSet = System.getProperties().get("file.encoding").toString();
        String name = new String(filename.getBytes(charSet), "ISO-8859-1");
        res = client.storeFile(name, inputStream);
        return res;
    }

    public InputStream downLoad(String name) throws IOException
    {
        InputStream ins = null;
        try
        {

            client.setFileType(FTP.BINARY_FILE_TYPE);

            String charSet = System.getProperties().get("file.encoding").toString();
            String fileName = new String(name.getBytes(charSet), "ISO-8859-1");
            // Commons Net requires the caller to close this stream and call completePendingCommand
            // on client before issuing the next command. Failures are logged and return null.
            ins = client.retrieveFileStream(fileName);

        }
        catch( Exception e )
        {
            log.error("FTP下载错误", e);
        }
        return ins;
    }

    public boolean delete(String remotepath, String name) throws IOException
    {
        client.changeWorkingDirectory(remotepath);
        String charSet = System.getProperties().get("file.encoding").toString();
        String fileName = new String(name.getBytes(charSet), "ISO-8859-1");
        // Joins with exactly one slash, e.g. "dir" or "dir/" plus "a.txt" both give "dir/a.txt".
        return client.deleteFile(remotepath.endsWith("/") ? remotepath + fileName
                : remotepath + "/" + fileName);
    }

    public boolean makeDirectory(String remotepath) throws IOException
    {
        boolean res = false;
        if (null == client)
        {
            return res;
        }
        // For "a/b/c", the loop creates "a" then "a/b", ignoring their results so existing parents
        // do not stop it. The final call's result is returned.
        String[] item = remotepath.split("/");
        String currentPath = "";
        for (int i = 0; i < item.length - 1; i++)
        {
            currentPath = (i == 0 ? "" : currentPath + "/") + item[i];
            client.makeDirectory(currentPath);
        }

        return client.makeDirectory(remotepath);

    }

    private boolean deleteDirectory(String remotepath) throws IOException
    {
        boolean res = false;
        FTPFile[] files = listFiles(remotepath);
        // Children are removed depth-first because the server's remove-directory command needs an
        // empty directory.
        for (int i = 0; i < files.length; i++)
        {
            if (files[i].isDirectory())
            {
                deleteDirectory(remotepath + "/" + files[i].getName());
            }
            else
            {
                client.deleteFile(remotepath + "/" + files[i].getName());
            }
        }
        return client.removeDirectory(remotepath);
    }

    public boolean replaceName(String remoteOldPath, String remoteNewPath)
            throws IOException
    {
        if (null == client)
        {
            return false;
        }
        return client.rename(remoteOldPath, remoteNewPath);

    }

    public void close() throws IOException
    {
        if (null != client)
        {
            try
            {
                client.logout();
            }
            finally
            {
                // Runs even if logout throws, so the socket is still closed.
                client.disconnect();
            }
        }
    }

    public static void main(String[] args)
    {
        try
        {
            // Only prints a message; no connection is made.
            System.out.println("连接成功");
        }
        catch ( Exception e )
        {
            System.out.println("连接失败" + e);
        }
    }
}
