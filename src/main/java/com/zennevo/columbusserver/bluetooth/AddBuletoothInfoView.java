/*
 * Builds labelled rows for health measurement devices inside a caller-supplied LinearLayout, and
 * returns the views that hold each reading. getAllId turns a device model string into one or more
 * Info groups, each with a category code and an ordered list of signals carrying a label, unit and
 * signal code. addView or addECGView then inflates a header for each group and a row for each
 * signal, returning the value views in signal order. getAllId2 does the same from a category code,
 * producing editable rows through addView1. Each pass also records the category and signal codes
 * as deviceInfo entries through setDeviceInfo, which appends to one stored list that getDeviceInfo
 * exposes. Rows are only ever added to the layout, never removed, so repeated calls stack further
 * rows under earlier ones.
 */
package com.zennevo.columbusserver.bluetooth;

import android.app.Activity;
import android.graphics.Color;
import android.util.DisplayMetrics;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.zennevo.columbusserver.R;
import com.zennevo.columbusserver.view.MyECGDataView;
import com.zennevo.columbusserver.view.MyECGView;

import java.util.ArrayList;
import java.util.List;

public class AddBuletoothInfoView {
	/**
	 * Model strings compared with equals in getAllId; a type matching none of them leaves list2
	 * empty, so nothing is drawn and an empty view list is returned.
	 */
	public final String mStrE100 = "FT-E100";//血压
	public final String mStrHC503B = "HC-503B";//体检仪
	public final String mSpo2HC801B = "HC-801B";//血氧
	public final String mHC601b = "HC-601B";//血糖
	public final String mHC201b = "HC-201B";//血压
	public final String mFTC100 = "FT-C100";//血压
	public final String mFTP202 = "FT-P202";//血压
	public final String mFT5D8B = "FT-5D-8B";//血糖
	public final String mBTXueyj = "BT-xueyj";//血压
	public final String mU102 = "U102";//尿检仪
	public final String mBTTizhongj = "BT-Tizhongj";//脂肪测量仪LS300H
	public final String mBeiTzhifangcheng = "BeiT-Zhifangcheng";//脂肪称
	public final String mBeiTerwenqiang = "BeiT-Erwenqiang";//耳温枪
	public final String mBeiTiXueyaji = "BeiT-ePA-46B4";//血压计
	public final String mBeiTiXueyangyi = "BeiT-Xueyangyi";//血氧仪
	public final String mBeiTiXuetangyi = "BeiT-Xuetangyi";//血糖仪
	public final String mAerotel = "Aerotel";//心电
	public final String mKadikeXuezhiyi = "Kadike-Xuezhiyi";//血脂仪
	public final String mFTA901B = "FT-A901B";//微量元素仪
	
	/**
	 * Category codes, stored as signTypeCode on Info and deviceInfo and accepted as the type
	 * argument of getAllId2.
	 */
	private String c_spo2 = "c_spo2";//血氧
	private String c_bglu = "c_bglu";//血糖
	private String c_bp = "c_bp";//血压
	private String c_uran = "c_uran";//尿检
	private String c_bf = "c_bf";//血脂
	private String c_bc = "c_bc";//体质成分
	private String c_bt = "c_bt";//体温
	private String c_ecg = "c_ecg";//心电
	
