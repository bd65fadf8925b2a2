/*
 * Keeps upload channel rows in the database, a searchable Ehcache copy of them, and the running
 * network instances of each channel in step. Writes go through the repository and then
 * clearChannelCache, which evicts the "ufc" keys so the next get() reloads rows. Instances live in
 * the shared FileConstant.nettyInstanceMap. A 102s server is keyed by local ip plus ":" plus port
 * and is shared by the channels on that address; other protocol instances are keyed by channel id.
 * save and delete stop an old instance before the row changes, and save starts a new one after it.
 * startAllChannel rebuilds instances for every enabled channel; ftp and sftp objects never get an
 * instance.
 */
package com.evravex.ipfcst.fileupload.service;

import cn.hutool.core.util.StrUtil;

import com.evravex.ipfcst.common.data.constant.enums.ChannelStatusEnum;
import com.evravex.ipfcst.common.data.entity.UploadFileChannel;
import com.evravex.ipfcst.common.data.entity.UploadObject;
import com.evravex.ipfcst.common.data.repository.UploadFileChannelRepository;
import com.evravex.ipfcst.common.data.repository.UploadURLRepository;
import com.evravex.ipfcst.fileupload.IEC102.UploadFileNettyServer;
import com.evravex.ipfcst.fileupload.IEC102.shandong.ShanDongClient;
import com.evravex.ipfcst.fileupload.IEC102.shandong.ShanDongServer;
import com.evravex.ipfcst.fileupload.IEC102.zhejiang.ZheJiangClient;
import com.evravex.ipfcst.fileupload.config.AppenderFactory;
import com.evravex.ipfcst.fileupload.util.FileConstant;

import java.net.InetSocketAddress;
import java.util.ArrayList;
import java.util.List;
import java.util.Optional;
import java.util.stream.Collectors;

import net.sf.ehcache.Cache;
import net.sf.ehcache.Element;
import net.sf.ehcache.search.Attribute;
import net.sf.ehcache.search.Query;
import net.sf.ehcache.search.Result;
import net.sf.ehcache.search.Results;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;
import org.springframework.beans.factory.annotation.Autowired;
import org.springframework.beans.factory.annotation.Value;
import org.springframework.cache.ehcache.EhCacheCacheManager;
import org.springframework.stereotype.Service;
import org.springframework.transaction.annotation.Propagation;
import org.springframework.transaction.annotation.Transactional;

@Service
public class UploadFileChannelService {

    private static final Logger log = LoggerFactory.getLogger(UploadFileChannelService.class);
    @Autowired
    UploadFileChannelRepository uploadFileChannelRepository;

    @Autowired
    EhCacheCacheManager ehCacheCacheManager;

    @Autowired
    AppenderFactory appenderFactory;

    @Autowired
    UploadObjectService uploadObjectService;

    @Autowired
    UploadURLRepository uploadURLRepository;

