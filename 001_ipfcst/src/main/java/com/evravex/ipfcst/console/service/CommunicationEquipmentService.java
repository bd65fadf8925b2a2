/*
 * Lists, saves and deletes communication equipment through its repository. Also turns boolean-like
 * strings into the Chinese words for yes and no.
 */
package com.evravex.ipfcst.console.service;

import com.evravex.ipfcst.common.data.entity.CommunicationEquipment;
import com.evravex.ipfcst.common.data.repository.CommunicationEquipmentRepository;

import java.util.List;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;
import org.springframework.beans.factory.annotation.Autowired;
import org.springframework.stereotype.Service;

@Service
public class CommunicationEquipmentService {

    private static final Logger log = LoggerFactory.getLogger(CommunicationEquipmentService.class);

    @Autowired
    CommunicationEquipmentRepository communicationEquipmentRepository;

    public List<CommunicationEquipment> get(){
        return communicationEquipmentRepository.findAll();
    }

    public CommunicationEquipment save(CommunicationEquipment communicationEquipment){
        return communicationEquipmentRepository.save(communicationEquipment);
    }

    public void delete(Integer id){
        CommunicationEquipment communicationEquipment = new CommunicationEquipment();
        communicationEquipment.setId(id);
        // Deletion goes by the entity handed to the repository, and this new entity carries only
        // the given id.
        communicationEquipmentRepository.delete(communicationEquipment);
    }

    /**
     * 转为中文是否
     */
    public String formateBoolen(String str) {
        String        str1 = "";
        // "false" and "0" become 否 (no), and "true" and "1" become 是 (yes). Matching is
        // case-sensitive, so "TRUE" or any other text gives the empty string. A null argument
        // throws NullPointerException, because a switch on a String dereferences it.
        switch (str) {
            case "false":
                str1 = "否";
                break;
            case "true":
                str1 = "是";
                break;
            case "0":
                str1 = "否";
                break;
            case "1":
                str1 = "是";
                break;
        }
        return str1;
    }

}