	/**
	 * Signal codes, copied into deviceInfo1.signcode so each returned view can be matched to the
	 * code at the same position.
	 */
	private String p_pl = "p_pl";//脉搏
	private String p_spo2 = "p_spo2";//血氧
	private String p_pr = "p_pr";//脉率
	private String p_hr = "p_hr";//心率
	private String p_bph = "p_bph";//高压
	private String p_bpl = "p_bpl";//低压
	private String p_bglu = "p_bglu";//血糖
	private String p_leu = "p_leu";//尿白细胞
	private String p_ubg = "p_ubg";//尿胆原
	private String p_uph = "p_uph";//尿pH酸碱度
	private String p_bld = "p_bld";//尿血液
	private String p_usg = "p_usg";//尿比重
	private String p_ket = "p_ket";//尿酮体
	private String p_bil = "p_bil";//尿胆红素
	private String p_vc = "p_vc";//尿维生素C
	private String p_upro = "p_upro";//尿蛋白质
	private String p_uglu = "p_uglu";//尿糖
	private String p_nit = "p_nit";//尿亚硝酸盐
	private String p_bf = "p_bf";//血脂
	private String p_hdl = "p_hdl";//血脂
	private String p_tri = "p_tri";//血脂
	private String p_ldi = "p_ldi";//血脂
	private String p_bkb = "p_bkb";//血脂
	private String p_cal = "p_cal";//体质成分
	private String p_bone = "p_bone";//体质成分
	private String p_ms = "p_ms";//体质成分
	private String p_wt = "p_wt";//体质成分
	private String p_ft = "p_ft";//体质成分
	private String p_wet = "p_wet";//体质成分
	private String p_vf = "p_vf";//体质成分
	private String p_bt = "p_bt";//体温
	
	
	/**
	 * Lead codes of the form p_ plus a lead name; the ECG methods build identical strings by
	 * prefixing "p_" to the names in list3.
	 */
	private String p_I = "p_I";//心电
	private String p_II = "p_II";//心电
	private String p_III = "p_III";//心电
	private String p_avR = "p_avR";//心电
	private String p_avL = "p_avL";//心电
	private String p_avF = "p_avF";//心电
	private String p_V1 = "p_V1";//心电
	private String p_V2 = "p_V2";//心电
	private String p_V3 = "p_V3";//心电
	private String p_V4 = "p_V4";//心电
	private String p_V5 = "p_V5";//心电
	private String p_V6 = "p_V6";//心电
	/**
	 * Model string from the last getAllId call; addECGView checks it to choose between the
	 * all-waveform layout and the text-row-then-waveform layout.
	 */
	private String mtype;
	/**
	 * Category code from the last getAllId2 call; addView1 writes it into the deviceInfo it
	 * records, so it must be set before addView1 runs.
	 */
	private String type;
	
	/**
	 * Used for inflating rows and, in addECGView, for reading display metrics through
	 * getWindowManager, which is why an Activity is required.
	 */
	public Activity context;
	/**
	 * Value views of the current pass; addView and addView1 replace it, while addECGView appends
	 * to it when it is not null.
	 */
	private List<View>  list = null;//控件集合
	private List<Info> list2 = null;
	/**
	 * Lead names in display order, appended by each ECG method call and never cleared; addECGView
	 * labels waveform row j with list3.get(j), so these names must stay aligned with the signal
	 * order.
	 */
	private List<String> list3 = new ArrayList<String>();

	/**
	 * One measurement group: header text, category code and its signals in the order their rows
	 * and returned views appear.
	 */
	public class Info {
		public String typename;//设备名称
		public List<Signal> data;//信号量集合
		public String signTypeCode;
		
		public class Signal{//信号量
			public String chname;//信号量名字
			public String unit;//单位
			public String signcode;//信号量编号
			public String type;//信号量类型
		}
	}

	public AddBuletoothInfoView(Activity context){
		this.context = context;
	}
	
	/**
	 * Resets list2, adds groups according to the model, then renders them with addView. Some model
	 * branches add no group, giving an empty result. The ECG and multi-parameter models return
	 * early because they render through addECGView themselves. Example: a type equal to mFTP202
	 * adds one blood pressure group of three signals, so three TextViews come back.
	 */
	public List<View> getAllId(String type,View view){
		mtype = type;
		list2 = new ArrayList<Info>();
		if(type.equals(mStrE100)){
			//血压
		}else if(type.equals(mStrHC503B)){
			//体检仪	
			setXueYaItem();
		}else if(type.equals(mSpo2HC801B)){
			//血氧
			setXueYangItem();
		}else if(type.equals(mHC601b)){
			//血糖
			setXueTangItem();
		}else if(type.equals(mHC201b)){
			//血压
		}else if(type.equals(mFTC100)){
			//血压
		}else if(type.equals(mFTP202)){
			//血压
			setXueYaItem();
		}else if(type.equals(mFT5D8B)){
			//血糖
			setXueTangItem();
		}else if(type.equals(mBTXueyj)){
			//血压
			setXueYaItem();
		}else if(type.equals(mU102)){
			//尿检仪
			setNiaoJianYiItem();
		}else if(type.equals(mBTTizhongj)){
			//脂肪测量仪LS300H
			setZhiFangChengItem();
		}else if(type.equals(mBeiTzhifangcheng)){
			//脂肪称
			setZhiFangChengItem();
		}else if(type.equals(mBeiTerwenqiang)){
			//耳温抢
			setTiWenItem();
		}else if(type.equals(mBeiTiXueyaji)){
			//血压计
			setXueYaItem();
		}else if(type.equals(mBeiTiXueyangyi)){
			//血氧仪
			setXueYangItem();
		}else if(type.equals(mBeiTiXuetangyi)){
			//血糖仪
			setXueTangItem();
		}else if(type.equals(mAerotel)){
			//心电
			return setAerotelECGItem(view);
		}else if(type.equals(mKadikeXuezhiyi)){
			setXueZhiItem();
		}else if(type.equals(mFTA901B)){
			//微量元素仪
			return setDuoCanItem(view);
		}
		
		// addView replaces list, so the result holds only this pass's value views, in
		// group-then-signal order.
		list = addView(view, list2);
		return list;
	}
	
