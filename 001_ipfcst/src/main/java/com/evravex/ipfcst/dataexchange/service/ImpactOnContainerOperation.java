/*
 * Keeps running protocol tunnels and equipment data packers in step with stored configuration. The
 * refresh methods load tunnel or equipment records through the services and pass each one to
 * tunnelReparseDataPoint or equipmentDataPackerReparseDataPoint. Those either build and start a
 * missing tunnel or packer, or reload data points into the one already running. Running objects
 * are looked up in the shared singleton ProtocolTunnelContainer and DataPackerContainer, while
 * file-parse tunnels are handed to fileParseTunnelService instead. tunnelReBuild, addTunnel and
 * deleteTunnel apply changes to a single tunnel, stopping a running tunnel before it is
 * reconfigured or removed.
 */
package com.evravex.ipfcst.dataexchange.service;

import com.evravex.ipfcst.common.core.exception.BusinessException;
import com.evravex.ipfcst.common.core.util.SpringContextHolder;
import com.evravex.ipfcst.common.data.abst.equipmentinfo.AbstractEquipmentInfo;
import com.evravex.ipfcst.common.data.constant.enums.EquipmentTypeEnum;
import com.evravex.ipfcst.common.data.constant.enums.TunnelType;
import com.evravex.ipfcst.common.data.entity.AGC_AVCStatusData;
import com.evravex.ipfcst.common.data.entity.BaseTunnelInfo;
import com.evravex.ipfcst.common.data.entity.InverterStatusData;
import com.evravex.ipfcst.common.data.entity.ProtocolGatherDataPoint;
import com.evravex.ipfcst.common.data.entity.WeatherStationStatusData;
import com.evravex.ipfcst.common.data.entity.WindTowerStatusData;
import com.evravex.ipfcst.common.data.entity.WindTurbineStatusData;
import com.evravex.ipfcst.dataexchange.container.DataPackerContainer;
import com.evravex.ipfcst.dataexchange.container.ProtocolDataContainer;
import com.evravex.ipfcst.dataexchange.container.ProtocolTunnelContainer;
import com.evravex.ipfcst.dataexchange.dataprocesser.datapacker.AbstractDataPacker;
import com.evravex.ipfcst.dataexchange.dataprocesser.datapacker.iml.EquipmentDataPacker;
import com.evravex.ipfcst.dataexchange.dataprocesser.datapacker.iml.PowerStationDataPacker;
import com.evravex.ipfcst.dataexchange.exception.DataExchangeException;
import com.evravex.ipfcst.dataexchange.service.equipmentstatusdata.EquipmentInfoService;
import com.evravex.ipfcst.dataexchange.tunnelworker.BaseProtocolTunnel;
import com.evravex.ipfcst.dataexchange.tunnelworker.workassist.TunnelBuilder;

import java.util.List;

import lombok.SneakyThrows;
import org.slf4j.Logger;
import org.slf4j.LoggerFactory;
import org.springframework.beans.factory.annotation.Autowired;
import org.springframework.stereotype.Service;

@Service
public class ImpactOnContainerOperation {

        private static final Logger log = LoggerFactory.getLogger(ImpactOnContainerOperation.class);

        @Autowired
        ProtocolGatherDataPointService protocolGatherDataPointService;
        @Autowired
        ProtocolSenderDataPointService protocolSenderDataPointService;
        @Autowired
        FileParseTunnelService fileParseTunnelService;

        /**
         * Taken from the singleton rather than injected, so lookups by tunnel id see every tunnel
         * registered in the shared container.
         */
        ProtocolTunnelContainer protocolTunnelContainer = ProtocolTunnelContainer.getInstance();

        @Autowired
        TunnelInfoService tunnelInfoService;

        @Autowired
        EquipmentInfoService equipmentInfoService;

