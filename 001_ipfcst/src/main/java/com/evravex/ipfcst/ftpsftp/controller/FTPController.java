/*
 * Serves HTTP endpoints to browse, upload to, download from and delete on an FTP server through
 * one shared ContinueFTPService. A client first posts connection details to continueFTP, which
 * connects, lists a directory and saves host, port, user and password in instance fields. The
 * other endpoints reuse that open connection. Listings become FTPSFTPDto rows, upload and delete
 * answer with a fresh listing, and download reconnects afterwards with the saved fields.
 */
package com.evravex.ipfcst.ftpsftp.controller;

import com.evravex.ipfcst.common.core.web.vo.ResponseVO;
import com.evravex.ipfcst.ftpsftp.dto.FTPSFTPDto;
import com.evravex.ipfcst.ftpsftp.service.ContinueFTPService;

import java.io.BufferedInputStream;
import java.io.BufferedOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.io.UnsupportedEncodingException;
import java.math.BigDecimal;
import java.net.URLEncoder;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.List;

import javax.servlet.http.HttpServletRequest;
import javax.servlet.http.HttpServletResponse;

import org.apache.commons.net.ftp.FTPFile;
import org.slf4j.Logger;
import org.slf4j.LoggerFactory;
import org.springframework.beans.factory.annotation.Autowired;
import org.springframework.web.bind.annotation.GetMapping;
import org.springframework.web.bind.annotation.PostMapping;
import org.springframework.web.bind.annotation.RequestBody;
import org.springframework.web.bind.annotation.RequestMapping;
import org.springframework.web.bind.annotation.RequestParam;
import org.springframework.web.bind.annotation.RestController;
import org.springframework.web.multipart.MultipartFile;

/**
 * FTP
 *
 */
@RestController
@RequestMapping("FTP")
public class FTPController {

    private static final Logger log = LoggerFactory.getLogger(FTPController.class);

    /**
     * These connection details are saved by the last successful continueFTP call. With a
     * controller's default singleton scope they are shared by every request, and they stay null
     * until continueFTP has listed a directory once.
     */
    private String remoteIp;

    private String remotePort;

    private String uploadUserName;

    private String uploadPassword;

    @Autowired
    private final ContinueFTPService continueFTPService;

    public FTPController(ContinueFTPService continueFTPService) {
        this.continueFTPService = continueFTPService;
    }

    /**
     * A non-numeric port, a failed login or a failed listing all end in the catch with one
     * message. The saved fields keep their old values, because they are set only after listFiles
     * returns.
     */
    @PostMapping("/continueFTP")
    public ResponseVO continueFTP(@RequestBody FTPSFTPDto ftpsftpDtos) throws IOException {

        SimpleDateFormat sdf = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss");
        List<FTPSFTPDto> FTPSFTPDtoList = new ArrayList<>();
        try {
            continueFTPService.initFtpClient(ftpsftpDtos.getRemoteIp(),Integer.parseInt(ftpsftpDtos.getRemotePort()),
                    ftpsftpDtos.getUploadUserName(), ftpsftpDtos.getUploadPassword());

            FTPFile[] files = continueFTPService.listFiles(ftpsftpDtos.getServicePath());
            this.remoteIp = ftpsftpDtos.getRemoteIp();
            this.remotePort = ftpsftpDtos.getRemotePort();
            this.uploadUserName = ftpsftpDtos.getUploadUserName();
            this.uploadPassword = ftpsftpDtos.getUploadPassword();

            for (int i = 0; i < files.length; i++) {
                FTPSFTPDto ftpsftpDto = new FTPSFTPDto();
                //解决中午传到linux或者ubuntu上中文乱码问题
                String name = new String(files[i].getName().getBytes("iso-8859-1"), "UTF-8");

                String s = files[i].getRawListing();
                // The first ten characters of the raw listing line serve as the permission text. A
                // shorter line throws, and the whole request then fails.
                String subStrings = s.substring(0, 10);

                BigDecimal fileSize = new BigDecimal(files[i].getSize());

                // Converts bytes to MB. Dividing by 1024 is exact in BigDecimal because 1024 is a
                // power of two, and the result is then rounded up to two places. For example,
                // 1,500,000 bytes gives 1.430511474609375, then 1.44.
                String fileSizes = fileSize.divide(new BigDecimal(1024)).
                        divide(new BigDecimal(1024)).setScale(2, BigDecimal.ROUND_CEILING).toString();

                // Adds the offset the timestamp's own zone had at instant 0, so daylight saving is
                // ignored. sdf then formats the result in the JVM default zone. For a UTC
                // timestamp the offset is 0.
                Long lastTime = files[i].getTimestamp().getTimeInMillis() + files[i].getTimestamp().getTimeZone().getOffset(0);

                ftpsftpDto.setName(name);

                if(files[i].isFile()){
                    ftpsftpDto.setFileSize(fileSizes + "MB");
                }else {
                    ftpsftpDto.setFileSize("--");
                }
                ftpsftpDto.setLastModified(sdf.format(lastTime));
                ftpsftpDto.setJurisdiction(subStrings);
                ftpsftpDto.setDirectory(files[i].isDirectory());
                FTPSFTPDtoList.add(ftpsftpDto);
            }

            return ResponseVO.success(FTPSFTPDtoList);
        } catch (Exception e){
            return ResponseVO.fail("连接失败,请检查配置信息");
        }
    }