	/**
	 * Draws oxygen (2 signals), temperature (1) and glucose (1) as four text rows, then the ECG
	 * group. With a model other than mAerotel, addECGView appends a heart-rate TextView and one
	 * waveform view to the same list, giving six entries.
	 */
	private List<View> setDuoCanItem(View view){
		setXueYangItem();
		setTiWenItem();
		setXueTangItem();
		
		list = addView(view, list2);
		// Must follow addView: addView replaces list, whereas addECGView appends to it. The return
		// value is ignored because it is that same list object.
		setAerotelECGItem2(view, 1);
		
		return list;
	}
	
	/**
	 * Four lipid signals, all in mmol/l; the category-code path in setXueZhiView adds a fifth,
	 * p_bkb.
	 */
	private void setXueZhiItem(){//血脂
		List<Info.Signal> data = new ArrayList<Info.Signal>();
		Info info = new Info();
		
		Info.Signal in1 = info.new Signal();
		in1.chname = "血脂";
		in1.unit = "mmol/l";
		in1.signcode = p_bf;
		data.add(in1);
		
		Info.Signal in2 = info.new Signal();
		in2.chname = "高密度脂";
		in2.unit = "mmol/l";
		in2.signcode = p_hdl;
		data.add(in2);
		
		Info.Signal in3 = info.new Signal();
		in3.chname = "甘油三酯";
		in3.unit = "mmol/l";
		in3.signcode = p_tri;
		data.add(in3);
		
		Info.Signal in4 = info.new Signal();
		in4.chname = "低密度脂";
		in4.unit = "mmol/l";
		in4.signcode = p_ldi;
		data.add(in4);
		
		info.typename = "血脂";
		info.data = data;
		info.signTypeCode = c_bf;
		list2.add(info);
	}
	
	/**
	 * Eleven urine signals with no unit set; the order here fixes the order of the returned views.
	 */
	private void setNiaoJianYiItem(){//尿检仪
		List<Info.Signal> data = new ArrayList<Info.Signal>();
		Info info = new Info();
		Info.Signal in1 = info.new Signal();//白细胞
		in1.chname = "LEU";
		in1.signcode = p_leu;
		data.add(in1);
		Info.Signal in2 = info.new Signal();//血液
		in2.chname = "BLD";
		in2.signcode = p_bld;
		data.add(in2);
		Info.Signal in3 = info.new Signal();//亚硝酸盐
		in3.chname = "NIT";
		in3.signcode = p_nit;
		data.add(in3);
		Info.Signal in4 = info.new Signal();//酮体
		in4.chname = "KET";
		in4.signcode = p_ket;
		data.add(in4);
		Info.Signal in5 = info.new Signal();
		in5.chname = "UBG";
		in5.signcode = p_ubg;
		data.add(in5);
		Info.Signal in6 = info.new Signal();
		in6.chname = "BIL";
		in6.signcode = p_bil;
		data.add(in6);
		Info.Signal in7 = info.new Signal();
		in7.chname = "PRO";
		in7.signcode = p_upro;
		data.add(in7);
		Info.Signal in8 = info.new Signal();
		in8.chname = "GLU";
		in8.signcode = p_uglu;
		data.add(in8);
		Info.Signal in9 = info.new Signal();
		in9.chname = "pH值";
		in9.signcode = p_uph;
		data.add(in9);
		Info.Signal in10 = info.new Signal();
		in10.chname = "VC";
		in10.signcode = p_vc;
		data.add(in10);
		Info.Signal in11 = info.new Signal();
		in11.chname = "SG";
		in11.signcode = p_usg;
		data.add(in11);
		
		info.typename = "尿检";
		info.data = data;
		info.signTypeCode = c_uran;
		list2.add(info);
	}
	
	/**
	 * Single glucose signal; its unit text differs from the mmol/l used by setXueTangView.
	 */
	private void setXueTangItem(){//血糖
		List<Info.Signal> data = new ArrayList<Info.Signal>();
		Info info = new Info();
		Info.Signal in1 = info.new Signal();
		in1.chname = "血糖";
		in1.unit = "mmog/dl";
		in1.signcode = p_bglu;
		data.add(in1);
				
		info.typename = "血糖";
		info.data = data;
		info.signTypeCode = c_bglu;
		list2.add(info);
	}
	