        /**
         * Gather tunnels are refreshed before equipment packers. Sender tunnels are not part of
         * this refresh and need refreshAllSenderTunnelDataPoint.
         */
        public void refreshAllDataPoint() {
            this.refreshAllGatherTunnelDataPoint();
            this.refreshAllEquipmentDataPoint();
        }
       /**
        * 刷新所有的采集通道的点位
        * */
        public void refreshAllGatherTunnelDataPoint() {
            log.info("开始刷新所有的采集通道的点位");
            List<BaseTunnelInfo> tunnelInfos = tunnelInfoService.getAllGatherTunnel();
            for(BaseTunnelInfo baseTunnelInfo : tunnelInfos){
                // Disabled tunnels are skipped. File-parse tunnels are excluded here because
                // tunnelReparseDataPoint ignores them; they are all rebuilt together after the
                // loop.
                if(baseTunnelInfo.getIsEnable() && !TunnelType.FILEPARSE.equals(baseTunnelInfo.getTunnelType())){
                    this.tunnelReparseDataPoint(baseTunnelInfo);
                }
            }
            fileParseTunnelService.reBuildPoints();
        }
        /**
         * 刷新所有的转发通道的点位
         * */
        public void refreshAllSenderTunnelDataPoint() {
            log.info("开始刷新所有转发通道的点位");
            List<BaseTunnelInfo> tunnelInfos = tunnelInfoService.getAllSenderTunnel();
            for(BaseTunnelInfo baseTunnelInfo : tunnelInfos){
                // There is no file-parse filter here; tunnelReparseDataPoint returns early for
                // that type anyway.
                if(baseTunnelInfo.getIsEnable()){
                    this.tunnelReparseDataPoint(baseTunnelInfo);
                }
            }
        }
        /**
         * 刷新所有的数据组装类
         * */
        public void refreshAllEquipmentDataPoint() {
            log.info("开始刷新所有的数据组装类");
            List<AbstractEquipmentInfo> abstractEquipmentInfos = equipmentInfoService.getAllEquipmentInfo();
            // All calculator tasks in the shared data container are cleared before any packer is
            // created or reparsed.
            ProtocolDataContainer.getInstance().removeAllCalculatorTask();
            for(AbstractEquipmentInfo abstractEquipmentInfo : abstractEquipmentInfos){
                this.equipmentDataPackerReparseDataPoint(abstractEquipmentInfo);
            }
            // The power station packer is re-initialised last, after every equipment packer has
            // been handled.
            SpringContextHolder.getBean(PowerStationDataPacker.class).init();
        }
        //区分采集通道和转发通道
        public void tunnelReparseDataPoint(BaseTunnelInfo tunnelInfo) {
            // Nothing is done here for file-parse tunnels; fileParseTunnelService handles them.
            if(tunnelInfo.getTunnelType() == TunnelType.FILEPARSE){
                return;
            }
            BaseProtocolTunnel protocolTunnel = protocolTunnelContainer.getTunnel(tunnelInfo.getId());
            //如果通道为空，那么创建一个新的通道
            if(protocolTunnel == null){
                try {
                    log.info("原通道池无该通道，创建新通道");
                    TunnelBuilder.buildTunnel(tunnelInfo).startTunnel();
                } catch (DataExchangeException e) {
                    log.error("创建新通道失败"+e);
                }
                return;
            }else{
                // A flow of "in" marks a gather tunnel, whose points come from the gather point
                // table. Any other flow reads sender points.
                if("in".equals(tunnelInfo.getTunnelType().getFlow())){
                    tunnelInfo.setDataPoints(protocolGatherDataPointService.getByTunnelId(tunnelInfo.getId()));
                }else{
                    tunnelInfo.setDataPoints(protocolSenderDataPointService.getByTunnelId(tunnelInfo.getId()));
                }
                try {
                    // The running tunnel is not stopped: its info is replaced and its points are
                    // reparsed in place, unlike the stop and restart in tunnelReBuild. Failures
                    // are logged, not rethrown.
                    protocolTunnel.refreshTunnelInfo(TunnelBuilder.gatherTunnelInfo(tunnelInfo)).parseGatherDataPoint();
                } catch (DataExchangeException e) {
                    log.error("通道{}点位刷新失败", tunnelInfo.getId(), e);
                }
            }
        }
        //复位设备数据组装类解析点位
        public void equipmentDataPackerReparseDataPoint(AbstractEquipmentInfo equipmentInfo) {
            log.info("开始创建{}的数据包装类", equipmentInfo.getName());
            // Packers are keyed as the type message, a dash, then the equipment id; for id 7 that
            // is "<message>-7". addPacker below uses the same key, so later calls find the
            // registered packer.
            AbstractDataPacker equipmentDataPacker = DataPackerContainer.getInstance().getPacker(equipmentInfo.getEquipmentType().getMessage() + "-" + equipmentInfo.getId());
            List<ProtocolGatherDataPoint> dataPoints = protocolGatherDataPointService.getByEquipmentId(equipmentInfo.getId(),equipmentInfo.getEquipmentType());
            // A new packer is made only when none is registered and at least one point exists.
            // With no packer and zero points, the else branch does nothing, so such equipment gets
            // no packer.
            if (equipmentDataPacker == null &&  dataPoints.size() > 0) {
                EquipmentDataPacker dataPacker = null;
                switch (equipmentInfo.getEquipmentType()) {
                    case INVERTER:
                        dataPacker = new EquipmentDataPacker<InverterStatusData>( new InverterStatusData(), dataPoints );
                        break;
                    case WINDTOWER:
                        dataPacker = new EquipmentDataPacker<WindTowerStatusData>( new WindTowerStatusData(), dataPoints );
                        break;
                    case WINDTURBINE:
                        dataPacker = new EquipmentDataPacker<WindTurbineStatusData>( new WindTurbineStatusData(), dataPoints );
                        break;
                    case WEATHERSTATION:
                        dataPacker = new EquipmentDataPacker<WeatherStationStatusData>( new WeatherStationStatusData(), dataPoints );
                        break;
                    case AGC_AVC:
                        dataPacker = new EquipmentDataPacker<AGC_AVCStatusData>( new AGC_AVCStatusData(), dataPoints );
                        break;
                    // Other equipment types return without registering a packer.
                    default:
                        return;
                }
                if (dataPacker != null ){
                    // The configured interval is applied only when it is above 2. For example, 5
                    // is set, while 2 or null leaves the packer's own default.
                    if (equipmentInfo.getInterval() != null && equipmentInfo.getInterval() > 2) {
                        dataPacker.setInterval(equipmentInfo.getInterval());
                    }
                }
                DataPackerContainer.getInstance().addPacker( equipmentInfo.getEquipmentType().getMessage() + "-" +  equipmentInfo.getId(), dataPacker );
            } else {
                // The registered packer is cast to EquipmentDataPacker. If it has zero points, the
                // existing packer is left unchanged.
                if (dataPoints.size() > 0) {
                    ((EquipmentDataPacker) equipmentDataPacker).parseGatherDataPoint(dataPoints);
                }
            }
        }
        /**
         * The tunnel is reloaded from storage by id and type, so the caller's object only needs
         * those two fields. Any DataExchangeException or interrupt is turned into a
         * BusinessException carrying a fixed message.
         */
        public void tunnelReBuild(BaseTunnelInfo tunnelInfo) throws BusinessException {
            if (TunnelType.FILEPARSE.equals(tunnelInfo.getTunnelType())) {
                fileParseTunnelService.reBuildPoints();
                return;
            }
            tunnelInfo = tunnelInfoService.getTunnelById(tunnelInfo.getId(),tunnelInfo.getTunnelType());
            if("in".equals(tunnelInfo.getTunnelType().getFlow())){
                tunnelInfo.setDataPoints(protocolGatherDataPointService.getByTunnelId(tunnelInfo.getId()));
            }else{
                tunnelInfo.setDataPoints(protocolSenderDataPointService.getByTunnelId(tunnelInfo.getId()));
            }
            BaseProtocolTunnel protocolTunnel = protocolTunnelContainer.getTunnel(tunnelInfo.getId());
            try {
                if (protocolTunnel == null) {
                    log.info("原通道池内没有通道{}，创建并开启该通道",tunnelInfo.getTunnelName());
                    TunnelBuilder.buildTunnel(tunnelInfo).startTunnel();
                } else {
                    if (tunnelInfo.getIsEnable()) {
                        log.info("重新加载通道{}配置",tunnelInfo.getTunnelName());
                        // An enabled tunnel is stopped, given its refreshed info, paused for one
                        // second, then rebuilt and started. A disabled tunnel is only stopped and
                        // stays in the container.
                        protocolTunnel.tunnelStop().refreshTunnelInfo(TunnelBuilder.gatherTunnelInfo(tunnelInfo));
                        Thread.sleep(1000);
                        protocolTunnel.buildTunnel().startTunnel();
                    } else {
                        log.info("将通道{}关闭",tunnelInfo.getTunnelName());
                        protocolTunnel.tunnelStop();
                    }
                }
            } catch (DataExchangeException | InterruptedException e) {
                throw new BusinessException("通道重建异常");
            }
        }

