package com.evravex.ipfcst.fileupload.config;

import org.apache.velocity.app.VelocityEngine;
import org.apache.velocity.runtime.RuntimeConstants;
import org.apache.velocity.runtime.log.CommonsLogLogChute;
import org.apache.velocity.runtime.resource.loader.ClasspathResourceLoader;
import org.springframework.context.annotation.Bean;
import org.springframework.context.annotation.Configuration;

/**
 * Velocity engine of the upload-file services. The services name their templates by path,
 * FileUtil.getResourceBasePath() + "/vms/E{province}/{NAME}.vm": the file loader (empty path) reads
 * that path from disk, and the classpath loader falls back to vms/E{province}/{NAME}.vm in the jar.
 */
@Configuration
public class VelocityConfig {

    @Bean
    public VelocityEngine velocityEngine() {
        VelocityEngine velocityEngine = new VelocityEngine();
        velocityEngine.setProperty(RuntimeConstants.RESOURCE_LOADER, "file,class");
        velocityEngine.setProperty(RuntimeConstants.FILE_RESOURCE_LOADER_PATH, "");
        velocityEngine.setProperty("class.resource.loader.class", ClasspathResourceLoader.class.getName());
        velocityEngine.setProperty(RuntimeConstants.INPUT_ENCODING, "UTF-8");
        velocityEngine.setProperty(RuntimeConstants.OUTPUT_ENCODING, "UTF-8");
        velocityEngine.setProperty(RuntimeConstants.RUNTIME_LOG_LOGSYSTEM_CLASS, CommonsLogLogChute.class.getName());
        velocityEngine.init();
        return velocityEngine;
    }
}
