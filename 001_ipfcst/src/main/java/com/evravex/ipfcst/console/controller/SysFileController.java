/*
 * Serves a small file browser over five root folders from FileUtil. It lists folders, downloads a
 * file or a zipped folder, reads a file as text, uploads, and moves files into a delete folder.
 * Each endpoint joins the caller's folder and name into one path and passes it through
 * isInsideBase, which accepts only canonical paths equal to or beneath one of the roots. Calling
 * getFileList with an empty path returns the roots themselves; later calls pass a root or
 * subfolder back in. deleteFile ends by calling getFileList, and downLoadFolder ends by calling
 * downLoadFile, so changes to those two carry over.
 */
package com.evravex.ipfcst.console.controller;

import com.evravex.ipfcst.common.core.web.vo.ResponseVO;
import com.evravex.ipfcst.console.dto.FileLogBean;
import com.evravex.ipfcst.console.util.CommonUtil;
import com.evravex.ipfcst.fileupload.util.FileUtil;

import java.io.BufferedInputStream;
import java.io.BufferedOutputStream;
import java.io.BufferedReader;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.io.OutputStream;
import java.io.UnsupportedEncodingException;
import java.net.URLEncoder;
import java.util.ArrayList;
import java.util.Hashtable;
import java.util.List;
import java.util.Map;

import javax.servlet.http.HttpServletRequest;
import javax.servlet.http.HttpServletResponse;

import org.apache.commons.lang.time.DateFormatUtils;
import org.slf4j.Logger;
import org.slf4j.LoggerFactory;
import org.springframework.web.bind.annotation.GetMapping;
import org.springframework.web.bind.annotation.PostMapping;
import org.springframework.web.bind.annotation.RequestMapping;
import org.springframework.web.bind.annotation.RequestParam;
import org.springframework.web.bind.annotation.RestController;
import org.springframework.web.multipart.MultipartFile;

@RestController
@RequestMapping("sysFile")
public class SysFileController {
    private static final Logger log = LoggerFactory.getLogger(SysFileController.class);


    /**
     * 获取文件列表
     *
     * @return
     */
    @GetMapping(value = "/getFileList")
    public ResponseVO getFileList(String path) {
        // Failures send this empty list while success sends wjList, so a rejected path or a
        // runtime error reaches the caller as an empty payload.
        List<Map<String, Object>> list = new ArrayList<Map<String, Object>>();
        List<FileLogBean> wjList = new ArrayList<>();
        try {
            // path is dereferenced directly; a null path raises NullPointerException, which the
            // RuntimeException catch below turns into a fail response.
            if (!path.isEmpty()) {
                // The folder itself must resolve inside a root; a root path is accepted because
                // isInside counts equality as inside.
                if (!isInsideBase(new File(path))) {
                    log.error("文件路径不在允许范围内：" + path);
                    return ResponseVO.fail(list);
                }
                // Each child becomes one bean whose filePath is the parent folder, not the child,
                // so an entry's full path is filePath plus the separator plus fileName, the same
                // form downLoadFile and getFileContent rebuild.
                List<File> fileList = CommonUtil.getFileSort(path);
                for (int i = 0; i < fileList.size(); i++) {
                    FileLogBean fileLogBean = new FileLogBean();
                    fileLogBean.setFileName(fileList.get(i).getName());
                    fileLogBean.setFilePath(path);
                    fileLogBean.setFileTime(DateFormatUtils.format(fileList.get(i).lastModified(), "yyyy-MM-dd HH:mm:ss"));
                    // An entry that is neither a directory nor a regular file is still listed but
                    // gets no fileType.
                    if (fileList.get(i).isDirectory()) {
                        fileLogBean.setFileType("文件夹");
                    }
                    if (fileList.get(i).isFile()) {
                        fileLogBean.setFileType("文件");
                    }
                    wjList.add(fileLogBean);
                }
            } else {
                // With no path the view is the five fixed roots, each with a display name and
                // marked as a folder; this first bean is replaced at once below.
                FileLogBean fileLogBean = new FileLogBean();

                // If a root does not exist yet, File.lastModified returns 0, so its time shows as
                // the epoch start rather than raising an error.
                String initPath = FileUtil.getDownloadFilePath();
                fileLogBean = new FileLogBean();
                fileLogBean.setFileName("下载文件");
                fileLogBean.setFilePath(initPath);
                fileLogBean.setFileTime(DateFormatUtils.format(new File(initPath).lastModified(), "yyyy-MM-dd HH:mm:ss"));
                fileLogBean.setFileType("文件夹");
                wjList.add(fileLogBean);

                initPath = FileUtil.getFileUploadPath();
                fileLogBean = new FileLogBean();
                fileLogBean.setFileName("上报文件");
                fileLogBean.setFilePath(initPath);
                fileLogBean.setFileTime(DateFormatUtils.format(new File(initPath).lastModified(), "yyyy-MM-dd HH:mm:ss"));
                fileLogBean.setFileType("文件夹");
                wjList.add(fileLogBean);

                initPath = FileUtil.getLogsPath();
                fileLogBean = new FileLogBean();
                fileLogBean.setFileName("日志文件");
                fileLogBean.setFilePath(initPath);
                fileLogBean.setFileTime(DateFormatUtils.format(new File(initPath).lastModified(), "yyyy-MM-dd HH:mm:ss"));
                fileLogBean.setFileType("文件夹");
                wjList.add(fileLogBean);

                initPath = FileUtil.getSystemFilePath();
                fileLogBean = new FileLogBean();
                fileLogBean.setFileName("系统运维资料");
                fileLogBean.setFilePath(initPath);
                fileLogBean.setFileTime(DateFormatUtils.format(new File(initPath).lastModified(), "yyyy-MM-dd HH:mm:ss"));
                fileLogBean.setFileType("文件夹");
                wjList.add(fileLogBean);


                // The order of these entries is the order the client receives. isInsideBase reads
                // the same five getters, so a root added here must also be added there, or paths
                // under it are refused.
                initPath = FileUtil.getreportFormPath();
                fileLogBean = new FileLogBean();
                fileLogBean.setFileName("自定义报表");
                fileLogBean.setFilePath(initPath);
                fileLogBean.setFileTime(DateFormatUtils.format(new File(initPath).lastModified(), "yyyy-MM-dd HH:mm:ss"));
                fileLogBean.setFileType("文件夹");
                wjList.add(fileLogBean);
            }

        } catch (RuntimeException e) {
            log.error("系统错误", e);
            return ResponseVO.fail(list);
        }

        return ResponseVO.success(wjList);
    }

