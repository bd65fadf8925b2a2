/*
 * Checks the station record, display settings, the user menu tree and custom report definitions
 * through their HTTP endpoints, storing the needed rows first. The display test saves one setting
 * and reads three others that are not stored, expecting their defaults. It then deletes the saved
 * setting by the id from its answer. The menu test builds a small menu and a user whose menu field
 * lists ids, then reads the tree filtered by url. The report test links two attributes to a wind
 * tower, expects only one to be offered, and saves and deletes a form.
 */
package com.evravex.ipfcst;

import static com.evravex.ipfcst.common.data.constant.enums.ElectricFieldTypeEnum.E2;
import static com.evravex.ipfcst.common.data.constant.enums.EquipmentTypeEnum.WINDTOWER;
import static org.assertj.core.api.Assertions.assertThat;
import static org.springframework.test.web.servlet.request.MockMvcRequestBuilders.delete;
import static org.springframework.test.web.servlet.request.MockMvcRequestBuilders.post;


import com.evravex.ipfcst.common.data.entity.*;
import com.evravex.ipfcst.common.security.user.SysUser;
import com.jayway.jsonpath.JsonPath;
import org.junit.jupiter.api.Test;
import org.springframework.http.MediaType;

/** Station record, display settings, menu tree, custom report definitions, point attributes. */
class SettingsTest extends ReportTestSupport {

    @Test
    void stationRecordAndDisplaySettings() throws Exception {
        station(E2);
        assertThat(data("/electricField", ".name")).isEqualTo("Test station");
        // station sets backupC ten days ahead, which reads back as 10.
        assertThat(data("/getExpirationTime", "")).isEqualTo(10);

        clear(DisplayConfig.class);
        // Only showCode is sent; the answer's id is kept for the delete.
        String saved = call(post("/displayConfig").contentType(MediaType.APPLICATION_JSON).content("{\"displayCode\":\"rtWindTowerInfos\",\"showCode\":\"realValue,rDq\"}")).getContentAsString();
        // hiddenCode is expected as a single comma when every listed code is shown.
        assertThat(data("/displayConfig/rtWindTowerInfos", "['showCode','hiddenCode']")).isEqualTo(JsonPath.parse("{\"showCode\":\"realValue,rDq\",\"hiddenCode\":\",\"}").json());
        // Codes with no stored row answer defaults: 900000 ms, 10 rows and 60000 ms.
        assertThat(data("/displayConfig/timeInterval", ".showCode")).isEqualTo("900000");
        assertThat(data("/displayConfig/pageSize", ".showCode")).isEqualTo("10");
        assertThat(data("/displayConfig/eqTimeInterval", ".showCode")).isEqualTo("60000");
        // Four rows: the saved one and, by this count, one stored for each default read above.
        assertThat(repo(DisplayConfig.class).count()).isEqualTo(4);
        call(delete("/displayConfig/deleteById/" + JsonPath.read(saved, "$.data.id")));
        // After the delete, the code answers null data.
        assertThat(data("/displayConfig/rtWindTowerInfos", "")).isNull();
    }

    @Test
    void menuTreeOfAUser() throws Exception {
        clear(SysMenu.class);
        SysMenu parent = save(set(new SysMenu(), "title", "Reports", "itemPath", "/report", "url", "report"));
        // Contrast has path /report where Reports has itemPath; the expected tree shows Contrast
        // as a child of Reports.
        SysMenu child = save(set(new SysMenu(), "title", "Contrast", "path", "/report", "url", "report"));
        // Hidden is not among the user's menu ids and must not appear.
        save(set(new SysMenu(), "title", "Hidden", "path", "/report", "url", "report"));
        save(set(new SysMenu(), "title", "Console", "itemPath", "/console", "url", "console"));
        // Reuses menu-user if it exists, so repeated runs keep one such user.
        SysUser user = repo(SysUser.class).findAll().stream().filter(u -> "menu-user".equals(u.getUserName())).findFirst().orElse(new SysUser());
        // menu holds the comma-separated ids of the user's menus.
        save(set(user, "userName", "menu-user", "passWord", "x", "menu", parent.getId() + "," + child.getId()));

        assertThat(list("/sysMenu/getMenufindByName/menu-user/report", "[*].title")).containsExactly("Reports");
        assertThat(list("/sysMenu/getMenufindByName/menu-user/report", "[0].children[*].title")).containsExactly("Contrast");
        // A url that no menu has gives an empty list.
        assertThat(list("/sysMenu/getMenufindByName/menu-user/other", "")).isEmpty();
    }

    @Test
    void customReportDefinitionsAndPointAttributes() throws Exception {
        station(E2);
        clear(CustomReportForm.class, WindTowerInfo.class, ProtocolGatherDataPoint.class, EquipmentAttribute.class);
        int no = save(set(new WindTowerInfo(), "name", "WT1")).getId();
        for (String field : new String[] {"wsInst10", "status"}) {
            // Two points on the tower: wsInst10 and status.
            save(set(new ProtocolGatherDataPoint(), "equipmentId", no, "equipmentAttribute", save(set(new EquipmentAttribute(), "fieldName", field, "equipmentType", WINDTOWER))));
        }
        // Only wsInst10 is offered, although findEquipmentAttributeByEqType still returns both
        // attributes.
        assertThat(list("/protocolGatherDataPoint/" + no + "/WINDTOWER", "[*].fieldName")).containsExactly("wsInst10");
        assertThat(data("/customReportForm/findEqOptions", "[0].eq.name")).isEqualTo("WT1");
        assertThat(list("/customReportForm/findEqOptions", "[0].eqf[*].fieldName")).containsExactly("wsInst10");
        assertThat(list("/customReportForm/findEquipmentAttributeByEqType", "")).hasSize(2);

        // env names the equipment id and field as "<id>,wsInst10".
        String form = "{\"name\":\"daily\",\"interval\":15,\"dq\":1,\"env\":\"" + no + ",wsInst10\",\"timingRealTime\":\"1\",\"isUpdate\":true}";
        call(post("/customReportForm/save").contentType(MediaType.APPLICATION_JSON).content(form));
        assertThat(data("/customReportForm/findAll", "[0].env")).isEqualTo(no + ",wsInst10");
        // Deletes by the id read from findAll.
        call(delete("/customReportForm/" + data("/customReportForm/findAll", "[0].id")));
        assertThat(list("/customReportForm/findAll", "")).isEmpty();
    }
}