    /**
     * Kept as text and parsed with Integer.parseInt each time a 102s server is built, so the
     * property must hold a whole number; it is the second argument of the UploadFileNettyServer
     * constructor.
     */
    @Value("${fileupload.nettyServer.readerIdleTime}")
    private String readerIdleTime;
    /**
     * 保存通道配置
     */
    @Transactional(propagation = Propagation.SUPPORTS)
    public UploadFileChannel save(UploadFileChannel uploadFileChannel) {

        //修改本地地址，PORT 需要先停止服务
        //在启动服务
        List<UploadObject> uploadObjectList = uploadObjectService.get();
        // Finds the channel's upload object among all objects; get(0) throws
        // IndexOutOfBoundsException when no object has this uploadObjectId, before anything is
        // stopped or stored.
        UploadObject uploadObject = uploadObjectList.stream().filter(s -> s.getId().equals(uploadFileChannel.getUploadObjectId())).collect(Collectors.toList()).get(0);
        if(!"ftp".equals(uploadObject.getUploadProtocolEnum().getCode()) && !"sftp".equals(uploadObject.getUploadProtocolEnum().getCode())) {
            // On an update the old instance is stopped and unregistered before the row is saved,
            // so the port is free when the new one starts below. A 102s server shared by other
            // channels of the stored address is left running for them, as delete does.
            if (uploadFileChannel.getId() != null) {//修改时
                // The stored row, not the incoming one, decides which address's server may stop,
                // so a changed ip or port still frees the old address; getById throws if the id is
                // not stored.
                if ("102s".equals(uploadObject.getUploadProtocolEnum().getCode())) {
                    stopServerIfLastOnAddress(getById(uploadFileChannel.getId()));
                } else {
                    // Other protocols hold one instance per channel under the id as text, for
                    // channel 7 the key "7"; destroy then remove frees that slot so the start step
                    // below can register a fresh instance.
                    if (FileConstant.nettyInstanceMap.get(uploadFileChannel.getId() + "") != null) {
                        FileConstant.nettyInstanceMap.get(uploadFileChannel.getId() + "").destroy();
                        FileConstant.nettyInstanceMap.remove(uploadFileChannel.getId() + "");
                    }
                }
            }
        }
        // saveAndFlush writes the row at once, so a repository reload inside clearChannelCache
        // already sees it; the returned entity is the one handed to the Zhejiang client and
        // returned to the caller.
        UploadFileChannel uploadFileChannel1 = uploadFileChannelRepository.saveAndFlush(uploadFileChannel);
        clearChannelCache();
        // One logback logger per upload object, built from its name, protocol message and object
        // number, goes to the Shandong and Zhejiang instances; the 102s server is built without
        // it.
        ch.qos.logback.classic.Logger logger = appenderFactory.getLogger(uploadObject.getUploadObjectName(), uploadObject.getUploadProtocolEnum().getMessage(), uploadObject.getObjectNo());
        String protocol = uploadObject.getUploadProtocolEnum().getCode();
        if ("102s".equals(protocol)) {
            // A 102s server already running on this address is reused, so a second channel on the
            // same ip and port adds no server.
            if(FileConstant.nettyInstanceMap.get(uploadFileChannel.getLocalIp() + ":" + uploadFileChannel.getLocalPort()) == null) {
                // Port text must parse as an integer; a NumberFormatException here comes after the
                // row has already been saved and flushed.
                UploadFileNettyServer uploadFileNettyServer = new UploadFileNettyServer(new InetSocketAddress(uploadFileChannel.getLocalIp(), Integer.parseInt(uploadFileChannel.getLocalPort())), Integer.parseInt(readerIdleTime));
                uploadFileNettyServer.start();
                FileConstant.nettyInstanceMap.put(uploadFileChannel.getLocalIp() + ":" + uploadFileChannel.getLocalPort(), uploadFileNettyServer);
            }
        } else if ("102m_sd_client".equals(protocol)) {
            ShanDongClient instance = new ShanDongClient(uploadFileChannel.getRemoteIp(), Integer.parseInt(uploadFileChannel.getRemotePort()), logger);
            instance.start();
            FileConstant.nettyInstanceMap.put(uploadFileChannel.getId() + "", instance);
        } else if ("102m_sd_server".equals(protocol)) {
            ShanDongServer instance = new ShanDongServer(new InetSocketAddress(uploadFileChannel.getLocalIp(), Integer.parseInt(uploadFileChannel.getLocalPort())), logger);
            instance.start();
            FileConstant.nettyInstanceMap.put(uploadFileChannel.getId() + "", instance);
        } else{
            if ("zj102_client".equals(protocol)) {
                // The status "1" is stored under "objectId-channelId", so object 3 and channel 7
                // give "3-7".
                ZheJiangClient instance = new ZheJiangClient(uploadFileChannel.getRemoteIp(), Integer.parseInt(uploadFileChannel.getRemotePort()), logger, uploadFileChannel1);
                // The Zhejiang client is put in the map under the saved entity's id before start()
                // runs, while the Shandong branches start first and register after.
                FileConstant.nettyInstanceMap.put(uploadFileChannel1.getId() + "", instance);
                instance.start();
                FileConstant.channelStatusMap.put(uploadObject.getId()+"-"+uploadFileChannel.getId(),"1");
            }
        }
        return uploadFileChannel1;
    }

