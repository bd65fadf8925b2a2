/*
 * Builds a text report of network checks by running operating-system commands (ifconfig, ping,
 * netstat, lsof) and collecting their output lines. check() loads every upload channel and every
 * gather and sender tunnel from the repositories. It pings each remote address and filters netstat
 * output for local ports. It returns the results grouped under three map keys. The smaller check
 * methods each run a single command for one address or port the caller supplies. Each command runs
 * to completion before the next starts, so the report's duration grows with the number of channels
 * and tunnels.
 */
package com.evravex.ipfcst.console.service;

import cn.hutool.core.util.RuntimeUtil;

import com.evravex.ipfcst.common.data.entity.UploadFileChannel;
import com.evravex.ipfcst.common.data.entity.UploadObject;
import com.evravex.ipfcst.common.data.entity.gathertunnelinfo.Gather104TcpTunnelInfo;
import com.evravex.ipfcst.common.data.entity.gathertunnelinfo.GatherModbusTcpTunnelInfo;
import com.evravex.ipfcst.common.data.entity.sendertunnelinfo.Sender104TcpTunnelInfo;
import com.evravex.ipfcst.common.data.entity.sendertunnelinfo.SenderModbusTcpTunnelInfo;
import com.evravex.ipfcst.common.data.repository.UploadFileChannelRepository;
import com.evravex.ipfcst.common.data.repository.UploadObjectRepository;
import com.evravex.ipfcst.dataexchange.repository.gathertunnelrepository.Gather104TcpTunnelRepository;
import com.evravex.ipfcst.dataexchange.repository.gathertunnelrepository.GatherCdtRtuTunnelRepository;
import com.evravex.ipfcst.dataexchange.repository.gathertunnelrepository.GatherModbusRtuTunnelRepository;
import com.evravex.ipfcst.dataexchange.repository.gathertunnelrepository.GatherModbusTcpTunnelRepository;
import com.evravex.ipfcst.dataexchange.repository.sendertunnelrepository.Sender104TcpTunnelRepository;
import com.evravex.ipfcst.dataexchange.repository.sendertunnelrepository.SenderCdtRtuTunnelRepository;
import com.evravex.ipfcst.dataexchange.repository.sendertunnelrepository.SenderModbusRtuTunnelRepository;
import com.evravex.ipfcst.dataexchange.repository.sendertunnelrepository.SenderModbusTcpTunnelRepository;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.stream.Collectors;

import org.springframework.beans.factory.annotation.Autowired;
import org.springframework.stereotype.Service;

@Service
public class InspectionReportService {

    @Autowired
    UploadFileChannelRepository uploadFileChannelRepository;

    @Autowired
    UploadObjectRepository uploadObjectRepository;

    @Autowired
    private Gather104TcpTunnelRepository gather104TcpTunnelRepository;

    @Autowired
    private Sender104TcpTunnelRepository sender104TcpTunnelRepository;

    @Autowired
    private GatherModbusTcpTunnelRepository gatherModbusTcpTunnelRepository;

    @Autowired
    private SenderModbusTcpTunnelRepository senderModbusTcpTunnelRepository;

    @Autowired
    private GatherModbusRtuTunnelRepository gatherModbusRtuTunnelRepository;

    @Autowired
    private SenderModbusRtuTunnelRepository senderModbusRtuTunnelRepository;

    @Autowired
    private GatherCdtRtuTunnelRepository gatherCdtRtuTunnelRepository;

    @Autowired
    private SenderCdtRtuTunnelRepository senderCdtRtuTunnelRepository;