	/**
	 * Oxygen saturation first, then pulse rate; the returned views follow this order.
	 */
	private void setXueYangItem(){
		List<Info.Signal> data = new ArrayList<Info.Signal>();
		Info info = new Info();
		Info.Signal in1 = info.new Signal();
		in1.chname = "血氧";
		in1.unit = "%";
		in1.signcode = p_spo2;
		data.add(in1);
				
		Info.Signal in2 = info.new Signal();
		in2.chname = "脉率";
		in2.unit = "次/分";
		in2.signcode = p_pr;
		data.add(in2);
				
		info.typename = "血氧";
		info.data = data;
		info.signTypeCode = c_spo2;
		list2.add(info);
	}
	
	/**
	 * Twelve leads with lead II first. Each signal gets only a code, with no label or unit,
	 * because with mtype equal to mAerotel addECGView draws every signal as a waveform row
	 * labelled from list3.
	 */
	private List<View> setAerotelECGItem(View view){
		
		list3.add("II");
		list3.add("I");
		list3.add("III");
		
		list3.add("avR");
		list3.add("avL");
		list3.add("avF");
		
		list3.add("V1");
		list3.add("V2");
		list3.add("V3");
		list3.add("V4");
		list3.add("V5");
		list3.add("V6");
		
		Info info = new Info();
		List<Info.Signal> data = new ArrayList<Info.Signal>();
		
		// Each lead name becomes a code such as "II" to "p_II", matching the p_II field.
		for(int i=0;i<list3.size();i++){
			String name = list3.get(i);
			Info.Signal in0 = info.new Signal();
			in0.signcode = "p_"+name;
			data.add(in0);
		}
		info.typename = "心电";
		info.data = data;
		info.signTypeCode = c_ecg;
		list2.add(info);
		
		return addECGView(view,list2);
	}
	
	/**
	 * ECG group for the multi-parameter device. Row 0 is heart rate and row 1 is lead I, the second
	 * entry in list3. In addECGView for a model other than Aerotel, row 0 becomes a plain text row
	 * and only row 1 draws a waveform. The lead label for that waveform is read from list3 at index 1.
	 */
	public List<View> setAerotelECGItem2(View view,int number){
		// Discards the groups that setDuoCanItem already rendered through addView, so only the ECG
		// group is passed to addECGView.
		list2 = new ArrayList<Info>();
		list3.add("II");
		list3.add("I");
		list3.add("III");
		
		list3.add("avR");
		list3.add("avL");
		list3.add("avF");
		
		list3.add("V1");
		list3.add("V2");
		list3.add("V3");
		list3.add("V4");
		list3.add("V5");
		list3.add("V6");
		
		Info info = new Info();
		List<Info.Signal> data = new ArrayList<Info.Signal>();
		
		Info.Signal in1 = info.new Signal();
		in1.chname = "心率";
		in1.unit = "分钟/次";
		in1.signcode = "p_"+"hr";
		data.add(in1);
		
			// When list3 was empty before this call, index 1 is "I", giving the code "p_I";
			// addECGView also labels this row with list3.get(1).
			String name = list3.get(1);
			Info.Signal in0 = info.new Signal();
			in0.unit = "分钟/次";
			in0.signcode = "p_"+name;
			data.add(in0);
		
		
		info.typename = "心电";
		info.data = data;
		info.signTypeCode = c_ecg;
		list2.add(info);
		
		return addECGView(view,list2);
	}

