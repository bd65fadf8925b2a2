package com.evravex.ipfcst.fileupload.util;

import java.io.File;
import java.io.IOException;
import java.nio.file.Files;
import java.nio.file.Path;
import java.nio.file.StandardCopyOption;

import org.apache.commons.codec.digest.DigestUtils;
import org.springframework.boot.SpringApplication;
import org.springframework.boot.env.EnvironmentPostProcessor;
import org.springframework.core.env.ConfigurableEnvironment;
import org.springframework.core.env.Environment;

/**
 * The console's file folders, all under one work folder (setting ipfcst.work-dir), except the
 * template base (ipfcst.resource-path). Each folder is a setting of its own (ipfcst.*-path), read
 * from the Spring environment, which this class keeps
 * as an EnvironmentPostProcessor (META-INF/spring.factories) so the paths are known before any
 * bean reads them.
 */
public class FileUtil implements EnvironmentPostProcessor {

    private static Environment environment;

    @Override
    public void postProcessEnvironment(ConfigurableEnvironment env, SpringApplication application) {
        FileUtil.environment = env;
    }

    private static String path(String key, String folder) {
        String workDir = System.getProperty("user.home") + File.separator + "ipfcstV3";
        if (environment == null) {
            return workDir + File.separator + folder;
        }
        workDir = environment.getProperty("ipfcst.work-dir", workDir);
        return environment.getProperty("ipfcst." + key, workDir + File.separator + folder);
    }

    /**
     * 资源目录，Velocity模板在 vms/E{省份} 下。默认 ""：模板名 "/vms/E.." 由类路径加载（见 VelocityConfig）
     */
    public static String getResourceBasePath() {
        return environment == null ? "" : environment.getProperty("ipfcst.resource-path", "");
    }

    /** 上报文件目录：process/error/expire/backups */
    public static String getFileUploadPath() {
        return path("upload-path", "upload");
    }

    /** 下载文件目录：new/error/backupsTemp/sdpowerplan */
    public static String getDownloadFilePath() {
        return path("download-path", "download");
    }

    public static String getTempFilePath() {
        return path("temp-path", "temp");
    }

    /** 文件管理中删除的文件移到此处 */
    public static String getDeleteFilePath() {
        return path("delete-path", "delete");
    }

    public static String getLogsPath() {
        return path("logs-path", "logs");
    }

    /** 系统运维资料：dataBackup/DQ/QX/NWP72 */
    public static String getSystemFilePath() {
        return path("system-path", "system");
    }

    public static String getZxglFilePath() {
        return path("zxgl-path", "zxgl");
    }

    public static String getreportFormPath() {
        return path("report-form-path", "reportForm");
    }

    /** 32位十六进制（大写）MD5 */
    public static String getMD5(byte[] bytes) {
        return DigestUtils.md5Hex(bytes).toUpperCase();
    }

    /**
     * Moves a file into the target folder, creating the folder and replacing a file of the same
     * name there.
     */
    public static void move(String srcFilePath, String targetDir) throws IOException {
        Path src = new File(srcFilePath).toPath();
        Path dir = Files.createDirectories(new File(targetDir).toPath());
        Files.move(src, dir.resolve(src.getFileName()), StandardCopyOption.REPLACE_EXISTING);
    }
}