    /**
     * 云端保存通道配置
     */
    @Transactional(propagation = Propagation.REQUIRED, rollbackFor = Exception.class)
    public void saveCloud(UploadFileChannel bean) {
        // Only the row and the cache change here; no instance is started or stopped, and
        // rollbackFor makes checked exceptions roll back as well.
        uploadFileChannelRepository.save(bean);
        clearChannelCache();
    }

    /**
     * 云端保存通道配置
     */
    @Transactional(propagation = Propagation.REQUIRED, rollbackFor = Exception.class)
    public void saveCloud(List<UploadFileChannel> beans) {
        // A null or empty list leaves table and cache as they are; otherwise the whole table is
        // replaced, deleteAll then saveAll in one transaction, so a failure in saveAll rolls back
        // the delete too.
        if(beans != null && beans.size()>0) {
            uploadFileChannelRepository.deleteAll();
            uploadFileChannelRepository.saveAll(beans);
            clearChannelCache();
        }
    }

    /**
     * 删除通道配置
     */
    @Transactional(propagation = Propagation.SUPPORTS)
    public void delete(UploadFileChannel uploadFileChannel) {
        // 获取当前存在的上报对象
        List<UploadObject> tempObjectList = uploadObjectService.get();
        // 获取当前需要删除通道的 上报对象
        List<UploadObject> uploadObjectList = tempObjectList.stream()
                .filter(s -> s.getId().equals(uploadFileChannel.getUploadObjectId()))
                .collect(Collectors.toList());

        // When no upload object matches, no instance is stopped, but the cache is still cleared
        // and the row still deleted.
        if(uploadObjectList.size() > 0) {
            UploadObject uploadObject = uploadObjectList.get(0);
            if(!"ftp".equals(uploadObject.getUploadProtocolEnum().getCode()) && !"sftp".equals(uploadObject.getUploadProtocolEnum().getCode())) {
                String protocol = uploadObject.getUploadProtocolEnum().getCode();
                if ("102s".equals(protocol)) {
                    // The incoming channel's own ip and port pick the server, and its row is still
                    // stored at this point, so it is part of the count.
                    stopServerIfLastOnAddress(uploadFileChannel);
                } else if ("102m_sd_client".equals(protocol) || "102m_sd_server".equals(protocol)) {
                    if (FileConstant.nettyInstanceMap.get(uploadFileChannel.getId() + "") != null) {
                        FileConstant.nettyInstanceMap.get(uploadFileChannel.getId() + "").destroy();
                        FileConstant.nettyInstanceMap.remove(uploadFileChannel.getId() + "");

                    }
                } else {
                    if ("zj102_client".equals(protocol)) {
                        if (FileConstant.nettyInstanceMap.get(uploadFileChannel.getId() + "") != null) {
                            FileConstant.nettyInstanceMap.get(uploadFileChannel.getId() + "").destroy();
                            FileConstant.nettyInstanceMap.remove(uploadFileChannel.getId() + "");
                        }
                        // The status entry is removed under the same "objectId-channelId" key that
                        // save and startAllChannel write.
                        FileConstant.channelStatusMap.remove(uploadObject.getId()+"-"+uploadFileChannel.getId());
                    }
                }
            }
        }

        // Cache entries are evicted before the row is deleted; the next get() reloads from the
        // repository.
        clearChannelCache();
        uploadFileChannelRepository.delete(uploadFileChannel);
    }

