/*
 * Thin transactional layer over UploadURLRepository: it lists all URLs or those of one upload
 * channel, saves single rows, replaces the whole table from a list, and deletes by channel id.
 * There is no caching, so each call goes straight to the repository.
 */
package com.evravex.ipfcst.fileupload.service;

import com.evravex.ipfcst.common.data.entity.UploadURL;
import com.evravex.ipfcst.common.data.repository.UploadURLRepository;

import java.util.List;

import org.springframework.beans.factory.annotation.Autowired;
import org.springframework.stereotype.Service;
import org.springframework.transaction.annotation.Propagation;
import org.springframework.transaction.annotation.Transactional;

@Service
public class UploadURLService {
    @Autowired
    private UploadURLRepository uploadURLRepository;

    @Transactional
    public List<UploadURL> findAll(){
        return uploadURLRepository.findAll();
    }

    @Transactional
    public List<UploadURL> findByUploadCahnnelId(Integer id){
        return uploadURLRepository.findByUploadChannelId(id);
    }

    @Transactional
    public void save(UploadURL uploadURL){
        uploadURLRepository.save(uploadURL);

    }

    @Transactional(propagation = Propagation.REQUIRED, rollbackFor = Exception.class)
    public void saveCloud(UploadURL uploadURL){
        uploadURLRepository.save(uploadURL);

    }

    @Transactional(propagation = Propagation.REQUIRED, rollbackFor = Exception.class)
    public void saveCloud(List<UploadURL> beans){
        // A null or empty list leaves the table as it is; otherwise every row is deleted and the
        // list inserted in one transaction, rolled back on any exception.
        if(beans != null && beans.size() > 0){
            uploadURLRepository.deleteAll();
            uploadURLRepository.saveAll(beans);
        }
    }

    @Transactional
    public void deleteByChannelId(Integer uploadChannelId){
        uploadURLRepository.deleteByUploadChannelId(uploadChannelId);
    }
}
