/*
 * Spring service that stores the configuration records of every communication tunnel. Tunnels come
 * in gather (master) and sender (slave) kinds, and each subtype is kept through its own
 * repository. Listing methods concatenate the findAll results of the relevant repositories and
 * sort them by tunnel name. Lookups, saves and deletes choose the repository from a TunnelType
 * value, from the object's runtime class or, when disabling, by probing each repository in turn.
 * Every save first stamps the current electric field's station code on the record and clears its
 * data points. Deleting a tunnel also unbinds weather stations or wind towers from its id, while
 * the tunnel's data points are removed through a separate method that tells gather from sender by
 * the type's name.
 */
package com.evravex.ipfcst.dataexchange.service;

import com.evravex.ipfcst.common.core.exception.BusinessException;
import com.evravex.ipfcst.common.core.util.SpringContextHolder;
import com.evravex.ipfcst.common.data.constant.enums.TunnelType;
import com.evravex.ipfcst.common.data.entity.BaseTunnelInfo;
import com.evravex.ipfcst.common.data.entity.ElectricField;
import com.evravex.ipfcst.common.data.entity.ProtocolGatherDataPoint;
import com.evravex.ipfcst.common.data.entity.ProtocolSenderDataPoint;
import com.evravex.ipfcst.common.data.entity.WeatherStationInfo;
import com.evravex.ipfcst.common.data.entity.WindTowerInfo;
import com.evravex.ipfcst.common.data.entity.gathertunnelinfo.FileParseTunnelInfo;
import com.evravex.ipfcst.common.data.entity.gathertunnelinfo.Gather104TcpTunnelInfo;
import com.evravex.ipfcst.common.data.entity.gathertunnelinfo.GatherCdtRtuTunnelInfo;
import com.evravex.ipfcst.common.data.entity.gathertunnelinfo.GatherModbusRtuTunnelInfo;
import com.evravex.ipfcst.common.data.entity.gathertunnelinfo.GatherModbusRtuWithTcpClientTunnelInfo;
import com.evravex.ipfcst.common.data.entity.gathertunnelinfo.GatherModbusRtuWithTcpServerTunnelInfo;
import com.evravex.ipfcst.common.data.entity.gathertunnelinfo.GatherModbusTcpTunnelInfo;
import com.evravex.ipfcst.common.data.entity.sendertunnelinfo.Sender104TcpTunnelInfo;
import com.evravex.ipfcst.common.data.entity.sendertunnelinfo.SenderCdtRtuTunnelInfo;
import com.evravex.ipfcst.common.data.entity.sendertunnelinfo.SenderModbusRtuTunnelInfo;
import com.evravex.ipfcst.common.data.entity.sendertunnelinfo.SenderModbusTcpTunnelInfo;
import com.evravex.ipfcst.console.service.ElectricFieldService;
import com.evravex.ipfcst.console.service.WeatherStationInfoService;
import com.evravex.ipfcst.console.service.WindTowerInfoService;
import com.evravex.ipfcst.dataexchange.repository.ProtocolGatherDataPointRepository;
import com.evravex.ipfcst.dataexchange.repository.ProtocolSenderDataPointRepository;
import com.evravex.ipfcst.dataexchange.repository.gathertunnelrepository.FileParseTunnelRepository;
import com.evravex.ipfcst.dataexchange.repository.gathertunnelrepository.Gather104TcpTunnelRepository;
import com.evravex.ipfcst.dataexchange.repository.gathertunnelrepository.GatherCdtRtuTunnelRepository;
import com.evravex.ipfcst.dataexchange.repository.gathertunnelrepository.GatherModbusRtuTunnelRepository;
import com.evravex.ipfcst.dataexchange.repository.gathertunnelrepository.GatherModbusRtuWithTcpClientTunnelRepository;
import com.evravex.ipfcst.dataexchange.repository.gathertunnelrepository.GatherModbusRtuWithTcpServerTunnelRepository;
import com.evravex.ipfcst.dataexchange.repository.gathertunnelrepository.GatherModbusTcpTunnelRepository;
import com.evravex.ipfcst.dataexchange.repository.sendertunnelrepository.Sender104TcpTunnelRepository;
import com.evravex.ipfcst.dataexchange.repository.sendertunnelrepository.SenderCdtRtuTunnelRepository;
import com.evravex.ipfcst.dataexchange.repository.sendertunnelrepository.SenderModbusRtuTunnelRepository;
import com.evravex.ipfcst.dataexchange.repository.sendertunnelrepository.SenderModbusTcpTunnelRepository;

import java.util.ArrayList;
import java.util.Comparator;
import java.util.List;
import java.util.Map;
import java.util.stream.Collectors;

import org.springframework.beans.factory.annotation.Autowired;
import org.springframework.cglib.beans.BeanMap;
import org.springframework.data.domain.Example;
import org.springframework.stereotype.Service;
import org.springframework.transaction.annotation.Propagation;
import org.springframework.transaction.annotation.Transactional;
import org.springframework.util.StringUtils;

/**
 * Holds no mutable state of its own: every field is a final collaborator set once by the
 * constructor, so the methods only read these references.
 */
@Service
public class TunnelInfoService {
    /**
     * One repository per tunnel subtype. Seven are gather-side and four are sender-side, and the
     * listing methods below combine exactly these two groups.
     */
    private final Gather104TcpTunnelRepository gather104TcpTunnelRepository;
    private final Sender104TcpTunnelRepository sender104TcpTunnelRepository;
    private final GatherModbusTcpTunnelRepository gatherModbusTcpTunnelRepository;
    private final SenderModbusTcpTunnelRepository senderModbusTcpTunnelRepository;
    private final GatherModbusRtuTunnelRepository gatherModbusRtuTunnelRepository;
    private final SenderModbusRtuTunnelRepository senderModbusRtuTunnelRepository;
    private final GatherCdtRtuTunnelRepository gatherCdtRtuTunnelRepository;
    private final SenderCdtRtuTunnelRepository senderCdtRtuTunnelRepository;
    private final FileParseTunnelRepository fileParseTunnelRepository;
    /**
     * Only the sender data point repository is called in the code shown; deleteDataPointById uses
     * it to remove sender points one entity at a time.
     */
    private final ProtocolGatherDataPointRepository protocolGatherDataPointRepository;
    private final ProtocolSenderDataPointRepository protocolSenderDataPointRepository;
    /**
     * Gather points are both looked up and deleted through this service, while sender points are
     * looked up through their service and deleted through the repository above.
     */
    private final ProtocolGatherDataPointService protocolGatherDataPointService;
    private final ProtocolSenderDataPointService protocolSenderDataPointService;
    /**
     * Called directly only by delete; every save method instead fetches ElectricFieldService from
     * SpringContextHolder to read the station code.
     */
    private final ElectricFieldService electricFieldService;
    /**
     * Both services are used only by delete, to clear the bindTunnel of any weather station or
     * wind tower that points at the removed tunnel id.
     */
    private final WeatherStationInfoService weatherStationInfoService;
    private final WindTowerInfoService windTowerInfoService;
    /**
     * These two repositories are appended last in getAllTunnel and getAllGatherTunnel, client
     * before server there, and server before client in findByTunnelType.
     */
    private final GatherModbusRtuWithTcpServerTunnelRepository gatherModbusRtuWithTcpServerTunnelRepository;
    private final GatherModbusRtuWithTcpClientTunnelRepository gatherModbusRtuWithTcpClientTunnelRepository;