    /**
     * 下载文件
     * post
     *
     * @param request
     * @param response
     * @param path
     * @param name
     * @param type
     */
    @PostMapping(value = "/downLoadFile")
    public void downLoadFile(HttpServletRequest request, HttpServletResponse response, String path, String name, String type) {
        // This type applies only if the method returns before streaming; once the file is open it
        // is replaced by the download type.
        response.setContentType("text/html;charset=utf-8");
        try {
            request.setCharacterEncoding("UTF-8");
        } catch (UnsupportedEncodingException e1) {
            log.error("系统错误：" + e1.getMessage(), e1);
        }
        // 拼装文件的完整路径  文件夹+文件名
        String downLoadPath = path + File.separator + name;
        // An empty name means path names the file itself. The header name is then the text after
        // the last platform separator, e.g. path /data/logs/app.log gives app.log.
        if (name.isEmpty()) {
            name = path.substring(path.lastIndexOf(File.separator) + 1, path.length());
            downLoadPath = path;
        }
        InputStream ins = null;
        BufferedInputStream bins = null;
        try {
            File df = new File(downLoadPath);
            // A rejected path returns with no body and no error status, so the client gets an
            // empty text/html response.
            if (!isInsideBase(df)) {
                log.error("文件路径不在允许范围内：" + downLoadPath);
                return;
            }
            // Opening the file before any header is set means a missing file throws here; the
            // exception is logged below and the response stays empty.
            ins = new FileInputStream(df);
            bins = new BufferedInputStream(ins);
            OutputStream outs = response.getOutputStream();
            // The header is set after getting the stream but before any byte is written, since
            // headers cannot change once the response commits. The name is URL-encoded, and the
            // '+' that URLEncoder gives for a space is turned into %20 so it decodes back to a
            // space.
            BufferedOutputStream bouts = new BufferedOutputStream(outs);
            // 设置响应头
            response.setHeader("Content-disposition", "attachment;filename="
                    + URLEncoder.encode(name, "UTF-8").replace("+", "%20"));
            response.setContentType("application/x-msdownload; charset=utf-8");
            // 创建缓冲区 8k
            int bytesRad = 0;
            // Copies in 8192-byte chunks. read returns how many bytes it filled, so only that many
            // are written, and -1 ends the loop at end of file.
            byte[] buff = new byte[8192];
            while ((bytesRad = bins.read(buff, 0, 8192)) != -1) {
                bouts.write(buff, 0, bytesRad);
            }
            // 刷新此缓冲的输出流
            bouts.flush();
            // 关闭流
            bouts.close();
        } catch (Exception e) {
            log.error("系统错误：" + e.getMessage(), e);
        } finally {
            // Closing bins also closes the wrapped ins, so the second close has no further effect.
            if (bins != null) {
                try {
                    bins.close();
                } catch (IOException e) {
                    e.printStackTrace();
                }
            }
            if (ins != null) {
                try {
                    ins.close();
                } catch (IOException e) {
                    e.printStackTrace();
                }
            }
        }
    }

