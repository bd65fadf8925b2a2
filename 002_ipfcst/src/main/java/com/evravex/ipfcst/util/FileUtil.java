package com.evravex.ipfcst.util;

import org.springframework.beans.factory.annotation.Value;
import org.springframework.stereotype.Component;

/**
 * File locations of the report program, taken from the settings at startup.
 */
@Component
public class FileUtil {

  private static String reportFormPath;

  /**
   * 报表目录 (ipfcst.report-form-path)
   */
  public static String getreportFormPath() {
    return reportFormPath;
  }

  @Value("${ipfcst.report-form-path}")
  public void setReportFormPath(String path) {
    FileUtil.reportFormPath = path;
  }
}