	/**
	 * Seven body composition signals, with visceral fat first and calories last; setTiZhiView uses
	 * the reverse order.
	 */
	private void setZhiFangChengItem(){
		List<Info.Signal> data = new ArrayList<Info.Signal>();
		Info info = new Info();
		
		Info.Signal in1 = info.new Signal();
		in1.chname = "内脏脂肪";
		in1.unit = "";
		in1.signcode = p_vf;
		data.add(in1);
		
		Info.Signal in2 = info.new Signal();
		in2.chname = "体重";
		in2.unit = "kg";
		in2.signcode = p_wet;
		data.add(in2);
		
		Info.Signal in3 = info.new Signal();
		in3.chname = "脂肪";
		in3.unit = "%";
		in3.signcode = p_ft;
		data.add(in3);
		
		Info.Signal in4 = info.new Signal();
		in4.chname = "水分";
		in4.unit = "%";
		in4.signcode = p_wt;
		data.add(in4);
		
		Info.Signal in5 = info.new Signal();
		in5.chname = "肌肉";
		in5.unit = "%";
		in5.signcode = p_ms;
		data.add(in5);
		
		Info.Signal in6 = info.new Signal();
		in6.chname = "骨量";
		in6.unit = "%";
		in6.signcode = p_bone;
		data.add(in6);
		
		Info.Signal in7 = info.new Signal();
		in7.chname = "卡路里";
		in7.unit = "cal";
		in7.signcode = p_cal;
		data.add(in7);
		
		info.typename = "体质成分";
		info.data = data;
		info.signTypeCode = c_bc;
		list2.add(info);
	}
	
	/**
	 * One temperature signal in degrees Celsius.
	 */
	private void setTiWenItem(){
		List<Info.Signal> data = new ArrayList<Info.Signal>();
		Info info = new Info();
		Info.Signal in1 = info.new Signal();
		in1.chname = "体温";
		in1.unit = "°C";
		in1.signcode = p_bt;
		data.add(in1);
				
		info.typename = "体温";
		info.data = data;
		info.signTypeCode = c_bt;
		list2.add(info);
	}
	
	/**
	 * Systolic, diastolic and heart rate, so blood pressure models return three value views in
	 * this order.
	 */
	private void setXueYaItem(){
		List<Info.Signal> data = new ArrayList<Info.Signal>();
		Info info = new Info();
		Info.Signal in1 = info.new Signal();
		in1.chname = "收缩压";
		in1.unit = "mmHg/kPa";
		in1.signcode = p_bph;
		data.add(in1);
		
		Info.Signal in2 = info.new Signal();
		in2.chname = "舒张压";
		in2.unit = "mmHg/kPa";
		in2.signcode = p_bpl;
		data.add(in2);
		
		Info.Signal in3 = info.new Signal();
		in3.chname = "心率";
		in3.unit = "次/分";
		in3.signcode = p_hr;
		data.add(in3);
		
		info.typename = "血压";
		info.data = data;
		info.signTypeCode = c_bp;
		list2.add(info);
	}
	
	/**
	 * All deviceInfo entries recorded since construction, null until the first rendering pass; the
	 * locals named info in the render methods shadow it.
	 */
	private List<deviceInfo> info;
	/**
	 * For each group, inflates a device_info header and then, for each signal, a device_info3 row
	 * with name, value and unit. Each empty tv_num TextView is collected for the caller to fill,
	 * and a deviceInfo records the matching codes in the same order.
	 */
	public List<View> addView(View view,List<Info> infoclass){
		list = new ArrayList<View>();
		List<deviceInfo> info = new ArrayList<AddBuletoothInfoView.deviceInfo>();
		for(int i=0;i<infoclass.size();i++){
			Info infoone = infoclass.get(i);
			View dview = LayoutInflater.from(context).inflate(R.layout.device_info, null);
			
			TextView tname = (TextView) dview.findViewById(R.id.tv_name);
			tname.setText(infoone.typename);
			
			deviceInfo device_info = new deviceInfo();;
			device_info.signTypeCode = infoone.signTypeCode;
			List<deviceInfo.deviceInfo1> data = new ArrayList<deviceInfo.deviceInfo1>();
			
			((LinearLayout)view).addView(dview);
			for(int j=0;j<infoone.data.size();j++){
				deviceInfo.deviceInfo1 deinfo1 = device_info.new deviceInfo1();
				Info.Signal infone = infoone.data.get(j);
				deinfo1.signcode = infone.signcode;
				data.add(deinfo1);
				
				View dview2 = LayoutInflater.from(context).inflate(R.layout.device_info3, null);
				TextView name = (TextView) dview2.findViewById(R.id.tv_name);
				TextView num = (TextView) dview2.findViewById(R.id.tv_num);
				TextView unit = (TextView) dview2.findViewById(R.id.tv_unit);
				
				name.setText(infone.chname);
				// The value starts blank and is filled later through the returned TextView.
				num.setText("");
				unit.setText(infone.unit);
				
				
				((LinearLayout)view).addView(dview2);
				list.add(num);
			}
			device_info.data = data;
			info.add(device_info);
		}
		// Merges this pass's codes into the stored list rather than replacing it.
		setDeviceInfo(info);
		return list;
	}
	