    /**
     * Constructor injection of all eighteen collaborators; the body only stores each one in its
     * matching final field.
     */
    @Autowired
    public TunnelInfoService(Gather104TcpTunnelRepository gather104TcpTunnelRepository,
                             Sender104TcpTunnelRepository sender104TcpTunnelRepository,
                             GatherModbusTcpTunnelRepository gatherModbusTcpTunnelRepository,
                             SenderModbusTcpTunnelRepository senderModbusTcpTunnelRepository,
                             GatherModbusRtuTunnelRepository gatherModbusRtuTunnelRepository,
                             SenderModbusRtuTunnelRepository senderModbusRtuTunnelRepository,
                             GatherCdtRtuTunnelRepository gatherCdtRtuTunnelRepository,
                             SenderCdtRtuTunnelRepository senderCdtRtuTunnelRepository,
                             FileParseTunnelRepository fileParseTunnelRepository,
                             ProtocolGatherDataPointRepository protocolGatherDataPointRepository,
                             ProtocolSenderDataPointRepository protocolSenderDataPointRepository,
                             ProtocolGatherDataPointService protocolGatherDataPointService,
                             ProtocolSenderDataPointService protocolSenderDataPointService,
                             ElectricFieldService electricFieldService,
                             WeatherStationInfoService weatherStationInfoService,
                             WindTowerInfoService windTowerInfoService,
                             GatherModbusRtuWithTcpServerTunnelRepository gatherModbusRtuWithTcpServerTunnelRepository,
                             GatherModbusRtuWithTcpClientTunnelRepository gatherModbusRtuWithTcpClientTunnelRepository) {
        this.gather104TcpTunnelRepository = gather104TcpTunnelRepository;
        this.sender104TcpTunnelRepository = sender104TcpTunnelRepository;
        this.gatherModbusTcpTunnelRepository = gatherModbusTcpTunnelRepository;
        this.senderModbusTcpTunnelRepository = senderModbusTcpTunnelRepository;
        this.gatherModbusRtuTunnelRepository = gatherModbusRtuTunnelRepository;
        this.senderModbusRtuTunnelRepository = senderModbusRtuTunnelRepository;
        this.gatherCdtRtuTunnelRepository = gatherCdtRtuTunnelRepository;
        this.senderCdtRtuTunnelRepository = senderCdtRtuTunnelRepository;
        this.fileParseTunnelRepository = fileParseTunnelRepository;
        this.protocolGatherDataPointRepository = protocolGatherDataPointRepository;
        this.protocolSenderDataPointRepository = protocolSenderDataPointRepository;
        this.protocolGatherDataPointService = protocolGatherDataPointService;
        this.protocolSenderDataPointService = protocolSenderDataPointService;
        this.electricFieldService = electricFieldService;
        this.weatherStationInfoService = weatherStationInfoService;
        this.windTowerInfoService = windTowerInfoService;
        this.gatherModbusRtuWithTcpServerTunnelRepository = gatherModbusRtuWithTcpServerTunnelRepository;
        this.gatherModbusRtuWithTcpClientTunnelRepository = gatherModbusRtuWithTcpClientTunnelRepository;
    }

    /**
     * 查找所有通道
     *
     * @return list
     */
    public List<BaseTunnelInfo> getAllTunnel() {
        // Gathers all eleven tunnel repositories into one list, so a tunnel is listed once for
        // each table row that holds it; an empty database gives an empty list.
        List<BaseTunnelInfo> baseTunnelInfos = new ArrayList<>();
        // 整体按照通道名称排序
        baseTunnelInfos.addAll(gather104TcpTunnelRepository.findAll());
        baseTunnelInfos.addAll(sender104TcpTunnelRepository.findAll());
        baseTunnelInfos.addAll(gatherModbusTcpTunnelRepository.findAll());
        baseTunnelInfos.addAll(senderModbusTcpTunnelRepository.findAll());
        baseTunnelInfos.addAll(gatherModbusRtuTunnelRepository.findAll());
        baseTunnelInfos.addAll(senderModbusRtuTunnelRepository.findAll());
        baseTunnelInfos.addAll(gatherCdtRtuTunnelRepository.findAll());
        baseTunnelInfos.addAll(senderCdtRtuTunnelRepository.findAll());
        baseTunnelInfos.addAll(fileParseTunnelRepository.findAll());
        baseTunnelInfos.addAll(gatherModbusRtuWithTcpClientTunnelRepository.findAll());
        baseTunnelInfos.addAll(gatherModbusRtuWithTcpServerTunnelRepository.findAll());
        // List.sort is stable and String.compareTo is case-sensitive. So "Beta" sorts before
        // "alpha" because 'B' is 66 and 'a' is 97, and two tunnels both named "A" keep their
        // append order, with the 104 gather one ahead of the 104 sender one. A tunnel with a null
        // name makes the comparison throw NullPointerException.
        baseTunnelInfos.sort(Comparator.comparing(BaseTunnelInfo::getTunnelName));
        return baseTunnelInfos;
    }


    /**
     * 查找所有采集类通道
     *
     * @return list
     */
    public List<BaseTunnelInfo> getAllGatherTunnel() {
        // Same seven gather repositories as the "Master" branch of findByTunnelType; the two lists
        // differ only in the order before sorting, which matters only for tunnels with equal
        // names.
        List<BaseTunnelInfo> baseTunnelInfos = new ArrayList<>();
        // 整体按照通道名称排序
        baseTunnelInfos.addAll(gather104TcpTunnelRepository.findAll());
        baseTunnelInfos.addAll(gatherModbusTcpTunnelRepository.findAll());
        baseTunnelInfos.addAll(gatherModbusRtuTunnelRepository.findAll());
        baseTunnelInfos.addAll(gatherCdtRtuTunnelRepository.findAll());
        baseTunnelInfos.addAll(fileParseTunnelRepository.findAll());
        baseTunnelInfos.addAll(gatherModbusRtuWithTcpClientTunnelRepository.findAll());
        baseTunnelInfos.addAll(gatherModbusRtuWithTcpServerTunnelRepository.findAll());
        baseTunnelInfos.sort(Comparator.comparing(BaseTunnelInfo::getTunnelName));
        return baseTunnelInfos;
    }