    /**
     * 将文件移动到删除目录
     */
    @PostMapping(value = "/deleteFile")
    public ResponseVO deleteFile(String path, String name) {
        List<Map<String, Object>> list = new ArrayList<Map<String, Object>>();
        // name may list several comma-separated entries of the same folder. An empty name splits
        // into one empty entry, which is skipped below.
        String[] names = name.split(",");
        try {
            if (names.length > 0) {
                for (String n : names) {
                    // 拼装文件的完整路径  文件夹+文件名
                    String downLoadPath = path + File.separator + n;
                    File df = new File(downLoadPath);
                    // The target keeps only the entry's own name directly under the delete folder;
                    // the source folder is not kept in the target path.
                    File target = new File(FileUtil.getDeleteFilePath() + File.separator + n);
                    // A bad entry is skipped, not failed, and later entries still run. Skipped
                    // cases are an empty name, a source outside the roots, or a name that would
                    // lead out of the delete folder, e.g. one containing ../.
                    if (n.isEmpty() || !isInsideBase(df) || !isInside(new File(FileUtil.getDeleteFilePath()), target)) {
                        log.error("文件路径不在允许范围内：" + downLoadPath);
                        continue;
                    }
                    // 移动到delete目录下 (the folder is made on first use)
                    target.getParentFile().mkdirs();
                    // renameTo reports failure by returning false rather than throwing; the result
                    // is only logged, and the response is the same either way.
                    if (df.renameTo(target)) {
                        log.info("File is moved successful!");
                    } else {
                        log.error("File is failed to move !");
                    }
                }
            }
        } catch (RuntimeException e) {
            log.error("系统错误：" + e.getMessage(), e);
        } finally {
            // Returning from finally makes the refreshed listing of path the response in every
            // case, and it also overrides any exception still propagating from the try.
            return getFileList(path);
        }
    }

    /**
     * Accepts a file whose canonical path is at or under any of the five roots; a root getter that
     * returns null is skipped rather than matched.
     */
    private static boolean isInsideBase(File file) {
        String[] bases = {FileUtil.getDownloadFilePath(), FileUtil.getFileUploadPath(), FileUtil.getLogsPath(),
                FileUtil.getSystemFilePath(), FileUtil.getreportFormPath()};
        for (String base : bases) {
            if (base != null && isInside(new File(base), file)) {
                return true;
            }
        }
        return false;
    }

    /**
     * Canonical paths resolve . and .. segments and symbolic links, so a/b/../../x is compared by
     * where it really points. The separator appended before the prefix test stops root /data/log
     * from accepting /data/logs2. An IOException while resolving counts as outside.
     */
    private static boolean isInside(File base, File file) {
        try {
            String b = base.getCanonicalPath();
            String f = file.getCanonicalPath();
            return f.equals(b) || f.startsWith(b.endsWith(File.separator) ? b : b + File.separator);
        } catch (IOException e) {
            return false;
        }
    }

    // Deletes empty directory and reports whether it succeeded.
    private static void doDeleteEmptyDir(String dir) {
        // File.delete removes a directory only when it is empty, so a non-empty dir reports
        // failure here.
        boolean success = (new File(dir)).delete();
        if (success) {
            System.out.println("Successfully deleted empty directory: " + dir);
        } else {
            System.out.println("Failed to delete empty directory: " + dir);
        }
    }

    // Deletes all files and subdirectories under dir, then dir itself.
    // Returns a failed result as soon as a nested deletion reports a code other than success.
    private ResponseVO deleteDir(File dir) {
        if (dir.isDirectory()) {
            String[] children = dir.list();
            for (int i = 0; i < children.length; i++) {
                // Recursing into children first empties each directory before its own delete runs.
                ResponseVO vo = deleteDir(new File(dir, children[i]));
                if (vo.getCode() != ResponseVO.SUCCESS) {
                    return ResponseVO.fail(0);
                }
            }
        }
        // The boolean from delete is not checked, so success(1) is returned whether or not the
        // entry was removed.
        dir.delete();
        return ResponseVO.success(1);
    }