	/**
	 * The first call adopts the given list object itself; later calls append its elements.
	 * Example: getAllId for a blood pressure model, then getAllId2(c_bt), leaves two entries.
	 */
	public void setDeviceInfo(List<deviceInfo> info){
		if(this.info != null){
			for(int i=0;i<info.size();i++){
				deviceInfo in = info.get(i);
				this.info.add(in);
			}
		}else {
			this.info = info;
		}
	}
	
	/**
	 * Returns the stored list itself, or null before any rendering pass.
	 */
	public List<deviceInfo> getDeviceInfo(){
		return info;
	}
	
	/**
	 * Like addView, but each signal becomes a waveform row. For models other than mAerotel, row 0
	 * of each group is a plain text row instead. Appends to list, so it can follow addView within
	 * one pass.
	 */
	public List<View> addECGView(View view,List<Info> infoclass){
		// Keeping an existing list lets setDuoCanItem return its text rows and ECG views together.
		if(list == null){
			list = new ArrayList<View>();
		}
		List<deviceInfo> info = new ArrayList<AddBuletoothInfoView.deviceInfo>();
		for(int i=0;i<infoclass.size();i++){
			Info infoone = infoclass.get(i);
			View dview = LayoutInflater.from(context).inflate(R.layout.device_info, null);
			
			TextView tname = (TextView) dview.findViewById(R.id.tv_name);
			
			deviceInfo device_info = new deviceInfo();;
			device_info.signTypeCode = infoone.signTypeCode;
			List<deviceInfo.deviceInfo1> data = new ArrayList<deviceInfo.deviceInfo1>();
			tname.setText(infoone.typename);
			((LinearLayout)view).addView(dview);
			for(int j=0;j<infoone.data.size();j++){
				deviceInfo.deviceInfo1 deinfo1 = device_info.new deviceInfo1();
				Info.Signal infone = infoone.data.get(j);
				deinfo1.signcode = infone.signcode;
				data.add(deinfo1);
				
				// A white RelativeLayout holds the lead label view and the data view. With no
				// layout rules, both sit at its top-left, overlaid.
				RelativeLayout dview2 = new RelativeLayout(context);
				dview2.setBackgroundColor(Color.WHITE);
				dview2.setPadding(50, 20, 50, 20);
				
				// The label comes from list3 by signal index, so list3 must be in the same order
				// as the group's signals.
				MyECGView mEcgView = new MyECGView(context,list3.get(j));
				MyECGDataView myECGDataView = null;
				// The literal compared here has the same value as mAerotel; only that model gets
				// the data view built with the explicit numeric arguments.
				if(mtype != null && mtype.equals("Aerotel")) {
					myECGDataView = new MyECGDataView(context, 1500, 3.0f,25, mtype);
				}else{
					myECGDataView = new MyECGDataView(context,mtype);
					// For other models, the first signal, which is heart rate in
					// setAerotelECGItem2, becomes a text row; continue skips the waveform, and the
					// MyECGView made for it is dropped.
					if(j==0){
						View dview23 = LayoutInflater.from(context).inflate(R.layout.device_info3, null);
						TextView name = (TextView) dview23.findViewById(R.id.tv_name);
						TextView num = (TextView) dview23.findViewById(R.id.tv_num);
						TextView unit = (TextView) dview23.findViewById(R.id.tv_unit);
						
						name.setText(infone.chname);
						num.setText("");
						unit.setText(infone.unit);
						
						
						((LinearLayout)view).addView(dview23);
						list.add(num);
						continue;
					}
				}
				
				// Each waveform is twice the screen width and a quarter of its height, for example
				// 2160 by 480 pixels on a 1080 by 1920 display.
				DisplayMetrics dm = new DisplayMetrics();
				context.getWindowManager().getDefaultDisplay().getMetrics(dm);
				ViewGroup.LayoutParams params= new ViewGroup.LayoutParams(dm.widthPixels*2, (int) (dm.heightPixels*0.25f));
				mEcgView.setLayoutParams(params);
				myECGDataView.setLayoutParams(params);
				
				dview2.addView(mEcgView);
				dview2.addView(myECGDataView);
				
				
				((LinearLayout)view).addView(dview2);
				// The returned list can mix TextViews and MyECGDataViews, so callers must treat
				// entries by position.
				list.add(myECGDataView);
			}
			device_info.data = data;
			info.add(device_info);
		}
		setDeviceInfo(info);
		return list;
	}
	
	/**
	 * Codes recorded for one rendered group: the category code and, in row order, the signal code
	 * behind each returned view.
	 */
	public class deviceInfo{
		public String signTypeCode;
		public List<deviceInfo1> data;
		