    /**
     * 查找所有转发类通道
     *
     * @return list
     */
    public List<BaseTunnelInfo> getAllSenderTunnel() {
        // Same four sender repositories as the "Slave" branch of findByTunnelType, sorted by
        // tunnel name in the same way.
        List<BaseTunnelInfo> baseTunnelInfos = new ArrayList<>();
        // 整体按照通道名称排序
        baseTunnelInfos.addAll(sender104TcpTunnelRepository.findAll());
        baseTunnelInfos.addAll(senderModbusTcpTunnelRepository.findAll());
        baseTunnelInfos.addAll(senderModbusRtuTunnelRepository.findAll());
        baseTunnelInfos.addAll(senderCdtRtuTunnelRepository.findAll());
        baseTunnelInfos.sort(Comparator.comparing(BaseTunnelInfo::getTunnelName));
        return baseTunnelInfos;
    }


    /**
     * 保存或者更新
     *
     * @param baseTunnelInfo baseTunnelInfo
     * @return BaseTunnelInfo
     */
    public BaseTunnelInfo saveOrUpdateTunnelInfo(BaseTunnelInfo baseTunnelInfo) {
        // 赋值站点code
        baseTunnelInfo.setStationCode(SpringContextHolder.getBean(ElectricFieldService.class)
                .get()
                .getStationCode());
        // 清空数据点数据
        baseTunnelInfo.setDataPoints(null);
        // The TunnelType chooses the repository, and the object is then cast to that repository's
        // entity class. A type that does not match the runtime class, such as MODBUSTCPSLAVE on a
        // GatherModbusTcpTunnelInfo, throws ClassCastException before saving, and a null type
        // throws NullPointerException at the switch. In both cases the argument already carries
        // the new station code and null data points.
        TunnelType tunnelType = baseTunnelInfo.getTunnelType();
        switch (tunnelType) {
            case IEC104TCPMASTER:
                // Spring Data's save inserts a new entity or merges an existing one, judged by the
                // entity's new-state (usually its id), so this one call serves both create and
                // update.
                return gather104TcpTunnelRepository.save((Gather104TcpTunnelInfo) baseTunnelInfo);
            case MODBUSRTUMASTER:
                return gatherModbusRtuTunnelRepository.save((GatherModbusRtuTunnelInfo) baseTunnelInfo);
            case MODBUSTCPMASTER:
                return gatherModbusTcpTunnelRepository.save((GatherModbusTcpTunnelInfo) baseTunnelInfo);
            case MODBUSTCPSLAVE:
                return senderModbusTcpTunnelRepository.save((SenderModbusTcpTunnelInfo) baseTunnelInfo);
            case MODBUSRTUSLAVE:
                return senderModbusRtuTunnelRepository.save((SenderModbusRtuTunnelInfo) baseTunnelInfo);
            case CDTRTUSLAVE:
                return senderCdtRtuTunnelRepository.save((SenderCdtRtuTunnelInfo) baseTunnelInfo);
            case CDTRTUMASTER:
                return gatherCdtRtuTunnelRepository.save((GatherCdtRtuTunnelInfo) baseTunnelInfo);
            case IEC104TCPSLAVE:
                return sender104TcpTunnelRepository.save((Sender104TcpTunnelInfo) baseTunnelInfo);
            case FILEPARSE:
                return fileParseTunnelRepository.save((FileParseTunnelInfo) baseTunnelInfo);
            case TCPSERVERASMODBUSMASTER:
                return gatherModbusRtuWithTcpServerTunnelRepository.save((GatherModbusRtuWithTcpServerTunnelInfo) baseTunnelInfo);
            case TCPCLIENTASMODBUSMASTER:
                return gatherModbusRtuWithTcpClientTunnelRepository.save((GatherModbusRtuWithTcpClientTunnelInfo) baseTunnelInfo);
            // Reached only by a TunnelType constant not listed above; nothing is saved and the
            // caller receives null, although the argument was already changed.
            default:
                return null;
        }
    }


    /**
     * 获取全部104通道
     *
     * @return list
     */
    public List<Gather104TcpTunnelInfo> getAllGather104TcpTunnel() {
        // Only the 104 gather repository is read; the list from findAll is sorted in place by
        // tunnel name before it is returned.
        List<Gather104TcpTunnelInfo> gather104TcpTunnelInfoList
                = gather104TcpTunnelRepository.findAll();
        gather104TcpTunnelInfoList.sort(Comparator.comparing(BaseTunnelInfo::getTunnelName));
        return gather104TcpTunnelInfoList;
    }

    /**
     * 获取全部文件解析通道
     *
     * @return list
     */
    public List<FileParseTunnelInfo> getAllFileParseTunnel() {
        // Returns file parse tunnels alone, sorted by name with the same case-sensitive, stable
        // ordering as getAllTunnel.
        List<FileParseTunnelInfo> fileParseTunnelInfoList = fileParseTunnelRepository.findAll();
        fileParseTunnelInfoList.sort(Comparator.comparing(BaseTunnelInfo::getTunnelName));
        return fileParseTunnelInfoList;
    }

    /**
     * 保存或者更新文件解析通道
     *
     * @param fileParseTunnelInfo 文件解析通道
     * @return saved fileParseTunnelInfo
     */
    public FileParseTunnelInfo saveOrUpdateFileParseTunnel(FileParseTunnelInfo fileParseTunnelInfo) {
        // 赋值站点code
        fileParseTunnelInfo.setStationCode(SpringContextHolder.getBean(ElectricFieldService.class)
                .get()
                .getStationCode());
        // 清空数据点数据
        fileParseTunnelInfo.setDataPoints(null);
        // The returned entity is the persisted instance, which after a merge can be a different
        // object from the argument; reassigning the parameter makes the caller receive the saved
        // one with any generated id.
        fileParseTunnelInfo
                = fileParseTunnelRepository.save(fileParseTunnelInfo);
        return fileParseTunnelInfo;
    }

    /**
     * 根据条件获取104通道
     *
     * @param gather104TcpTunnelInfo 104通道模板对象
     * @return list
     */
    public List<Gather104TcpTunnelInfo> getGather104TcpTunnel(Gather104TcpTunnelInfo gather104TcpTunnelInfo) {
        // Query by example: each non-null property of the probe becomes an equality condition, so
        // a probe with every property null matches every 104 gather tunnel. Unlike the listing
        // methods, the result is not sorted.
        return gather104TcpTunnelRepository.findAll(Example.of(gather104TcpTunnelInfo));
    }

    /**
     * 保存或者更新104通道
     *
     * @param gather104TcpTunnelInfo 104 通道
     * @return gather104TcpTunnelInfo
     */
    @Transactional(propagation = Propagation.SUPPORTS)
    public Gather104TcpTunnelInfo saveOrUpdateGather104TcpTunnel(Gather104TcpTunnelInfo gather104TcpTunnelInfo) {
        // 赋值站点code
        gather104TcpTunnelInfo.setStationCode(SpringContextHolder.getBean(ElectricFieldService.class)
                .get()
                .getStationCode());
        // 清空数据点数据
        gather104TcpTunnelInfo.setDataPoints(null);
        // With Propagation.SUPPORTS this joins a caller's transaction if one is active and
        // otherwise runs without one, so the save then commits on its own.
        return gather104TcpTunnelRepository.save(gather104TcpTunnelInfo);
    }