    /**
     * Stops the 102s server of the channel's local address when the channel is the last one on it
     * (a 102 server serves several masters on one port).
     */
    private void stopServerIfLastOnAddress(UploadFileChannel uploadFileChannel) {
        String tempLocalPort = uploadFileChannel.getLocalPort();
        String tempLocalIp = uploadFileChannel.getLocalIp();
        // 删除102通道时 对于本地服务同一个端口下只有一个用户 进行清理
        List<UploadFileChannel> tempList = uploadFileChannelRepository.findAll();
        List<UploadFileChannel> ufList = new ArrayList<>();
        for (UploadFileChannel uf : tempList) {
            // Rows without a remote ip or a local port are left out of the count.
            if (uf.getRemoteIp() != null && uf.getLocalPort() != null) {
                ufList.add(uf);
            }
        }

        // Counts channels on the same local ip and port whose upload user name is null or empty;
        // two such rows on one address give 2, so the server keeps running.
        List<UploadFileChannel> filterList = ufList.stream().filter(s -> s.getLocalIp().equals(tempLocalIp) && s.getLocalPort().equals(tempLocalPort) && StrUtil.hasEmpty(s.getUploadUserName()))
                .collect(Collectors.toList());
        // Only when exactly one matching row remains and a server is registered under the address
        // key is that server destroyed and its key removed; with 0 or several matches nothing
        // stops.
        if (filterList.size() == 1 && FileConstant.nettyInstanceMap.get(uploadFileChannel.getLocalIp() + ":" + uploadFileChannel.getLocalPort()) != null) {
            FileConstant.nettyInstanceMap.get(uploadFileChannel.getLocalIp() + ":" + uploadFileChannel.getLocalPort()).destroy();
            FileConstant.nettyInstanceMap.remove(uploadFileChannel.getLocalIp() + ":" + uploadFileChannel.getLocalPort());
        }
    }

    /**
     * 删除上报对象时进行关联删除通道
     */
    @Transactional
    public void deleteByObjId(Integer objId) {
        // Removes all channel rows and URL rows of the object in one transaction; instances of
        // those channels are not stopped here.
        uploadFileChannelRepository.deleteAllByUploadObjectId(objId);
        uploadURLRepository.deleteByUploadObjectId(objId);
        clearChannelCache();
    }

    /**
     * Uses get() rather than the repository, so on a cold cache all rows are first loaded and
     * cached, then their "ufc" keys are removed again.
     */
    public void clearChannelCache(){
        List<UploadFileChannel> uploadFileChannelList = get();
        Cache cache = ehCacheCacheManager.getCacheManager().getCache("searchablecache");
        for(UploadFileChannel uploadFileChannel : uploadFileChannelList){
            cache.remove("ufc"+uploadFileChannel.getId());
        }
    }

    public List<UploadFileChannel> getByObjectId(Integer id) {
        return uploadFileChannelRepository.findAllByUploadObjectId(id);
    }

    public UploadFileChannel getById(Integer id) {
        Optional<UploadFileChannel> channel = uploadFileChannelRepository.findById(id);
        // Optional.get throws NoSuchElementException when no row has this id.
        return channel.get();
    }
    public List<UploadFileChannel> get(){
        Cache cache = ehCacheCacheManager.getCacheManager().getCache("searchablecache");
        Query query = cache.createQuery();
        query.includeKeys().includeValues();
        Attribute<String> keyName = cache.getSearchAttribute("key");
        // ilike matches any key that contains "ufc" in any case; the cache needs a search
        // attribute named "key".
        query.addCriteria(keyName.ilike("*ufc*"));
        Results results = query.execute();
        List<Result> resultList = results.all();
        List<UploadFileChannel> list = new ArrayList<>();
        // Any cached "ufc" entry counts as a hit, so the list is whatever is cached; a miss loads
        // every row and caches each as "ufc" plus id, e.g. "ufc7".
        if(resultList != null && !resultList.isEmpty()){
            for (Result result : resultList) {
                UploadFileChannel e = (UploadFileChannel)result.getValue();
                list.add(e);
            }
            results.discard();
        }else {
            list = uploadFileChannelRepository.findAll();
            for(UploadFileChannel uploadFileChannel : list){
                cache.put(new Element("ufc"+uploadFileChannel.getId(),uploadFileChannel));
            }
        }
        return list;
    }