    /**
     * Lists a path on the connection that continueFTP already opened. Only servicePath is read
     * from the body, so the credentials that upload and deleteFile copy into the DTO play no part
     * here.
     */
    @PostMapping("/openServicePath")
    public ResponseVO openServicePath(@RequestBody FTPSFTPDto ftpsftpDtos) {

        SimpleDateFormat sdf = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss");
        List<FTPSFTPDto> FTPSFTPDtoList = new ArrayList<>();
        try {

            FTPFile[] files = continueFTPService.listFiles(ftpsftpDtos.getServicePath());

            for (int i = 0; i < files.length; i++) {
                FTPSFTPDto ftpsftpDto = new FTPSFTPDto();
                //解决中午传到linux或者ubuntu上中文乱码问题
                String name = new String(files[i].getName().getBytes("iso-8859-1"), "UTF-8");

                String s = files[i].getRawListing();
                String subStrings = s.substring(0, 10);

                BigDecimal fileSize = new BigDecimal(files[i].getSize());

                String fileSizes = fileSize.divide(new BigDecimal(1024)).
                        divide(new BigDecimal(1024)).setScale(2, BigDecimal.ROUND_CEILING).toString();

                Long lastTime = files[i].getTimestamp().getTimeInMillis() + files[i].getTimestamp().getTimeZone().getOffset(0);

                ftpsftpDto.setName(name);

                if(files[i].isFile()){
                    ftpsftpDto.setFileSize(fileSizes + "MB");
                }else {
                    ftpsftpDto.setFileSize("--");
                }
                ftpsftpDto.setLastModified(sdf.format(lastTime));
                ftpsftpDto.setJurisdiction(subStrings);
                ftpsftpDto.setDirectory(files[i].isDirectory());
                FTPSFTPDtoList.add(ftpsftpDto);

            }

            return ResponseVO.success(FTPSFTPDtoList);

        } catch (Exception e){
            return ResponseVO.fail("进入下一级目录失败");
        }
    }