		public class deviceInfo1{
			public String signcode;
		}
	}
	
	/**
	 * Builds the signal list for a category code and renders it as editable rows through addView1.
	 * For c_ecg or an unknown code, the list stays empty, so no rows are drawn but a deviceInfo
	 * with no signals is still recorded.
	 */
	public List<View> getAllId2(String type,View view){
		this.type = type;
		List<Info.Signal> data = new ArrayList<Info.Signal>();
		if(type.equals(c_ecg)){
			
		}else if(type.equals(c_spo2)){
			setXueYang(data);
		}else if(type.equals(c_bp)){
			setXueYaView(data);
		}else if(type.equals(c_bc)){
			setTiZhiView(data);
		}else if(type.equals(c_bglu)){
			setXueTangView(data);
		}else if(type.equals(c_bt)){
			setTiWen(data);
		}else if(type.equals(c_bf)){
			setXueZhiView(data);
		}else if(type.equals(c_uran)){
			setNiaoJian(data);
		}
		
		list = addView1(view, data);
		return list;
	}
	
	/**
	 * names and signcode are parallel lists paired by index, so they must stay the same length and
	 * order; this order differs from setNiaoJianYiItem.
	 */
	private void setNiaoJian(List<Info.Signal> data){
		List<String> names = new ArrayList<String>();
		List<String> signcode = new ArrayList<String>();
		names.add("NIT");
		names.add("LEU");
		names.add("UBG");
		names.add("pH值");
		names.add("BLD");
		names.add("SG");
		names.add("KET");
		names.add("BIL");
		names.add("VC");
		names.add("PRO");
		names.add("GLU");
		
		signcode.add(p_nit);
		signcode.add(p_leu);
		signcode.add(p_ubg);
		signcode.add(p_uph);
		signcode.add(p_bld);
		signcode.add(p_usg);
		signcode.add(p_ket);
		signcode.add(p_bil);
		signcode.add(p_vc);
		signcode.add(p_upro);
		signcode.add(p_uglu);
		
		Info infoone = new Info();
		for(int i=0;i<names.size();i++){
			String name = names.get(i);
			String code = signcode.get(i);
			Info.Signal in1 = infoone.new Signal();//类型
			in1.chname = name;
			in1.signcode = code;
			in1.unit = "";
			data.add(in1);
		}
		
	}
	
	/**
	 * Pulse rate before oxygen saturation, the reverse of setXueYangItem.
	 */
	private void setXueYang(List<Info.Signal> data){
		Info infoone = new Info();
		Info.Signal in1 = infoone.new Signal();//类型
		in1.chname = "脉率";
		in1.unit = "次/分";
		in1.signcode = p_pr;
		data.add(in1);
		
		Info.Signal in2 = infoone.new Signal();//类型
		in2.chname = "血氧";
		in2.unit = "%";
		in2.signcode = p_spo2;
		data.add(in2);
		
		
	}
	
	private void setTiWen(List<Info.Signal> data){
		Info infoone = new Info();
		Info.Signal in1 = infoone.new Signal();//类型
		in1.chname = "体温";
		in1.unit = "°C";
		in1.signcode = p_bt;
		data.add(in1);
	}
	
	/**
	 * Five signals: systolic, diastolic, pulse, heart rate and pulse rate, all three rates in
	 * beats per minute.
	 */
	private void setXueYaView(List<Info.Signal> data){
		Info infoone = new Info();
		Info.Signal in1 = infoone.new Signal();//类型
		in1.chname = "收缩压";
		in1.unit = "mmHg/kPa";
		in1.signcode = p_bph;
		data.add(in1);
		
		Info.Signal in2 = infoone.new Signal();//类型
		in2.chname = "舒张压";
		in2.unit = "mmHg/kPa";
		in2.signcode = p_bpl;
		data.add(in2);
		
		Info.Signal in3 = infoone.new Signal();//类型
		in3.chname = "脉搏";
		in3.unit = "次/分";
		in3.signcode = p_pl;
		data.add(in3);
		
		Info.Signal in4 = infoone.new Signal();//类型
		in4.chname = "心率";
		in4.unit = "次/分";
		in4.signcode = p_hr;
		data.add(in4);
		
		Info.Signal in5 = infoone.new Signal();
		in5.chname = "脉率";
		in5.unit = "次/分";
		in5.signcode = p_pr;
		data.add(in5);
		
	}
	