    /**
     * 启动所有已启用通道的服务
     */
    public synchronized void startAllChannel(){
        List<UploadFileChannel> uploadFileChannels = get();
        // Only channels whose status equals ChannelStatusEnum.E1 start; the status must not be
        // null, since equals is called on it.
        List<UploadFileChannel> useChannelList = uploadFileChannels.stream().filter(s->s.getChannelStatusEnum().equals(ChannelStatusEnum.E1)).collect(Collectors.toList());
        for(UploadFileChannel u : useChannelList){
            List<UploadObject> uploadObjectList = uploadObjectService.get();
            // The object list is fetched again for each channel, and get(0) throws when a channel
            // points at no object, which ends the loop for the channels after it.
            UploadObject uploadObject = uploadObjectList.stream().filter(s->s.getId().equals(u.getUploadObjectId())).collect(Collectors.toList()).get(0);
            if(!"ftp".equals(uploadObject.getUploadProtocolEnum().getCode()) &&!"sftp".equals(uploadObject.getUploadProtocolEnum().getCode())) {
                ch.qos.logback.classic.Logger logger = appenderFactory.getLogger(uploadObject.getUploadObjectName(), uploadObject.getUploadProtocolEnum().getMessage(), uploadObject.getObjectNo());

                // An instance already held under the channel id is destroyed first, so a repeated
                // call replaces Shandong and Zhejiang instances; 102s servers, keyed by address,
                // stay running and start only where absent.
                if (FileConstant.nettyInstanceMap.get(u.getId() + "") != null) {
                    FileConstant.nettyInstanceMap.get(u.getId() + "").destroy();
                    FileConstant.nettyInstanceMap.remove(u.getId() + "");
                }

                if ("102s".equals(uploadObject.getUploadProtocolEnum().getCode())) {
                    if (FileConstant.nettyInstanceMap.get(u.getLocalIp() + ":" + u.getLocalPort()) == null) {
                        UploadFileNettyServer uploadFileNettyServer = new UploadFileNettyServer(new InetSocketAddress(u.getLocalIp(), Integer.parseInt(u.getLocalPort())), Integer.parseInt(readerIdleTime));
                        log.info(u.getChannelName() + "准备开启102服务.....");
                        uploadFileNettyServer.start();
                        FileConstant.nettyInstanceMap.put(u.getLocalIp() + ":" + u.getLocalPort(), uploadFileNettyServer);
                    }
                } else if ("102m_sd_client".equals(uploadObject.getUploadProtocolEnum().getCode())) {
                    ShanDongClient instance = new ShanDongClient(u.getRemoteIp(), Integer.parseInt(u.getRemotePort()), logger);
                    instance.start();
                    FileConstant.nettyInstanceMap.put(u.getId() + "", instance);
                } else if ("102m_sd_server".equals(uploadObject.getUploadProtocolEnum().getCode())) {
                    ShanDongServer instance = new ShanDongServer(new InetSocketAddress(u.getLocalIp(), Integer.parseInt(u.getLocalPort())), logger);
                    instance.start();
                    FileConstant.nettyInstanceMap.put(u.getId() + "", instance);
                } else if ("zj102_client".equals(uploadObject.getUploadProtocolEnum().getCode())) {
                    ZheJiangClient instance = new ZheJiangClient(u.getRemoteIp(), Integer.parseInt(u.getRemotePort()), logger, u);
                    FileConstant.nettyInstanceMap.put(u.getId() + "", instance);
                    instance.start();
                    // Marks the Zhejiang channel with status "1" under "objectId-channelId", as
                    // save does.
                    FileConstant.channelStatusMap.put(uploadObject.getId() + "-" + u.getId(), "1");
                }
            }
        }
    }
}
