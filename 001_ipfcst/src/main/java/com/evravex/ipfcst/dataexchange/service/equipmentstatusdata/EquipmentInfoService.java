/*
 * Gathers equipment descriptions from eight per-type repositories into one list of the common
 * AbstractEquipmentInfo base type. The descriptions are either all types together or filtered by
 * an EquipmentTypeEnum value. Eight repositories arrive through the constructor, and a ninth, for
 * power station status data, is field-injected. Each call builds a fresh list, and nothing is
 * cached between calls.
 */
package com.evravex.ipfcst.dataexchange.service.equipmentstatusdata;

import com.evravex.ipfcst.common.data.abst.equipmentinfo.AbstractEquipmentInfo;
import com.evravex.ipfcst.common.data.constant.enums.EquipmentTypeEnum;
import com.evravex.ipfcst.common.data.repository.AGC_AVCInfoRepository;
import com.evravex.ipfcst.common.data.repository.BoosterStationInfoRepository;
import com.evravex.ipfcst.common.data.repository.CollectingPowerLineInfoRepository;
import com.evravex.ipfcst.common.data.repository.InverterInfoRepository;
import com.evravex.ipfcst.common.data.repository.PowerStationStatusDataRepository;
import com.evravex.ipfcst.common.data.repository.SubsidiaryEquipmentInfoRepository;
import com.evravex.ipfcst.common.data.repository.WeatherStationInfoRepository;
import com.evravex.ipfcst.common.data.repository.WindTowerInfoRepository;
import com.evravex.ipfcst.common.data.repository.WindTurbineInfoRepository;

import java.util.ArrayList;
import java.util.List;

import org.springframework.beans.factory.annotation.Autowired;
import org.springframework.stereotype.Service;

@Service
public class EquipmentInfoService {

	final WeatherStationInfoRepository weatherStationInfoRepository;

	final WindTowerInfoRepository windTowerRepository;

	final WindTurbineInfoRepository windTurbineRepository;

	final InverterInfoRepository inverterRepository;

	final BoosterStationInfoRepository boosterStationInfoRepository;

	final AGC_AVCInfoRepository agcAvcInfoRepository;

	final CollectingPowerLineInfoRepository collectingPowerLineInfoRepository;

	final SubsidiaryEquipmentInfoRepository subsidiaryEquipmentInfoRepository;
	
	@Autowired
	PowerStationStatusDataRepository powerStationStatusDataRepository;

	/**
	 * Constructor injection lets the eight repositories be final, so they are set once when Spring
	 * builds the bean and cannot be reassigned later.
	 */
	public EquipmentInfoService(WeatherStationInfoRepository weatherStationInfoRepository,
			WindTowerInfoRepository windTowerRepository, WindTurbineInfoRepository windTurbineRepository,
			InverterInfoRepository inverterRepository, BoosterStationInfoRepository boosterStationInfoRepository,
			AGC_AVCInfoRepository agcAvcInfoRepository,
			CollectingPowerLineInfoRepository collectingPowerLineInfoRepository,
			SubsidiaryEquipmentInfoRepository subsidiaryEquipmentInfoRepository) {
		this.weatherStationInfoRepository = weatherStationInfoRepository;
		this.windTowerRepository = windTowerRepository;
		this.windTurbineRepository = windTurbineRepository;
		this.inverterRepository = inverterRepository;
		this.boosterStationInfoRepository = boosterStationInfoRepository;
		this.agcAvcInfoRepository = agcAvcInfoRepository;
		this.collectingPowerLineInfoRepository = collectingPowerLineInfoRepository;
		this.subsidiaryEquipmentInfoRepository = subsidiaryEquipmentInfoRepository;
	}

	/**
	 * Appends every row of each repository in a fixed order: weather stations, wind towers, wind
	 * turbines, inverters, AGC/AVC, booster stations, collecting power lines, then subsidiary
	 * equipment. Nothing is filtered or de-duplicated, and an empty table simply adds nothing.
	 */
	public List<AbstractEquipmentInfo> getAllEquipmentInfo() {
		List<AbstractEquipmentInfo> equipmentInfos = new ArrayList<>();
		equipmentInfos.addAll(weatherStationInfoRepository.findAll());
		equipmentInfos.addAll(windTowerRepository.findAll());
		equipmentInfos.addAll(windTurbineRepository.findAll());
		equipmentInfos.addAll(inverterRepository.findAll());
		equipmentInfos.addAll(agcAvcInfoRepository.findAll());
		equipmentInfos.addAll(boosterStationInfoRepository.findAll());
		equipmentInfos.addAll(collectingPowerLineInfoRepository.findAll());
		equipmentInfos.addAll(subsidiaryEquipmentInfoRepository.findAll());
		return equipmentInfos;
	}

	/**
	 * Each named case returns its repository's whole table, for example INVERTER returns
	 * inverterRepository.findAll(). Only the default branch filters by type. A null eqType makes
	 * the switch throw NullPointerException before any query runs.
	 */
	public List<AbstractEquipmentInfo> findByEqType(EquipmentTypeEnum eqType) {
		List<AbstractEquipmentInfo> equipmentInfos = new ArrayList<>();
		switch (eqType) {
		case WEATHERSTATION:
			equipmentInfos.addAll(weatherStationInfoRepository.findAll());
			break;
		case INVERTER:
			equipmentInfos.addAll(inverterRepository.findAll());
			break;
		case WINDTOWER:
			equipmentInfos.addAll(windTowerRepository.findAll());
			break;
		case WINDTURBINE:
			equipmentInfos.addAll(windTurbineRepository.findAll());
			break;
		case BOOSTERSTATION:
			equipmentInfos.addAll(boosterStationInfoRepository.findAll());
			break;
		case AGC_AVC:
			equipmentInfos.addAll(agcAvcInfoRepository.findAll());
			break;
		default:
			// all other types are stored as subsidiary equipment
			equipmentInfos.addAll(subsidiaryEquipmentInfoRepository.findSubsidiaryEquipmentInfosByEquipmentType(eqType));
			break;
		}
		return equipmentInfos;
	}
}