	private void setXueTangView(List<Info.Signal> data){
		Info infoone = new Info();
		Info.Signal in1 = infoone.new Signal();//类型
		in1.chname = "血糖";
		in1.unit = "mmol/l";
		in1.signcode = p_bglu;
		data.add(in1);
	}
	
	/**
	 * Five lipid signals, including p_bkb, which setXueZhiItem does not have.
	 */
	private void setXueZhiView(List<Info.Signal> data){
		Info infoone = new Info();
		Info.Signal in1 = infoone.new Signal();//类型
		in1.chname = "血脂";
		in1.unit = "mmol/l";
		in1.signcode = p_bf;
		data.add(in1);
		
		Info.Signal in2 = infoone.new Signal();//类型
		in2.chname = "高密度脂";
		in2.unit = "mmol/l";
		in2.signcode = p_hdl;
		data.add(in2);
		
		Info.Signal in3 = infoone.new Signal();//类型
		in3.chname = "甘油三酯";
		in3.unit = "mmol/l";
		in3.signcode = p_tri;
		data.add(in3);
		
		Info.Signal in4 = infoone.new Signal();//类型
		in4.chname = "低密度脂";
		in4.unit = "mmol/l";
		in4.signcode = p_ldi;
		data.add(in4);
		
		Info.Signal in5 = infoone.new Signal();//类型
		in5.chname = "血酮体";
		in5.unit = "mmol/l";
		in5.signcode = p_bkb;
		data.add(in5);
		
	}
	
	
	/**
	 * The same seven signals as setZhiFangChengItem, in reverse order.
	 */
	private void setTiZhiView(List<Info.Signal> data){
		Info infoone = new Info();
		Info.Signal in1 = infoone.new Signal();//类型
		in1.chname = "卡路里";
		in1.unit = "cal";
		in1.signcode = p_cal;
		data.add(in1);
		
		Info.Signal in2 = infoone.new Signal();//类型
		in2.chname = "骨量";
		in2.unit = "%";
		in2.signcode = p_bone;
		data.add(in2);
		
		Info.Signal in3 = infoone.new Signal();//类型
		in3.chname = "肌肉";
		in3.unit = "%";
		in3.signcode = p_ms;
		data.add(in3);
		
		Info.Signal in4 = infoone.new Signal();//类型
		in4.chname = "水分";
		in4.unit = "%";
		in4.signcode = p_wt;
		data.add(in4);
		
		Info.Signal in5 = infoone.new Signal();//类型
		in5.chname = "脂肪";
		in5.unit = "%";
		in5.signcode = p_ft;
		data.add(in5);
		
		Info.Signal in6 = infoone.new Signal();//类型
		in6.chname = "体重";
		in6.unit = "kg";
		in6.signcode = p_wet;
		data.add(in6);
		
		Info.Signal in7 = infoone.new Signal();//类型
		in7.chname = "内脏脂肪";
		in7.unit = "";
		in7.signcode = p_vf;
		data.add(in7);
	}
	
	/**
	 * Renders one flat list of signals without a header, using device_info4 rows whose EditText is
	 * returned for each signal. All the codes go into a single deviceInfo whose category is the
	 * type field.
	 */
	private List<View> addView1(View view,List<Info.Signal> infoclass){
		list = new ArrayList<View>();
		List<deviceInfo> info = new ArrayList<AddBuletoothInfoView.deviceInfo>();
		List<deviceInfo.deviceInfo1> data = new ArrayList<deviceInfo.deviceInfo1>();
		
		deviceInfo device_info = new deviceInfo();;
		device_info.signTypeCode = type;
		for(int j=0;j<infoclass.size();j++){
			deviceInfo.deviceInfo1 deinfo1 = device_info.new deviceInfo1();
			Info.Signal infone = infoclass.get(j);
			deinfo1.signcode = infone.signcode;
			
			View view2 = LayoutInflater.from(context).inflate(R.layout.device_info4, null);
			TextView name = (TextView) view2.findViewById(R.id.tv_name);
			name.setText(infone.chname);
			
			EditText ed = (EditText) view2.findViewById(R.id.ed_num);
			TextView unit = (TextView) view2.findViewById(R.id.tv_unit);
			unit.setText(infone.unit);
			((LinearLayout)view).addView(view2);
			
			
			// The EditText and its code are added at the same index, so view i corresponds to data
			// entry i.
			list.add(ed);
			data.add(deinfo1);
		}
		device_info.data = data;
		info.add(device_info);
		
		setDeviceInfo(info);
		return list;
	}
}
