package com.evravex.ipfcst.fileupload.send;

import com.evravex.ipfcst.ConsoleTestSupport;
import com.evravex.ipfcst.common.data.constant.enums.ProvinceEnum;
import com.evravex.ipfcst.common.data.entity.ElectricField;
import com.evravex.ipfcst.common.data.entity.UploadFileLog;
import com.evravex.ipfcst.common.data.repository.UploadFileLogRepository;
import com.evravex.ipfcst.console.service.ElectricFieldService;
import com.jayway.jsonpath.JsonPath;

import java.io.File;
import java.net.Socket;
import java.nio.charset.StandardCharsets;
import java.util.List;
import java.util.Map;

import org.springframework.beans.factory.annotation.Autowired;
import org.springframework.http.MediaType;
import org.springframework.mock.web.MockMultipartFile;
import org.springframework.test.web.servlet.request.MockHttpServletRequestBuilder;

import static org.assertj.core.api.Assertions.assertThat;
import static org.springframework.test.web.servlet.request.MockMvcRequestBuilders.get;
import static org.springframework.test.web.servlet.request.MockMvcRequestBuilders.multipart;
import static org.springframework.test.web.servlet.request.MockMvcRequestBuilders.post;
import static org.springframework.test.web.servlet.request.MockMvcRequestBuilders.put;

/**
 * Sets up upload objects and channels through the console's HTTP API and puts files in process/ by
 * the manual upload, as a user does. Object numbers are the object ids (ErrorFileRepeatJob reads one
 * as the other). The FTP/SFTP servers are the loopback ones of .ci/ftp-sftp.sh (user upload).
 */
abstract class SendTestSupport extends ConsoleTestSupport {

    static final String USER = "upload";

    @Autowired
    ElectricFieldService electricFieldService;
    @Autowired
    UploadFileLogRepository uploadFileLogRepository;

    String token;

    String call(MockHttpServletRequestBuilder request, String json) throws Exception {
        if (token == null) {
            token = login();
        }
        request.header("Authorization", token);
        if (json != null) {
            request.contentType(MediaType.APPLICATION_JSON).content(json);
        }
        return mvc.perform(request).andReturn().getResponse().getContentAsString(StandardCharsets.UTF_8);
    }

    /** A station must exist (the 102 handlers read its province); ZheJiang needs a numeric substation id. */
    ElectricField station() throws Exception {
        ElectricField station = electricFieldService.get();
        if (station == null) {
            call(put("/electricField/"), "{\"stationCode\":\"SEND\",\"name\":\"send\",\"stationStatusEnum\":\"E1\",\"electricFieldTypeEnum\":\"E1\","
                    + "\"provinceEnum\":\"E65\",\"capacity\":100,\"gridCE\":10,\"longitude\":87.6,\"latitude\":43.8,\"netSubstationName\":\"5\"}");
            station = electricFieldService.get();
        } else if (station.getNetSubstationName() == null || !station.getNetSubstationName().matches("\\d+") || station.getProvinceEnum() == ProvinceEnum.E15) {
            station.setNetSubstationName("5");
            station.setProvinceEnum(ProvinceEnum.E65); // E15's 102 server speaks NM frames, not the stand-in master's
            electricFieldService.update(station);
        }
        return station;
    }

    /** Adds an upload object of the protocol (E1 102s ... E6 zj102_client) for type E1 files (type code 1) and returns its id. */
    int object(String name, String protocol, String charset, String d5000) throws Exception {
        call(post("/uploadObject"), "{\"uploadObjectName\":\"" + name + "\",\"objectNo\":\"" + name + "\",\"uploadFileType\":\"E1\","
                + "\"uploadFileCharSetEnum\":\"" + charset + "\",\"uploadProtocolEnum\":\"" + protocol + "\",\"uploadD5000\":\"" + d5000 + "\"}");
        List<Map<String, Object>> objects = JsonPath.read(call(get("/uploadObject"), null), "$.data[?(@.uploadObjectName=='" + name + "')]");
        Map<String, Object> object = objects.get(0);
        object.put("objectNo", no((Integer) object.get("id")));
        call(put("/uploadObject"), JsonPath.parse(object).jsonString());
        if (!call(get("/uploadFileCode"), null).contains("\"fileTypeEnum\":\"E1\"")) {
            call(post("/uploadFileCode"), "{\"fileTypeEnum\":\"E1\",\"fileTypeCode\":1}");
        }
        return (Integer) object.get("id");
    }