    /**
     * 查找所有Sender104TcpTunnel
     *
     * @return list
     */
    public List<Sender104TcpTunnelInfo> getAllSender104TcpTunnel() {
        // Reads only the 104 sender repository and sorts by tunnel name; an empty table gives an
        // empty list.
        List<Sender104TcpTunnelInfo> sender104TcpTunnelInfos
                = sender104TcpTunnelRepository.findAll();
        sender104TcpTunnelInfos.sort(Comparator.comparing(BaseTunnelInfo::getTunnelName));
        return sender104TcpTunnelInfos;
    }

    /**
     * 查找所有GatherModbusTcpTunnel
     *
     * @return list
     */
    public List<GatherModbusTcpTunnelInfo> getAllGatherModbusTcpTunnel() {
        // Modbus TCP gather tunnels alone, sorted by name in place on the list returned by
        // findAll.
        List<GatherModbusTcpTunnelInfo> gatherModbusTcpTunnelInfoList
                = gatherModbusTcpTunnelRepository.findAll();
        gatherModbusTcpTunnelInfoList.sort(Comparator.comparing(BaseTunnelInfo::getTunnelName));
        return gatherModbusTcpTunnelInfoList;
    }


    /**
     * 保存或者更新GatherModbusTcpTunnel
     *
     * @param gatherModbusTcpTunnelInfo gatherModbusTcpTunnel对象
     * @return saved-对象
     */
    public GatherModbusTcpTunnelInfo saveOrUpdateGatherModbusTcpTunnel(GatherModbusTcpTunnelInfo gatherModbusTcpTunnelInfo) {
        // The station code always comes from the current electric field, so any station code the
        // caller put on the object is overwritten before saving.
        gatherModbusTcpTunnelInfo.setStationCode(SpringContextHolder.getBean(ElectricFieldService.class)
                .get()
                .getStationCode());
        // 清空数据点数据
        gatherModbusTcpTunnelInfo.setDataPoints(null);
        // Data points were cleared just above, so this save carries none of the data points the
        // caller attached; data points are handled through the data point services.
        return gatherModbusTcpTunnelRepository.save(gatherModbusTcpTunnelInfo);
    }

    /**
     * Lists Modbus RTU over TCP server tunnels, sorted by tunnel name like the other per-type
     * listings.
     */
    public List<GatherModbusRtuWithTcpServerTunnelInfo> getAllGatherModbusRtuWithTcpServerTunnel() {
        List<GatherModbusRtuWithTcpServerTunnelInfo> gatherModbusRtuWithTcpServerTunnelInfoList
                = gatherModbusRtuWithTcpServerTunnelRepository.findAll();
        gatherModbusRtuWithTcpServerTunnelInfoList.sort(Comparator.comparing(BaseTunnelInfo::getTunnelName));
        return gatherModbusRtuWithTcpServerTunnelInfoList;
    }


    /**
     * 保存或者更新gatherModbusRtuWithTcpServerTunnel
     *
     * @param gatherModbusRtuWithTcpServerTunnelInfo gatherModbusRtuWithTcpServerTunnel对象
     * @return saved-对象
     */
    public GatherModbusRtuWithTcpServerTunnelInfo saveOrUpdateGatherModbusRtuWithTcpServerTunnel(GatherModbusRtuWithTcpServerTunnelInfo gatherModbusRtuWithTcpServerTunnelInfo) {

        // Same stamping and clearing steps as the other save methods, applied to the Modbus RTU
        // over TCP server tunnel before its own repository saves it.
        gatherModbusRtuWithTcpServerTunnelInfo.setStationCode(SpringContextHolder.getBean(ElectricFieldService.class)
                .get()
                .getStationCode());
        // 清空数据点数据
        gatherModbusRtuWithTcpServerTunnelInfo.setDataPoints(null);
        // Insert or update follows Spring Data's new-entity check, and the returned object is the
        // persisted state.
        return gatherModbusRtuWithTcpServerTunnelRepository.save(gatherModbusRtuWithTcpServerTunnelInfo);
    }


    /**
     * 查找所有GatherModbusRtuTunnel
     *
     * @return list
     */
    public List<GatherModbusRtuTunnelInfo> getAllGatherModbusRtuTunnel() {
        // Modbus RTU gather tunnels alone; a null tunnel name in any row makes the sort throw
        // NullPointerException.
        List<GatherModbusRtuTunnelInfo> gatherModbusRtuTunnelInfoList
                = gatherModbusRtuTunnelRepository.findAll();
        gatherModbusRtuTunnelInfoList.sort(Comparator.comparing(BaseTunnelInfo::getTunnelName));
        return gatherModbusRtuTunnelInfoList;
    }


    /**
     * 保存或者更新GatherModbusRtuTunnel
     *
     * @param gatherModbusRtuTunnelInfo gatherModbusRtuTunnel对象
     * @return saved-对象
     */
    public GatherModbusRtuTunnelInfo saveOrUpdateGatherModbusRtuTunnel(GatherModbusRtuTunnelInfo gatherModbusRtuTunnelInfo) {

        // Station code is read from the current electric field each time this runs, so changing
        // the field's code affects only tunnels saved afterwards.
        gatherModbusRtuTunnelInfo.setStationCode(SpringContextHolder.getBean(ElectricFieldService.class)
                .get()
                .getStationCode());
        // 清空数据点数据
        gatherModbusRtuTunnelInfo.setDataPoints(null);
        // Reassigns the parameter to the saved instance so the returned object reflects generated
        // or merged state.
        gatherModbusRtuTunnelInfo = gatherModbusRtuTunnelRepository.save(gatherModbusRtuTunnelInfo);
        return gatherModbusRtuTunnelInfo;
    }


    /**
     * 保存或更新 GatherCdtRtuTunnel
     *
     * @param gatherCdtRtuTunnelInfo GatherCdtRtuTunnel对象
     * @return 保存后对象
     */
    public GatherCdtRtuTunnelInfo saveOrUpdateGatherCdtRtuTunnel(GatherCdtRtuTunnelInfo gatherCdtRtuTunnelInfo) {

        // CDT RTU gather tunnels are stamped and cleared exactly like the other subtypes before
        // their repository saves them.
        gatherCdtRtuTunnelInfo.setStationCode(SpringContextHolder.getBean(ElectricFieldService.class)
                .get()
                .getStationCode());
        // 清空数据点数据
        gatherCdtRtuTunnelInfo.setDataPoints(null);
        // The saved instance replaces the argument reference before it is returned.
        gatherCdtRtuTunnelInfo = gatherCdtRtuTunnelRepository.save(gatherCdtRtuTunnelInfo);
        return gatherCdtRtuTunnelInfo;
    }