    /**
     * 文件上传
     *
     * @param file
     * @return
     */
    @PostMapping("/upload")
    public ResponseVO upload(@RequestParam("path") String path, @RequestParam("file") MultipartFile file) {
        try {
            // The client's original filename is joined to path, and the combined path is what
            // isInsideBase checks, so a filename whose .. segments escape the roots is refused.
            String filepath = path + File.separator + file.getOriginalFilename();
            if (!isInsideBase(new File(filepath))) {
                log.error("文件路径不在允许范围内：" + filepath);
                return ResponseVO.fail();
            }
            //上传 (a root folder shown by getFileList may not exist yet)
            new File(path).mkdirs();
            // transferTo writes the upload to the target, replacing any existing file of the same
            // name.
            file.transferTo(new File(filepath));
            log.info("上传文件成功");
        } catch (Exception ex) {
            // This failure returns ResponseVO.error with the exception, while a rejected path
            // above returns fail with no payload.
            log.error("上传失败" + ex);
            return ResponseVO.error(ex);
        }
        return ResponseVO.success(1);
    }

    /**
     * 获取文件内容
     *
     * @return
     */
    @GetMapping(value = "/getFileContent")
    public ResponseVO getFileContent(String path, String name) {
        List<Map<String, Object>> list = new ArrayList<Map<String, Object>>();
        // Hashtable rejects null values; this holds here because fileContent is always a non-null
        // String.
        Map<String, Object> map = new Hashtable<String, Object>();
        File file = null;
        BufferedReader br = null;
        StringBuffer sb = new StringBuffer();
        // An empty name is not handled as in downLoadFile: the path then resolves to the folder,
        // opening it as a file fails, and the catch returns fail.
        file = new File(path + File.separator + name);
        if (!isInsideBase(file)) {
            log.error("文件路径不在允许范围内：" + file.getPath());
            return ResponseVO.fail(map);
        }
        try {
            // Decodes the file as UTF-8 and reads all of it into memory in 1024-char chunks.
            br = new BufferedReader(new InputStreamReader(new FileInputStream(file), "UTF-8"));
            char[] chs = new char[1024];
            int len = 0;
            while ((len = br.read(chs)) != -1) {
                sb.append(new String(chs, 0, len));
            }
            map.put("fileContent", sb.toString());
        } catch (Exception e) {
            log.error("系统错误", e);
            return ResponseVO.fail(map);
        } finally {
            if (br != null) {
                try {
                    br.close();
                } catch (IOException e) {
                    e.printStackTrace();
                }
            }
        }
        list.add(map);
        // The payload is the map itself, with the whole text under fileContent.
        return ResponseVO.success(map);
    }

    /**
     * 下载文件夹
     *
     * @param request
     * @param response
     * @param path
     * @param name
     * @param type
     */
    @PostMapping(value = "/downLoadFolder")
    public void downLoadFolder(HttpServletRequest request, HttpServletResponse response, String path, String name, String type) {
        response.setContentType("text/html;charset=utf-8");
        try {
            request.setCharacterEncoding("UTF-8");
        } catch (UnsupportedEncodingException e1) {
            log.error("系统错误：" + e1.getMessage(), e1);
        }
        try {
            // The zip is written beside the folder, e.g. path /a and name b give folder /a/b and
            // archive /a/b.zip; both paths must lie inside a root.
            String downLoadPath = path + File.separator + name;
            String zipName = downLoadPath + ".zip";
            if (!isInsideBase(new File(downLoadPath)) || !isInsideBase(new File(zipName))) {
                log.error("文件路径不在允许范围内：" + downLoadPath);
                return;
            }
            List<File> fileList = new ArrayList<>();
            // listFiles returns null when downLoadPath is not a readable directory; the loop then
            // throws, the catch logs it, and nothing is sent.
            File[] files = new File(downLoadPath).listFiles();
            for (File file : files) {
                fileList.add(file);
            }
            // Only the folder's direct children are passed; how their contents are packed is left
            // to CommonUtil.toZip.
            FileOutputStream fos2 = new FileOutputStream(new File(zipName));
            CommonUtil.toZip(fileList, fos2);
            // 下载压缩包
            downLoadFile(request, response, path, name + ".zip", type);
            // 删除
            File deleteFile = new File(zipName);
            // The archive is removed only after the download call returns, so each request builds
            // a fresh zip; FileOutputStream overwrites a leftover archive of the same name.
            deleteFile.delete();
        } catch (Exception e) {
            log.error("系统错误：" + e.getMessage(), e);
        }
    }
}
