/*
 * Static helpers for the file manager: list a directory newest first, and write files and whole
 * folder trees into a zip stream by recursing through subfolders.
 */
package com.evravex.ipfcst.console.util;

import java.io.File;
import java.io.IOException;
import java.io.OutputStream;
import java.nio.file.Files;
import java.util.ArrayList;
import java.util.Comparator;
import java.util.List;
import java.util.zip.ZipEntry;
import java.util.zip.ZipOutputStream;

/**
 * 文件管理用的工具方法
 */
public class CommonUtil {

    /**
     * 目录下的文件和文件夹，按最后修改时间倒序（最新的在前）；目录不存在时为空列表
     */
    public static List<File> getFileSort(String path) {
        List<File> list = new ArrayList<>();
        File[] files = new File(path).listFiles();
        if (files != null) {
            for (File f : files) {
                list.add(f);
            }
        }
        // List.sort is stable, so entries with equal modification times keep listFiles order; a
        // path that is not a readable directory makes listFiles return null and gives an empty
        // list.
        list.sort(Comparator.comparingLong(File::lastModified).reversed());
        return list;
    }

    /**
     * 将文件（文件夹连同其内容）压缩到输出流，写完后关闭流
     */
    public static void toZip(List<File> srcFiles, OutputStream out) throws IOException {
        try (ZipOutputStream zos = new ZipOutputStream(out)) {
            for (File f : srcFiles) {
                compress(f, f.getName(), zos);
            }
        }
    }

    /**
     * Entry names are relative to the chosen item: a folder logs holding a.log gives entries logs/
     * and logs/a.log; an empty folder still gets its own entry.
     */
    private static void compress(File f, String name, ZipOutputStream zos) throws IOException {
        if (f.isDirectory()) {
            zos.putNextEntry(new ZipEntry(name + "/"));
            zos.closeEntry();
            File[] children = f.listFiles();
            if (children != null) {
                for (File c : children) {
                    compress(c, name + "/" + c.getName(), zos);
                }
            }
        } else {
            zos.putNextEntry(new ZipEntry(name));
            Files.copy(f.toPath(), zos);
            zos.closeEntry();
        }
    }
}