    /**
     * 查找所有SenderModbusRtuTunnel
     *
     * @return list
     */
    public List<SenderModbusRtuTunnelInfo> getAllSenderModbusRtuTunnel() {
        // Modbus RTU sender tunnels sorted by name; equal names keep the order findAll produced.
        List<SenderModbusRtuTunnelInfo> senderModbusRtuTunnelInfoList
                = senderModbusRtuTunnelRepository.findAll();
        senderModbusRtuTunnelInfoList.sort(Comparator.comparing(BaseTunnelInfo::getTunnelName));
        return senderModbusRtuTunnelInfoList;
    }

    /**
     * 查找所有SenderModbusTcpTunnel
     *
     * @return list
     */
    public List<SenderModbusTcpTunnelInfo> getAllSenderModbusTcpTunnel() {
        // Modbus TCP sender tunnels sorted by name, with uppercase names ahead of lowercase ones
        // under String ordering.
        List<SenderModbusTcpTunnelInfo> senderModbusTcpTunnelInfoList
                = senderModbusTcpTunnelRepository.findAll();
        senderModbusTcpTunnelInfoList.sort(Comparator.comparing(BaseTunnelInfo::getTunnelName));
        return senderModbusTcpTunnelInfoList;
    }

    /**
     * 查找所有SenderCdtRtuTunnel
     *
     * @return list
     */
    public List<SenderCdtRtuTunnelInfo> getAllSenderCdtRtuTunnel() {
        // CDT RTU sender tunnels alone, sorted by tunnel name.
        List<SenderCdtRtuTunnelInfo> senderCdtRtuTunnelInfoList
                = senderCdtRtuTunnelRepository.findAll();
        senderCdtRtuTunnelInfoList.sort(Comparator.comparing(BaseTunnelInfo::getTunnelName));
        return senderCdtRtuTunnelInfoList;
    }

    /**
     * 查找所有GatherCdtRtuTunnel
     *
     * @return list
     */
    public List<GatherCdtRtuTunnelInfo> getAllGatherCdtRtuTunnel() {
        // CDT RTU gather tunnels alone, sorted by tunnel name.
        List<GatherCdtRtuTunnelInfo> gatherCdtRtuTunnelInfoList
                = gatherCdtRtuTunnelRepository.findAll();
        gatherCdtRtuTunnelInfoList.sort(Comparator.comparing(BaseTunnelInfo::getTunnelName));
        return gatherCdtRtuTunnelInfoList;
    }


    /**
     * 保存或更新SenderModbusTcpTunnel
     *
     * @param senderModbusTcpTunnelInfo SenderModbusTcpTunnel对象
     * @return SenderModbusTcpTunnel对象
     */
    public SenderModbusTcpTunnelInfo saveOrUpdateSenderModbusTcpTunnel(SenderModbusTcpTunnelInfo senderModbusTcpTunnelInfo) {

        // Modbus TCP sender save: the station code is overwritten from the current electric field,
        // whatever the caller sent.
        senderModbusTcpTunnelInfo.setStationCode(SpringContextHolder.getBean(ElectricFieldService.class)
                .get()
                .getStationCode());
        // 清空数据点数据
        senderModbusTcpTunnelInfo.setDataPoints(null);
        // Save returns the persisted object, which is what callers should keep using after an
        // update.
        return senderModbusTcpTunnelRepository.save(senderModbusTcpTunnelInfo);
    }

    /**
     * 保存或更新104TcpSlave
     *
     * @param sender104TcpTunnelInfo Sender104TcpTunnel对象
     * @return 保存后 Sender104TcpTunnel对象
     */
    public Sender104TcpTunnelInfo saveOrUpdateSender104TcpTunnel(Sender104TcpTunnelInfo sender104TcpTunnelInfo) {

        // 104 sender save follows the same stamping and clearing order as the gather variants.
        sender104TcpTunnelInfo.setStationCode(SpringContextHolder.getBean(ElectricFieldService.class)
                .get()
                .getStationCode());
        // 清空数据点数据
        sender104TcpTunnelInfo.setDataPoints(null);
        // Returns the saved 104 sender tunnel as persisted by its repository.
        return sender104TcpTunnelRepository.save(sender104TcpTunnelInfo);
    }


    /**
     * 保存或更新 SenderModbusRtuTunnel
     *
     * @param senderModbusRtuTunnelInfo SenderModbusRtuTunnel对象
     * @return SenderModbusRtuTunnel对象
     */
    public SenderModbusRtuTunnelInfo saveOrUpdateSenderModbusRtuTunnel(SenderModbusRtuTunnelInfo senderModbusRtuTunnelInfo) {

        // Modbus RTU sender save stamps the station code from the current electric field before
        // clearing data points.
        senderModbusRtuTunnelInfo.setStationCode(SpringContextHolder.getBean(ElectricFieldService.class)
                .get()
                .getStationCode());
        // 清空数据点数据
        senderModbusRtuTunnelInfo.setDataPoints(null);
        // The parameter is replaced by the saved instance so generated values reach the caller.
        senderModbusRtuTunnelInfo = senderModbusRtuTunnelRepository.save(senderModbusRtuTunnelInfo);
        return senderModbusRtuTunnelInfo;
    }

    /**
     * 保存或更新 senderCdtRtuTunnel
     *
     * @param senderCdtRtuTunnelInfo SenderCdtRtuTunnel对象
     * @return SenderCdtRtuTunnel对象
     */
    public SenderCdtRtuTunnelInfo saveOrUpdateSenderCdtRtuTunnel(SenderCdtRtuTunnelInfo senderCdtRtuTunnelInfo) {
        // 清空数据点数据
        senderCdtRtuTunnelInfo.setDataPoints(null);
        // 赋值站点code
        senderCdtRtuTunnelInfo.setStationCode(SpringContextHolder.getBean(ElectricFieldService.class)
                .get()
                .getStationCode());
        // Here the data points are cleared before the station code is stamped, the reverse of the
        // other save methods; both steps finish before save, so the stored state is the same.
        senderCdtRtuTunnelInfo = senderCdtRtuTunnelRepository.save(senderCdtRtuTunnelInfo);
        return senderCdtRtuTunnelInfo;
    }


