/*
 * Serves HTTP endpoints to browse, upload to, download from and delete on an SFTP server through
 * one shared ContinueSFTPService. continueSFTP logs in, lists a directory and saves the connection
 * details in instance fields. openServicePath, upload, download and deleteFile then work on that
 * session until closeContinue logs out. Each listing entry becomes an FTPSFTPDto with its name,
 * permission string, size in MB, modification time and a directory flag, and upload and delete
 * answer with a fresh listing of the same path.
 */
package com.evravex.ipfcst.ftpsftp.controller;

import com.jcraft.jsch.ChannelSftp;
import com.jcraft.jsch.SftpATTRS;
import com.evravex.ipfcst.common.core.web.vo.ResponseVO;
import com.evravex.ipfcst.ftpsftp.dto.FTPSFTPDto;
import com.evravex.ipfcst.ftpsftp.service.ContinueSFTPService;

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
 * SFTP
 *
 */
@RestController
@RequestMapping("SFTP")
public class SFTPController {

    private static final Logger log = LoggerFactory.getLogger(SFTPController.class);

    /**
     * These connection details are set by the last successful continueSFTP call and shared by
     * every request to this singleton controller. They stay null before that call.
     */
    private String remoteIp;

    private String remotePort;

    private String uploadUserName;

    private String uploadPassword;

    @Autowired
    private final ContinueSFTPService continueSFTPService;

    public SFTPController(ContinueSFTPService continueSFTPService) {
        this.continueSFTPService = continueSFTPService;
    }

    @PostMapping("/continueSFTP")
    public ResponseVO continueSFTP(@RequestBody FTPSFTPDto ftpsftpDtos) throws IOException {

        SimpleDateFormat sdf = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss");
        List<FTPSFTPDto> FTPSFTPDtoList = new ArrayList<>();
        try {
            // A bad port, a failed login or a failed listing all give the same failure message.
            // The saved fields change only after listFiles returns.
            continueSFTPService.login(ftpsftpDtos.getUploadUserName(), ftpsftpDtos.getUploadPassword(),
                    ftpsftpDtos.getRemoteIp(),Integer.parseInt(ftpsftpDtos.getRemotePort()),"");

            ArrayList<ChannelSftp.LsEntry> ftpFileArr =  continueSFTPService.listFiles(ftpsftpDtos.getServicePath());
            this.remoteIp = ftpsftpDtos.getRemoteIp();
            this.remotePort = ftpsftpDtos.getRemotePort();
            this.uploadUserName = ftpsftpDtos.getUploadUserName();
            this.uploadPassword = ftpsftpDtos.getUploadPassword();

            for (int i = 0; i < ftpFileArr.size(); i++) {
                FTPSFTPDto ftpsftpDto = new FTPSFTPDto();
                // Unlike the FTP listing, the name is used exactly as the SFTP entry returns it.
                String name = ftpFileArr.get(i).getFilename();

                SftpATTRS attrs = ftpFileArr.get(i).getAttrs();

                BigDecimal fileSize = new BigDecimal(attrs.getSize());

                String fileSizes = fileSize.divide(new BigDecimal(1024)).
                        divide(new BigDecimal(1024)).setScale(2, BigDecimal.ROUND_CEILING).toString();

                ftpsftpDto.setName(name);
                // The permission text comes from the entry's attributes, so it does not depend on
                // how a raw listing line is laid out.
                ftpsftpDto.setJurisdiction(attrs.getPermissionsString());

                // Only directories show '--'. Every other entry type, links included, shows the
                // attribute size.
                if(attrs.isDir()){
                    ftpsftpDto.setFileSize("--");
                }else {
                    ftpsftpDto.setFileSize(fileSizes + "MB");
                }

                // mtime is in seconds. It is cast to long before multiplying, because in int a
                // value such as 1,700,000,000 times 1000 would pass 2,147,483,647 and wrap.
                Long time = ((long) attrs.getMTime()) * 1000;
                // The milliseconds are formatted in the JVM default zone with no extra offset.
                ftpsftpDto.setLastModified(sdf.format(time));
                ftpsftpDto.setDirectory(attrs.isDir());
                FTPSFTPDtoList.add(ftpsftpDto);
            }

            return ResponseVO.success(FTPSFTPDtoList);
        } catch (Exception e){
            return ResponseVO.fail("连接失败,请检查配置信息");
        }
    }