        /**
         * A failure in buildTunnel propagates to the caller as DataExchangeException. A failure in
         * startTunnel is only logged.
         */
        public void addTunnel(BaseTunnelInfo tunnelInfo) throws DataExchangeException {
            if(TunnelType.FILEPARSE.equals(tunnelInfo.getTunnelType())) {
                fileParseTunnelService.reBuildPoints();
            } else {
                BaseProtocolTunnel t = TunnelBuilder.buildTunnel(tunnelInfo);
                try {
                    t.startTunnel();
                } catch (DataExchangeException e) {
                    log.error( "通道在启动时发生异常："+e.getMsg() );
                }
            }
        }

        @SneakyThrows
        public void deleteTunnel(String tunnelId){
            BaseProtocolTunnel tunnel = protocolTunnelContainer.getTunnel(tunnelId);
            if(tunnel != null){
                tunnel.tunnelStop();
                protocolTunnelContainer.removeTunnel(tunnelId);
            }else{
                fileParseTunnelService.removeTunnel(tunnelId);
            }
        }

        public void updatePowerStationInfo(){
            // The power station packer is stored under the bare type message with no id suffix,
            // unlike equipment packers. It must already be registered, or the following call
            // fails.
            PowerStationDataPacker powerStationDataPacker = (PowerStationDataPacker) DataPackerContainer.getInstance().getPacker(EquipmentTypeEnum.POWERSTATION.getMessage());
            powerStationDataPacker.getElectricField();
        }
    }