    /**
     * 根据条件获取通道
     *
     * @param tunnelInfo 通道模板对象
     * @return list
     */
    public List<BaseTunnelInfo> getTunnelInfo(BaseTunnelInfo tunnelInfo) {
        // The instanceof checks run top to bottom, so a probe that is an instance of more than one
        // listed class goes only to the first matching repository.
        List<BaseTunnelInfo> baseTunnelInfos = new ArrayList<>();
        // Dispatches on the probe's runtime class and queries the matching repository by example.
        // A null probe, or any subtype not tested here, yields an empty list.
        if (tunnelInfo instanceof Gather104TcpTunnelInfo) {
            // Example.of turns the probe's non-null properties into equality conditions against
            // the 104 gather table.
            baseTunnelInfos.addAll(gather104TcpTunnelRepository.findAll(Example.of((Gather104TcpTunnelInfo) tunnelInfo)));

        } else if (tunnelInfo instanceof Sender104TcpTunnelInfo) {
            baseTunnelInfos.addAll(sender104TcpTunnelRepository.findAll(Example.of((Sender104TcpTunnelInfo) tunnelInfo)));


        } else if (tunnelInfo instanceof GatherModbusRtuTunnelInfo) {
            baseTunnelInfos.addAll(gatherModbusRtuTunnelRepository.findAll(Example.of((GatherModbusRtuTunnelInfo) tunnelInfo)));


        } else if (tunnelInfo instanceof GatherModbusTcpTunnelInfo) {
            baseTunnelInfos.addAll(gatherModbusTcpTunnelRepository.findAll(Example.of((GatherModbusTcpTunnelInfo) tunnelInfo)));

        } else if (tunnelInfo instanceof SenderModbusTcpTunnelInfo) {
            baseTunnelInfos.addAll(senderModbusTcpTunnelRepository.findAll(Example.of((SenderModbusTcpTunnelInfo) tunnelInfo)));


        } else if (tunnelInfo instanceof SenderModbusRtuTunnelInfo) {
            baseTunnelInfos.addAll(senderModbusRtuTunnelRepository.findAll(Example.of((SenderModbusRtuTunnelInfo) tunnelInfo)));


        } else if (tunnelInfo instanceof SenderCdtRtuTunnelInfo) {
            baseTunnelInfos.addAll(senderCdtRtuTunnelRepository.findAll(Example.of((SenderCdtRtuTunnelInfo) tunnelInfo)));


        } else if (tunnelInfo instanceof GatherCdtRtuTunnelInfo) {
            baseTunnelInfos.addAll(gatherCdtRtuTunnelRepository.findAll(Example.of((GatherCdtRtuTunnelInfo) tunnelInfo)));


        } else if (tunnelInfo instanceof FileParseTunnelInfo) {
            baseTunnelInfos.addAll(fileParseTunnelRepository.findAll(Example.of((FileParseTunnelInfo) tunnelInfo)));
        } else if (tunnelInfo instanceof GatherModbusRtuWithTcpServerTunnelInfo) {
            baseTunnelInfos.addAll(gatherModbusRtuWithTcpServerTunnelRepository.findAll(Example.of((GatherModbusRtuWithTcpServerTunnelInfo) tunnelInfo)));
        } else if (tunnelInfo instanceof GatherModbusRtuWithTcpClientTunnelInfo) {
            baseTunnelInfos.addAll(gatherModbusRtuWithTcpClientTunnelRepository.findAll(Example.of((GatherModbusRtuWithTcpClientTunnelInfo) tunnelInfo)));
        }
        // Results come from at most one repository, yet are still sorted by tunnel name so the
        // order matches the other listing methods.
        baseTunnelInfos.sort(Comparator.comparing(BaseTunnelInfo::getTunnelName));
        return baseTunnelInfos;
    }

    /**
     * 根据Id 和 type获取通道信息
     *
     * @param tunnelId   tunnelId
     * @param tunnelType tunnelType
     * @return tunnelInfo
     */
    public BaseTunnelInfo getTunnelById(String tunnelId, TunnelType tunnelType) {
        // getOne returns a JPA reference that may not hit the database yet. A missing id is
        // therefore not reported here; it fails with EntityNotFoundException when the returned
        // object's state is first read. A null tunnelType throws NullPointerException at the
        // switch.
        switch (tunnelType) {
            case IEC104TCPMASTER:
                return gather104TcpTunnelRepository.getOne(tunnelId);
            case MODBUSRTUMASTER:
                return gatherModbusRtuTunnelRepository.getOne(tunnelId);
            case MODBUSTCPMASTER:
                return gatherModbusTcpTunnelRepository.getOne(tunnelId);
            case MODBUSTCPSLAVE:
                return senderModbusTcpTunnelRepository.getOne(tunnelId);
            case MODBUSRTUSLAVE:
                return senderModbusRtuTunnelRepository.getOne(tunnelId);
            case CDTRTUSLAVE:
                return senderCdtRtuTunnelRepository.getOne(tunnelId);
            case CDTRTUMASTER:
                return gatherCdtRtuTunnelRepository.getOne(tunnelId);
            case IEC104TCPSLAVE:
                return sender104TcpTunnelRepository.getOne(tunnelId);
            case FILEPARSE:
                return fileParseTunnelRepository.getOne(tunnelId);
            case TCPSERVERASMODBUSMASTER:
                return gatherModbusRtuWithTcpServerTunnelRepository.getOne(tunnelId);
            case TCPCLIENTASMODBUSMASTER:
                return gatherModbusRtuWithTcpClientTunnelRepository.getOne(tunnelId);
            default:
                // Any TunnelType constant without a case above yields null rather than an
                // exception.
                return null;
        }
    }

    /**
     * 根据通道类型获取通道信息
     *
     * @param tunnelType tunnelType
     * @return List<BaseTunnelInfo>
     */
    public List<BaseTunnelInfo> findByTunnelType(String tunnelType) {
        // Accepts three kinds of input: the literal "Slave", the literal "Master", or the exact
        // name of a TunnelType constant.
        List<BaseTunnelInfo> baseTunnelInfos = new ArrayList<>();

        // The comparisons are case-sensitive, so only "Slave" and "Master" take these grouped
        // branches. A null argument fails both equals checks and reaches valueOf, which throws
        // NullPointerException.
        if ("Slave".equals(tunnelType)) {
            baseTunnelInfos.addAll(sender104TcpTunnelRepository.findAll());
            baseTunnelInfos.addAll(senderModbusTcpTunnelRepository.findAll());
            baseTunnelInfos.addAll(senderModbusRtuTunnelRepository.findAll());
            baseTunnelInfos.addAll(senderCdtRtuTunnelRepository.findAll());
        } else if ("Master".equals(tunnelType)) {
            baseTunnelInfos.addAll(gather104TcpTunnelRepository.findAll());
            baseTunnelInfos.addAll(gatherModbusTcpTunnelRepository.findAll());
            baseTunnelInfos.addAll(gatherModbusRtuTunnelRepository.findAll());
            baseTunnelInfos.addAll(gatherCdtRtuTunnelRepository.findAll());
            baseTunnelInfos.addAll(fileParseTunnelRepository.findAll());
            baseTunnelInfos.addAll(gatherModbusRtuWithTcpServerTunnelRepository.findAll());
            baseTunnelInfos.addAll(gatherModbusRtuWithTcpClientTunnelRepository.findAll());
        } else {
            // Enum.valueOf needs an exact constant name and throws IllegalArgumentException
            // otherwise. For example, "FILEPARSE" resolves and reads only the file parse
            // repository.
            TunnelType type = TunnelType.valueOf(tunnelType);
            switch (type) {
                case IEC104TCPMASTER:
                    baseTunnelInfos.addAll(gather104TcpTunnelRepository.findAll());
                    break;
                case MODBUSRTUMASTER:
                    baseTunnelInfos.addAll(gatherModbusRtuTunnelRepository.findAll());
                    break;
                case MODBUSTCPMASTER:
                    baseTunnelInfos.addAll(gatherModbusTcpTunnelRepository.findAll());
                    break;
                case MODBUSTCPSLAVE:
                    baseTunnelInfos.addAll(senderModbusTcpTunnelRepository.findAll());
                    break;
                case MODBUSRTUSLAVE:
                    baseTunnelInfos.addAll(senderModbusRtuTunnelRepository.findAll());
                    break;
                case CDTRTUSLAVE:
                    baseTunnelInfos.addAll(senderCdtRtuTunnelRepository.findAll());
                    break;
                case CDTRTUMASTER:
                    baseTunnelInfos.addAll(gatherCdtRtuTunnelRepository.findAll());
                    break;
                case IEC104TCPSLAVE:
                    baseTunnelInfos.addAll(sender104TcpTunnelRepository.findAll());
                    break;
                case FILEPARSE:
                    baseTunnelInfos.addAll(fileParseTunnelRepository.findAll());
                    break;
                case TCPSERVERASMODBUSMASTER:
                    baseTunnelInfos.addAll(gatherModbusRtuWithTcpServerTunnelRepository.findAll());
                    break;
                case TCPCLIENTASMODBUSMASTER:
                    baseTunnelInfos.addAll(gatherModbusRtuWithTcpClientTunnelRepository.findAll());
                    break;
                // A constant with no case leaves the list empty, so an empty sorted list is
                // returned.
                default:
                    break;
            }
        }
        // Sorting happens for all three paths, including the single-repository case, so callers
        // always get name order.
        baseTunnelInfos.sort(Comparator.comparing(BaseTunnelInfo::getTunnelName));
        return baseTunnelInfos;
    }