    /**
     * Uses the open session without logging in again. Only servicePath is read, so the credentials
     * that upload and deleteFile put in the DTO are ignored.
     */
    @PostMapping("/openServicePath")
    public ResponseVO openServicePath(@RequestBody FTPSFTPDto ftpsftpDtos) {

        SimpleDateFormat sdf = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss");
        List<FTPSFTPDto> FTPSFTPDtoList = new ArrayList<>();
        try {

            ArrayList<ChannelSftp.LsEntry> ftpFileArr =  continueSFTPService.listFiles(ftpsftpDtos.getServicePath());

            for (int i = 0; i < ftpFileArr.size(); i++) {
                FTPSFTPDto ftpsftpDto = new FTPSFTPDto();
                String name = ftpFileArr.get(i).getFilename();

                SftpATTRS attrs = ftpFileArr.get(i).getAttrs();

                BigDecimal fileSize = new BigDecimal(attrs.getSize());

                String fileSizes = fileSize.divide(new BigDecimal(1024)).
                        divide(new BigDecimal(1024)).setScale(2, BigDecimal.ROUND_CEILING).toString();

                ftpsftpDto.setName(name);
                ftpsftpDto.setJurisdiction(attrs.getPermissionsString());

                if(attrs.isDir()){
                    ftpsftpDto.setFileSize("--");
                }else {
                    ftpsftpDto.setFileSize(fileSizes + "MB");
                }

                Long time = ((long) attrs.getMTime()) * 1000;
                ftpsftpDto.setLastModified(sdf.format(time));
                ftpsftpDto.setDirectory(attrs.isDir());
                FTPSFTPDtoList.add(ftpsftpDto);

            }

            return ResponseVO.success(FTPSFTPDtoList);

        } catch (Exception e){
            return ResponseVO.fail("进入下一级目录失败");
        }
    }

    @PostMapping("/downloadFile")
    public void download(HttpServletRequest request, HttpServletResponse response, String path, String name) throws IOException {
        response.setContentType("text/html;charset=utf-8");
        try {
            request.setCharacterEncoding("UTF-8");

        } catch (UnsupportedEncodingException e) {
            log.error("系统错误：" + e.getMessage(), e);
        }

        // try-with-resources closes ins and bins even when the copy throws. The later explicit
        // closes run only on success, and unlike the FTP controller there is no reconnect
        // afterwards.
        try (InputStream ins = continueSFTPService.download(path,name);
             BufferedInputStream bins = new BufferedInputStream(ins)) {
            OutputStream outs = response.getOutputStream();
            BufferedOutputStream bouts = new BufferedOutputStream(outs);
            // Spaces come out of URLEncoder as '+' and are swapped for %20, so 'a b.txt' becomes
            // 'a%20b.txt'.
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
            // Sets an error status only while the response is uncommitted. After bytes have gone
            // out, the failure is only logged.
            if (!response.isCommitted()) {
                response.sendError(HttpServletResponse.SC_INTERNAL_SERVER_ERROR);
            }
        }
    }

    /**
     * Writes the file under its original name into path and answers with the new listing of path.
     * A failure returns the exception text.
     */
    @PostMapping("/upload")
    public ResponseVO upload(@RequestParam("path") String  path, @RequestParam("file")MultipartFile file){

        try {
            continueSFTPService.upload(path,file.getOriginalFilename(),file.getInputStream());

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
            continueSFTPService.logout();
            return ResponseVO.success("连接已关闭");
        } catch (Exception e){
            return ResponseVO.fail("无法关闭连接");
        }
    }

    @PostMapping("/deleteFile")
    public ResponseVO deleteFile(@RequestParam("name") String  name,@RequestParam("path") String  path){
        //这里要将字符串对应路径的文件删除才行，然后再重新显示一下。
        try {
            Boolean flag = false;
            // Hands the service a directory ending in one slash: '/' stays as it is and '/data'
            // becomes '/data/'.
            if(path.equals("/")){
                flag = continueSFTPService.delete(path, name);
            } else {
                flag = continueSFTPService.delete(path + "/", name);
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

            // Re-lists path as given, without the added slash, so the client sees the directory
            // after the delete.
            return openServicePath(ftpsftpDto);
        } catch (Exception e){
            return ResponseVO.fail("删除文件失败"+e);
        }
    }

}