    /**
     * Returns three lists under "ip", "ping" and "nestat". Each list holds a heading line followed
     * by raw command output, and dashed separator lines divide the entries of different channels
     * or tunnels. Upload channels are checked first, then gather tunnels and then sender tunnels,
     * and this order is the order of lines in the lists.
     */
    public Map<String,List<String>> check() {
        Map<String,List<String>> map = new HashMap<>();
        List<String> listForIp = new ArrayList<>();
        List<String> listForPing = new ArrayList<>();
        List<String> listForNetstat = new ArrayList<>();
        // Both tables are loaded once. Each upload object then picks its own channels in memory
        // instead of querying per object.
        List<UploadObject> uploadObjects = uploadObjectRepository.findAll();
        List<UploadFileChannel> uploadFileChannels = uploadFileChannelRepository.findAll();
        // hutool's execForLines runs the command and blocks until it ends, returning its output
        // split into lines.
        List<String> listIfconfig = RuntimeUtil.execForLines("ifconfig");
        listForIp.add("查看本机网卡信息 ifconfig：");
        listForIp.addAll(listIfconfig);
        for (UploadObject uploadObject : uploadObjects) {
            // Keeps only the channels whose uploadObjectId equals this object's id. An object with
            // no channels adds nothing to any list.
            List<UploadFileChannel> filterUploadFileChannels = uploadFileChannels.stream().filter(s -> uploadObject.getId().equals(s.getUploadObjectId())).collect(Collectors.toList());
            // 102 protocols additionally get a netstat check of the local port
            if(!uploadObject.getUploadProtocolEnum().getCode().equals("102s") &&
                    !uploadObject.getUploadProtocolEnum().getCode().equals("102m_sd_client") &&
                    !uploadObject.getUploadProtocolEnum().getCode().equals("102m_sd_server") &&
                    !uploadObject.getUploadProtocolEnum().getCode().equals("zj102_client")
            ){
                for (UploadFileChannel uploadFileChannel : filterUploadFileChannels) {
                    listForPing.add("---------------------------------------------------------------------");
                    // "-c4" stops ping after four echo requests so the call returns. "--" ends
                    // option parsing, so a remote address beginning with "-" is passed to ping as
                    // the target and not read as a flag.
                    List<String> listPing = RuntimeUtil.execForLines("ping", "-c4", "--", uploadFileChannel.getRemoteIp());
                    listForPing.add("上报通道["+uploadFileChannel.getChannelName() +"]ping远端ip：ping "+ uploadFileChannel.getRemoteIp());
                    listForPing.addAll(listPing);
                }
            }else{
                for (UploadFileChannel uploadFileChannel : filterUploadFileChannels) {
                    listForPing.add("---------------------------------------------------------------------");
                    List<String> listPing = RuntimeUtil.execForLines("ping", "-c4", "--", uploadFileChannel.getRemoteIp());
                    listForPing.add("上报通道["+uploadFileChannel.getChannelName()+ "]ping远端ip：ping "+ uploadFileChannel.getRemoteIp());
                    listForPing.addAll(listPing);
                    if(uploadFileChannel.getLocalPort() != null){
                        listForNetstat.add("---------------------------------------------------------------------");
                        // netstat runs again for every channel with a local port. The filter is a
                        // plain substring test, so a port of 80 also keeps lines mentioning 8080
                        // or 10.0.0.80.
                        List<String> listNetstat = RuntimeUtil.execForLines("netstat", "-anlp").stream().filter(s -> s.contains(String.valueOf(uploadFileChannel.getLocalPort()))).collect(Collectors.toList());
                        listForNetstat.add("上报通道["+uploadFileChannel.getChannelName()+ "] netstat anlp | grep "+ uploadFileChannel.getLocalPort());
                        listForNetstat.addAll(listNetstat);
                    }
                }
            }
        }


        // Gather tunnels get only ping checks: the main remote address always, and the spare
        // address only when one is set.
        List<Gather104TcpTunnelInfo> gather104TcpTunnelInfos = gather104TcpTunnelRepository.findAll();
        for (Gather104TcpTunnelInfo gather104TcpTunnelInfo : gather104TcpTunnelInfos) {
            listForPing.add("---------------------------------------------------------------------");
            List<String> listPing = RuntimeUtil.execForLines("ping", "-c4", "--", gather104TcpTunnelInfo.getRemoteIp());
            listForPing.add("数据接入通道["+gather104TcpTunnelInfo.getTunnelName() +"]ping远端ip：ping "+ gather104TcpTunnelInfo.getRemoteIp());
            listForPing.addAll(listPing);
            if(gather104TcpTunnelInfo.getRemoteSpareIp() != null){
                listForPing.add("---------------------------------------------------------------------");
                List<String> listPingBy = RuntimeUtil.execForLines("ping", "-c4", "--", gather104TcpTunnelInfo.getRemoteSpareIp());
                listForPing.add("数据接入通道["+gather104TcpTunnelInfo.getTunnelName() +"]ping远端备用ip：ping "+ gather104TcpTunnelInfo.getRemoteSpareIp());
                listForPing.addAll(listPingBy);
            }
        }

        // This loop follows the same pattern as the 104 TCP gather loop, using the Modbus TCP
        // tunnel table.
        List<GatherModbusTcpTunnelInfo> gatherModbusTcpTunnelInfos = gatherModbusTcpTunnelRepository.findAll();
        for (GatherModbusTcpTunnelInfo gatherModbusTcpTunnelInfo : gatherModbusTcpTunnelInfos) {
            listForPing.add("---------------------------------------------------------------------");
            List<String> listPing = RuntimeUtil.execForLines("ping", "-c4", "--", gatherModbusTcpTunnelInfo.getRemoteIp());
            listForPing.add("数据接入通道["+gatherModbusTcpTunnelInfo.getTunnelName() +"]ping远端ip：ping "+ gatherModbusTcpTunnelInfo.getRemoteIp());
            listForPing.addAll(listPing);
            if(gatherModbusTcpTunnelInfo.getRemoteSpareIp() != null){
                listForPing.add("---------------------------------------------------------------------");
                List<String> listPingBy = RuntimeUtil.execForLines("ping", "-c4", "--", gatherModbusTcpTunnelInfo.getRemoteSpareIp());
                listForPing.add("数据接入通道["+gatherModbusTcpTunnelInfo.getTunnelName() +"]ping远端备用ip：ping "+ gatherModbusTcpTunnelInfo.getRemoteSpareIp());
                listForPing.addAll(listPingBy);
            }
        }

        // Sender tunnels are not pinged. Only those with a self port get a netstat check, and
        // their heading shows the port in brackets where channels show a name.
        List<Sender104TcpTunnelInfo> sender104TcpTunnelInfos = sender104TcpTunnelRepository.findAll();
        for (Sender104TcpTunnelInfo sender104TcpTunnelInfo : sender104TcpTunnelInfos) {
            if(sender104TcpTunnelInfo.getSelfPort() != null){
                listForNetstat.add("---------------------------------------------------------------------");
                List<String> listNetstat = RuntimeUtil.execForLines("netstat", "-anlp").stream().filter(s -> s.contains(String.valueOf(sender104TcpTunnelInfo.getSelfPort()))).collect(Collectors.toList());
                listForNetstat.add("数据上送通道["+sender104TcpTunnelInfo.getSelfPort() +"] etstat anlp | grep "+ sender104TcpTunnelInfo.getSelfPort());
                listForNetstat.addAll(listNetstat);
            }
        }

        // This loop matches the 104 TCP sender loop, reading the Modbus TCP sender table.
        List<SenderModbusTcpTunnelInfo> senderModbusTcpTunnelInfos = senderModbusTcpTunnelRepository.findAll();
        for (SenderModbusTcpTunnelInfo senderModbusTcpTunnelInfo : senderModbusTcpTunnelInfos) {
            if(senderModbusTcpTunnelInfo.getSelfPort() != null){
                listForNetstat.add("---------------------------------------------------------------------");
                List<String> listNetstat = RuntimeUtil.execForLines("netstat", "-anlp").stream().filter(s -> s.contains(String.valueOf(senderModbusTcpTunnelInfo.getSelfPort()))).collect(Collectors.toList());
                listForNetstat.add("数据上送通道["+senderModbusTcpTunnelInfo.getSelfPort() +"] etstat anlp | grep "+ senderModbusTcpTunnelInfo.getSelfPort());
                listForNetstat.addAll(listNetstat);
            }
        }
        map.put("ip",listForIp);
        map.put("ping",listForPing);
        map.put("nestat",listForNetstat);
        return map;
    }