    /**
     * 根据通道id删除通道
     *
     * @param id         通道id
     * @param tunnelType tunnelType
     * @throws BusinessException 资源异常
     */
    @Transactional(propagation = Propagation.SUPPORTS)
    public void delete(String id, String tunnelType) throws BusinessException {
        // StringUtils.isEmpty is true for both null and "", so either is rejected with a
        // BusinessException; an id of spaces passes this check.
        if (StringUtils.isEmpty(id)) {
            throw new BusinessException("通道id不能为空!");
        }

        // The electric field is loaded before anything is deleted; its type later decides whether
        // weather stations or wind towers are unbound.
        ElectricField electricField = electricFieldService.get();
        TunnelType type = null;
        // valueOf throws IllegalArgumentException for an unknown name and NullPointerException for
        // null, before any repository is touched; the earlier null assignment is always replaced.
        type = TunnelType.valueOf(tunnelType);

        // Only the repository of the given type is asked to delete the id; the same id in another
        // tunnel table is left alone.
        switch (type) {
            case IEC104TCPMASTER:
                gather104TcpTunnelRepository.deleteById(id);
                break;
            case MODBUSRTUMASTER:
                gatherModbusRtuTunnelRepository.deleteById(id);
                break;
            case MODBUSTCPMASTER:
                gatherModbusTcpTunnelRepository.deleteById(id);
                break;
            case MODBUSTCPSLAVE:
                senderModbusTcpTunnelRepository.deleteById(id);
                break;
            case MODBUSRTUSLAVE:
                senderModbusRtuTunnelRepository.deleteById(id);
                break;
            case CDTRTUSLAVE:
                senderCdtRtuTunnelRepository.deleteById(id);
                break;
            case CDTRTUMASTER:
                gatherCdtRtuTunnelRepository.deleteById(id);
                break;
            case IEC104TCPSLAVE:
                sender104TcpTunnelRepository.deleteById(id);
                break;
            case FILEPARSE:
                fileParseTunnelRepository.deleteById(id);
                break;
            case TCPSERVERASMODBUSMASTER:
                gatherModbusRtuWithTcpServerTunnelRepository.deleteById(id);
                break;
            case TCPCLIENTASMODBUSMASTER:
                gatherModbusRtuWithTcpClientTunnelRepository.deleteById(id);
                break;
            // A constant without a case deletes nothing, but the binding cleanup below still runs
            // for the id.
            default:
                break;
        }

        // 电场类型为E1时解除气象站与该通道的绑定，否则解除测风塔与该通道的绑定
        // 消除气象站和通道绑定不一致的问题
        if (electricField.getElectricFieldTypeEnum().toString().equals("E1")) {
            // Every weather station is loaded and filtered in memory by its bindTunnel, so the
            // cost grows with the number of stations, not with the number bound to this tunnel.
            List<WeatherStationInfo> weatherStationInfoList = weatherStationInfoService.getAll();
            // For example, stations bound to "t1", "t2" and null, with id "t1", yield one match;
            // the null-binding check keeps equals from being called on null.
            List<WeatherStationInfo> filterWeatherStationInfoList = weatherStationInfoList.stream().filter(w -> w.getBindTunnel() != null && w.getBindTunnel().equals(id)).collect(Collectors.toList());
            if (filterWeatherStationInfoList.size() > 0) {
                for (WeatherStationInfo weatherStationInfo : filterWeatherStationInfoList) {
                    weatherStationInfo.setBindTunnel(null);
                    // Each matched station is updated separately with its binding cleared; with
                    // Propagation.SUPPORTS these updates share a transaction only if the caller
                    // opened one.
                    weatherStationInfoService.update(weatherStationInfo);
                }
            }
        } else {
            // Every field type other than E1 takes this branch and unbinds wind towers instead of
            // weather stations.
            List<WindTowerInfo> windTowerInfoList = windTowerInfoService.getAll();
            List<WindTowerInfo> filterWindTowerInfoList = windTowerInfoList.stream().filter(w -> w.getBindTunnel() != null && w.getBindTunnel().equals(id)).collect(Collectors.toList());
            if (filterWindTowerInfoList.size() > 0 && filterWindTowerInfoList != null) {
                for (WindTowerInfo windTowerInfo : filterWindTowerInfoList) {
                    windTowerInfo.setBindTunnel(null);
                    // Each wind tower whose bindTunnel equals the deleted id is saved back with
                    // the binding cleared; towers bound elsewhere are not touched. Data points of
                    // the tunnel are not removed here; deleteDataPointById does that separately.
                    windTowerInfoService.update(windTowerInfo);
                }
            }
        }
    }

