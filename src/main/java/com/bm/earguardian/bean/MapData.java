/*
 * Shared payload for server replies: each reply fills only the fields it carries, and every field
 * left unset stays null, or 0 for countSubject.
 */
package com.bm.earguardian.bean;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.List;

public class MapData implements Serializable{
	private static final long serialVersionUID = 2L;

	public ArrayList<pureTestRecordBean> Goldeartest;  //纯音测试记录

    public Page page;


	/**
	 * Per-date listening volume entries.
	 */
	public List<NetWorkStaVolumeBean> Listensoundstatistics;

	/**
	 * Per-date environmental noise entries.
	 */
	public List<NetWorkStaNoiseBean> Noiseanalysis;

	public String SUMTime;
	public String AvgSound;
	public String AcousticTime;
	public String EtdbTime;
	public String TfdbTime;
	public String AvgNoise;

	/**
	 * Per-date listening time entries.
	 */
	public List<NetWorkStaHoursBean> CountTimeList;

	public String musicPath;

	public PitchTestReultBean PitchBean;

	public ArrayList<pitchTestRecordBean> Pitch;
	public Pitchtest Pitchtest;

	public int countSubject;

	public MemberInfo Members;


	public ArrayList<TestTimuBean> PtBmk;

	public PureTestResultBean pureTest;    //纯音测试结果

	public String TestSuggestion;			//纯音测试建议

	public VersionBean versions;

	public String Exposure_time;

	public EquipmentInfoBean Equipmentmanage;

}