    /**
     * Runs ifconfig on its own with a shorter heading than the one check() uses.
     */
    public List<String> checkIp() {
        List<String> listForIp = new ArrayList<>();
        List<String> listIfconfig = RuntimeUtil.execForLines("ifconfig"); //ifconfig
        listForIp.add("本机网卡信息 ifconfig：");
        listForIp.addAll(listIfconfig);
        return listForIp;
    }

    /**
     * Pings one caller-given address four times. The "--" keeps the address from being read as a
     * ping option.
     */
    public List<String> checkPing(String rmId) {
        List<String> listForPing = new ArrayList<>();
        List<String> listPing = RuntimeUtil.execForLines("ping", "-c4", "--", rmId); //ping 远端ip地址 -c4
        listForPing.add("ping "+rmId +" -c4："); //ping 远端ip地址 -c4
        listForPing.addAll(listPing);
        return listForPing;
    }

    /**
     * Runs netstat with "-anp" instead of check()'s "-anlp" and keeps lines containing lcId as a
     * substring. lcId can be any text, not only a port number.
     */
    public List<String> checkNetstat(String lcId) {
        List<String> listForNetstat = new ArrayList<>();
        List<String> listNetstat = RuntimeUtil.execForLines("netstat", "-anp").stream().filter(s -> s.contains(lcId)).collect(Collectors.toList()); //netstat -anp | grep 本地端口
        listForNetstat.add("netstat -anp | grep "+ lcId +"：");
        listForNetstat.addAll(listNetstat);
        return listForNetstat;
    }

    /**
     * Asks lsof for open TCP sockets on the given port, for example "tcp:2404" when lcId is
     * "2404", and returns its output unfiltered after a heading line.
     */
    public List<String> checkLsof(String lcId) {
        List<String> listForNetstat = new ArrayList<>();
        List<String> listNetstat = RuntimeUtil.execForLines("lsof", "-i", "tcp:" + lcId); //lsof -i tcp:本地端口
        listForNetstat.add("lsof -i tcp:"+ lcId +"：");
        listForNetstat.addAll(listNetstat);
        return listForNetstat;
    }
}