    @PostMapping("/downloadFile")
    public void download(HttpServletRequest request, HttpServletResponse response, String path, String name) throws IOException {
        // The response starts as HTML so that the error path can answer. It becomes a download
        // only after the stream opens.
        response.setContentType("text/html;charset=utf-8");
        try {
            request.setCharacterEncoding("UTF-8");

        } catch (UnsupportedEncodingException e) {
            log.error("系统错误：" + e.getMessage(), e);
        }

        InputStream ins = null;
        try {
            ins = continueFTPService.downLoad(name);
            BufferedInputStream bins = new BufferedInputStream(ins);
            OutputStream outs = response.getOutputStream();
            BufferedOutputStream bouts = new BufferedOutputStream(outs);
            // URLEncoder turns spaces into '+', so these are swapped for %20. For example, 'a
            // b.txt' becomes 'a%20b.txt'.
            response.setHeader("Content-disposition", "attachment;filename=" + URLEncoder.encode(name, "UTF-8").replace("+", "%20"));
            response.setContentType("application/x-msdownload");

            int bytesRead = 0;
            byte[] buffer = new byte[8192];

            while ((bytesRead = bins.read(buffer, 0, 8192)) != -1) {
                bouts.write(buffer, 0, bytesRead);
            }

            bouts.flush();
            ins.close();
            bins.close();
            bouts.close();

        } catch (Exception e) {
            log.error("系统错误：" + e.getMessage(), e);
            // Once headers or bytes have gone out, the response is committed, so the error status
            // is set only before that point.
            if (!response.isCommitted()) {
                response.sendError(HttpServletResponse.SC_INTERNAL_SERVER_ERROR);
            }
        } finally {
            if (ins != null) {
                try {
                    ins.close();
                } catch (IOException e) {
                    log.error("系统错误：" + e.getMessage(), e);
                }
            }
            try {
                // Runs after every download, whether it succeeded or failed, and reconnects with
                // the fields saved by continueFTP. If those fields are still null, parseInt throws
                // and the error is only logged.
                flush(remoteIp,remotePort,uploadUserName,uploadPassword);
            } catch (Exception e) {
                log.error("系统错误：" + e.getMessage(), e);
            }
        }
    }

    /**
     * Stores the file under its original name in path and answers with a new listing of path. Any
     * failure returns the exception text.
     */
    @PostMapping("/upload")
    public ResponseVO upload(@RequestParam("path") String  path, @RequestParam("file")MultipartFile file){

        try {
            continueFTPService.upload(path,file.getOriginalFilename(),file.getInputStream());

            FTPSFTPDto ftpsftpDto = new FTPSFTPDto();
            ftpsftpDto.setUploadPassword(uploadPassword);
            ftpsftpDto.setUploadUserName(uploadUserName);
            ftpsftpDto.setRemotePort(remotePort);
            ftpsftpDto.setRemoteIp(remoteIp);
            ftpsftpDto.setServicePath(path);

            return openServicePath(ftpsftpDto);

        } catch (Exception e){
            return ResponseVO.fail("上传文件失败"+e);
        }
    }

    @GetMapping("/closeContinue")
    public ResponseVO closeContinue() throws IOException {
        try {
            continueFTPService.close();
            return ResponseVO.success("连接已关闭");
        } catch (Exception e){
            return ResponseVO.fail("无法关闭连接");
        }
    }

    /**
     * Gives the service a directory ending in one slash: '/' stays as it is and '/data' becomes
     * '/data/'. The follow-up listing uses path unchanged.
     */
    @PostMapping("/deleteFile")
    public ResponseVO deleteFile(@RequestParam("name") String  name,@RequestParam("path") String  path){
        //这里要将字符串对应路径的文件删除才行，然后再重新显示一下。
        try {
            Boolean flag = false;
            if(path.equals("/")){
                flag = continueFTPService.delete(path, name);
            } else {
                flag = continueFTPService.delete(path + "/", name);
            }
            if(!flag){
                return ResponseVO.fail("删除文件失败");
            }

            FTPSFTPDto ftpsftpDto = new FTPSFTPDto();
            ftpsftpDto.setUploadPassword(uploadPassword);
            ftpsftpDto.setUploadUserName(uploadUserName);
            ftpsftpDto.setRemotePort(remotePort);
            ftpsftpDto.setRemoteIp(remoteIp);
            ftpsftpDto.setServicePath(path);

            return openServicePath(ftpsftpDto);
        } catch (Exception e){
            return ResponseVO.fail("删除文件失败"+e);
        }
    }

    /**
     * Closes the connection, then logs in again. If close throws, the login is skipped and the
     * exception goes to the caller.
     */
    public void flush(String host,String port,String userName,String password) throws IOException {
        continueFTPService.close();
        continueFTPService.initFtpClient(host,Integer.parseInt(port),userName, password);
    }
}