    static String no(int objectId) {
        return String.valueOf(1000 + objectId);
    }

    /** Saves a channel (which starts its 102 server or client) and returns its id. */
    int channel(int objectId, String name, String fields) throws Exception {
        String body = call(post("/uploadFileChannel"), "{\"uploadObjectId\":" + objectId + ",\"channelName\":\"" + name
                + "\",\"channelStatusEnum\":\"E1\"," + fields + "}");
        return JsonPath.read(body, "$.data.id");
    }

    /** Changes one field of a saved channel by PUT, as the channel page sends it back. */
    void updateChannel(int id, String field, String value) throws Exception {
        List<Map<String, Object>> channels = JsonPath.read(call(get("/uploadFileChannel"), null), "$.data[?(@.id==" + id + ")]");
        channels.get(0).put(field, value);
        assertThat(call(put("/uploadFileChannel"), JsonPath.parse(channels.get(0)).jsonString())).contains("\"code\":1");
    }

    void deleteChannel(int id) throws Exception {
        call(org.springframework.test.web.servlet.request.MockMvcRequestBuilders.delete("/uploadFileChannel/" + id), null);
    }

    /** The manual upload: the file goes to process/<objectNo>/<type> and waits in the ready map. */
    void upload(int objectId, String fileName, String content) throws Exception {
        upload(objectId, "E1", fileName, content);
    }

    void upload(int objectId, String type, String fileName, String content) throws Exception {
        if (token == null) {
            token = login();
        }
        MockMultipartFile file = new MockMultipartFile("file", fileName, "text/plain", content.getBytes(StandardCharsets.UTF_8));
        String body = mvc.perform(multipart("/uploadFileLog/uploadFile").file(file).param("uploadObject", String.valueOf(objectId))
                .param("FileTypeEnum", type).header("Authorization", token)).andReturn().getResponse().getContentAsString(StandardCharsets.UTF_8);
        assertThat(body).contains("上传成功");
    }

    UploadFileLog log(int objectId, String fileName) {
        long day = 86400000L;
        long now = System.currentTimeMillis();
        return uploadFileLogRepository.findByUploadObjectIdAndFileNameAndCreateTimeBetween(objectId, fileName,
                new java.util.Date(now - day), new java.util.Date(now + day));
    }

    /** Waits until the console has let go of the last 102 connection of this object (one link per object and IP). */
    static void awaitClosed(int objectId) throws InterruptedException {
        for (int i = 0; i < 50 && com.evravex.ipfcst.fileupload.util.FileConstant.channelIpPortMap.containsKey(objectId + "127.0.0.1"); i++) {
            Thread.sleep(100);
        }
    }

    static String content(int lines) {
        StringBuilder sb = new StringBuilder("// 短期功率预测\n");
        for (int i = 1; i <= lines; i++) {
            sb.append('#').append(i).append("\t00:").append(i % 60).append('\t').append(i * 1.5).append('\n');
        }
        return sb.toString();
    }

    static File uploadDir(String folder) {
        return new File(com.evravex.ipfcst.fileupload.util.FileUtil.getFileUploadPath(), folder);
    }

    /** Starts the loopback FTP and SFTP servers when they are not running yet. */
    static void servers() throws Exception {
        try (Socket ftp = new Socket("127.0.0.1", 21221); Socket sftp = new Socket("127.0.0.1", 21222)) {
            return;
        } catch (Exception notRunning) {
            new ProcessBuilder("bash", "../.ci/ftp-sftp.sh").inheritIO().start().waitFor();
        }
    }
}