    /**
     * Probes the repositories in this fixed order and disables the first one holding the id. An id
     * held by none returns null without saving.
     */
    public BaseTunnelInfo shuntDownTunnelById(String tunnelId) {
        // Stays null when no repository holds the id, which is what the method returns in that
        // case.
        BaseTunnelInfo baseTunnelInfo = null;
        // Each probe costs an existsById query, and a match adds a findById; the get() relies on
        // the row that existsById just confirmed.
        if (gather104TcpTunnelRepository.existsById(tunnelId)) { // 104Master
            // The stored entity is loaded and written back with isEnable=false; its other fields
            // are kept.
            Gather104TcpTunnelInfo info = gather104TcpTunnelRepository.findById(tunnelId).get();
            // Writing the same id back keeps the save an update of the loaded row rather than a
            // new record.
            info.setId(tunnelId);
            info.setIsEnable(false);
            baseTunnelInfo = gather104TcpTunnelRepository.save(info);
        } else if (sender104TcpTunnelRepository.existsById(tunnelId)) {  // 104Slave
            Sender104TcpTunnelInfo info = sender104TcpTunnelRepository.findById(tunnelId).get();
            info.setId(tunnelId);
            info.setIsEnable(false);
            baseTunnelInfo = sender104TcpTunnelRepository.save(info);
        } else if (gatherModbusTcpTunnelRepository.existsById(tunnelId)) {   // ModbusTCPMaster
            GatherModbusTcpTunnelInfo info = gatherModbusTcpTunnelRepository.findById(tunnelId).get();
            info.setId(tunnelId);
            info.setIsEnable(false);
            baseTunnelInfo = gatherModbusTcpTunnelRepository.save(info);
        } else if (senderModbusTcpTunnelRepository.existsById(tunnelId)) {   // ModbusTCPSlave
            SenderModbusTcpTunnelInfo info = senderModbusTcpTunnelRepository.findById(tunnelId).get();
            info.setId(tunnelId);
            info.setIsEnable(false);
            baseTunnelInfo = senderModbusTcpTunnelRepository.save(info);
        } else if (gatherModbusRtuTunnelRepository.existsById(tunnelId)) { // ModbusRtuMaster
            GatherModbusRtuTunnelInfo info = gatherModbusRtuTunnelRepository.findById(tunnelId).get();
            info.setId(tunnelId);
            info.setIsEnable(false);
            baseTunnelInfo = gatherModbusRtuTunnelRepository.save(info);
        } else if (senderCdtRtuTunnelRepository.existsById(tunnelId)) {  // cdtRtuSlave
            SenderCdtRtuTunnelInfo info = senderCdtRtuTunnelRepository.findById(tunnelId).get();
            info.setId(tunnelId);
            info.setIsEnable(false);
            baseTunnelInfo = senderCdtRtuTunnelRepository.save(info);
        } else if (senderModbusRtuTunnelRepository.existsById(tunnelId)) {   // modbusRtuSlave
            SenderModbusRtuTunnelInfo info = senderModbusRtuTunnelRepository.findById(tunnelId).get();
            info.setId(tunnelId);
            info.setIsEnable(false);
            baseTunnelInfo = senderModbusRtuTunnelRepository.save(info);
        } else if (gatherCdtRtuTunnelRepository.existsById(tunnelId)) { // cdtRtuMaster
            GatherCdtRtuTunnelInfo info = gatherCdtRtuTunnelRepository.findById(tunnelId).get();
            info.setId(tunnelId);
            info.setIsEnable(false);
            baseTunnelInfo =  gatherCdtRtuTunnelRepository.save(info);
        } else if (fileParseTunnelRepository.existsById(tunnelId)) { // fileParse
            // These last three branches skip setId; the entity came from findById with this id, so
            // save still updates that row.
            FileParseTunnelInfo info = fileParseTunnelRepository.findById(tunnelId).get();
            info.setIsEnable(false);
            baseTunnelInfo = fileParseTunnelRepository.save(info);
        } else if (gatherModbusRtuWithTcpServerTunnelRepository.existsById(tunnelId)) { // tcpServerAsModbusMaster
            GatherModbusRtuWithTcpServerTunnelInfo info = gatherModbusRtuWithTcpServerTunnelRepository.findById(tunnelId).get();
            info.setIsEnable(false);
            baseTunnelInfo = gatherModbusRtuWithTcpServerTunnelRepository.save(info);
        } else if (gatherModbusRtuWithTcpClientTunnelRepository.existsById(tunnelId)) { // tcpClientAsModbusMaster
            GatherModbusRtuWithTcpClientTunnelInfo info = gatherModbusRtuWithTcpClientTunnelRepository.findById(tunnelId).get();
            info.setIsEnable(false);
            baseTunnelInfo = gatherModbusRtuWithTcpClientTunnelRepository.save(info);
        }
        // Returns the saved, disabled entity from whichever repository matched first.
        return baseTunnelInfo;
    }

    /**
     * Map转Object
     *
     * @param map map对象
     * @param clazz 泛型Class对象
     * @return OBJ
     */
    public static <T> T mapToBean(Map<String, Object> map, Class<T> clazz) throws Exception {
        // Class.newInstance needs an accessible no-argument constructor; otherwise its reflective
        // exception propagates through the declared throws Exception.
        T bean = clazz.newInstance();
        // The cglib BeanMap wraps the new bean so that map keys are written through the bean's
        // property setters.
        BeanMap beanMap = BeanMap.create(bean);
        // Each entry of the map is copied onto the bean by property name; the method does not
        // touch any repository or instance state.
        beanMap.putAll(map);
        return bean;
    }

    /**
     * 根据通道ID删除数据点
     *
     * @param id         通道id
     * @param tunnelType 通道类型
     */
    public void deleteDataPointById(String id, String tunnelType) {

        // An unknown name throws IllegalArgumentException and a null throws NullPointerException
        // before any data point is read or deleted.
        TunnelType type = TunnelType.valueOf(tunnelType);

        // The constant's name drives the gather-or-sender choice below; for example
        // TCPSERVERASMODBUSMASTER ends in "MASTER" and MODBUSTCPSLAVE ends in "PSLAVE".
        String typeName = type.toString();

        // Gather versus sender is decided by the enum constant's name: its last six characters
        // must be exactly "MASTER". For example "IEC104TCPMASTER" yields "MASTER" and takes the
        // gather branch, while "CDTRTUSLAVE" yields "RSLAVE" and takes the sender branch.
        // FILEPARSE does not end in "MASTER" but is a gather type, so it is tested separately and
        // takes the gather branch. A constant shorter than six characters would make substring throw.
        if(typeName.substring(typeName.length()-6).equals("MASTER") || type == TunnelType.FILEPARSE){// 删除采集通道的数据点
           // All gather data points of the tunnel are fetched first; an empty result deletes
           // nothing.
           List<ProtocolGatherDataPoint> protocolGatherDataPoints =  protocolGatherDataPointService.getByTunnelId(id);
            for (ProtocolGatherDataPoint protocolGatherDataPoint:protocolGatherDataPoints) {
                // Points are deleted one call at a time by their own id through the gather
                // service.
                protocolGatherDataPointService.deleteById(protocolGatherDataPoint.getId());
            }
        }else {// 删除转发类通道的数据点
            // Sender points are looked up by tunnel id through the service, then removed through
            // the repository.
            List<ProtocolSenderDataPoint> protocolSenderDataPoints = protocolSenderDataPointService.findByTunnelId(id);
            for (ProtocolSenderDataPoint protocolSenderDataPoint:protocolSenderDataPoints) {
                // Each sender point entity is deleted individually, so the number of delete calls
                // equals the number of points found.
                protocolSenderDataPointRepository.delete(protocolSenderDataPoint);
            }
        }
    }
}
