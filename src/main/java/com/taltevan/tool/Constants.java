/*
 * Supplies fixed integer codes and builds hard-coded sample lists of news items and named entries.
 * getLatestInfoList makes ten NewsEntity objects with the same content, each given its own index
 * and stat objects before their fields are set. getShuXiangList and getXingZuoList each build a
 * new list of twelve CityEntity objects numbered 1 to 12 in order. Every call constructs fresh
 * lists, so one caller changing a returned list does not affect the lists of other callers.
 */
package com.taltevan.tool;

import com.taltevan.bean.CityEntity;
import com.taltevan.bean.InfoIndexEntity;
import com.taltevan.bean.InfoStatEntity;
import com.taltevan.bean.NewsEntity;

import java.util.ArrayList;

public class Constants {


	/**
	 * The five mark codes take the consecutive values 0 to 4.
	 */
	public static final int mark_recom = 0;
	public static final int mark_hot = 1;
	public static final int mark_frist = 2;
	public static final int mark_exclusive = 3;
	public static final int mark_favor = 4;

	


	/* ======================= 首页帖子类型 ============================ */
	public static final int NEWS_INFO = 1;//新闻info
	/**
	 * Post type codes run 1 to 4, continuing from NEWS_INFO; getLatestInfoList tags every item it
	 * builds with NEWS_INFO.
	 */
	public static final int VIDEO_INFO = 2;
	public static final int INFO_LATEST = 3;// 最新资讯
	public static final int INFO_FEEDBACK = 4;

	/**
	 * Returns ten entries with identical field values; the objects differ, and no two entries
	 * share an index or stat instance.
	 */
	public static ArrayList<NewsEntity> getLatestInfoList(){

		ArrayList<NewsEntity> lotteryinfosList = new ArrayList<>();
		for (int i=0;i<10;i++){
			NewsEntity entity = new NewsEntity();
			InfoIndexEntity infoIndexEntity = new InfoIndexEntity();
			InfoStatEntity infoStatEntity = new InfoStatEntity();
			// The index and stat objects are attached first because the setters below reach them
			// through the entity's getters, not through the local variables.
			entity.setInfoIndex(infoIndexEntity);
			entity.setInfoStat(infoStatEntity);
			entity.getInfoIndex().setInfoID("ebd02eed-ce60-47bf-b264-815e3c69b1eb");
			entity.getInfoIndex().setInfoType(NEWS_INFO);
			entity.getInfoIndex().setTitle("更新的那些与《霍比特人》比肩的三部曲");
			entity.getInfoIndex().setContent("更新的除了指环王系列，还有着不少的“三部曲”值得一看，今天就为大家来盘点一下十部非看不可的“三部曲”");
			entity.getInfoIndex().setInfoPic("http://pic1.win4000.com/wallpaper/7/4ff26235763a9.jpg");
			entity.getInfoIndex().setInfoPicThumb("http://pic1.win4000.com/wallpaper/7/4ff26235763a9.jpg");
			entity.getInfoIndex().setPublishTime("2015年04月05日 周日");
			entity.getInfoIndex().setTitleTip("话题");
			entity.getInfoIndex().setTitleType(1);
			entity.getInfoIndex().setShowTime("2015年04月05日 周日");
			// Only the comment count is set on the stat object; its other fields are left unset
			// here.
			entity.getInfoStat().setCommentCount(20);
			lotteryinfosList.add(entity);
		}

		return lotteryinfosList;
	}

	/**
	 * Entries carry ids 1 to 12 in list order, so an id maps to index id minus one; for example id
	 * 5 sits at index 4.
	 */
	public static ArrayList<CityEntity> getShuXiangList(){

		ArrayList<CityEntity> cityList = new ArrayList<CityEntity>();
		CityEntity city1 = new CityEntity(1, "鼠", "子");
		CityEntity city2 = new CityEntity(2, "牛", "丑");
		CityEntity city3 = new CityEntity(3, "虎", "寅");
		CityEntity city4 = new CityEntity(4, "兔", "卯");
		CityEntity city5 = new CityEntity(5, "龙", "辰");
		CityEntity city6 = new CityEntity(6, "蛇", "巳");
		CityEntity city7 = new CityEntity(7, "马", "午");
		CityEntity city8 = new CityEntity(8, "羊", "未");
		CityEntity city9 = new CityEntity(9, "猴", "申");
		CityEntity city10 = new CityEntity(10, "鸡", "酉");
		CityEntity city11 = new CityEntity(11, "狗", "戌");
		CityEntity city12 = new CityEntity(12, "猪", "亥");

		cityList.add(city1);
		cityList.add(city2);
		cityList.add(city3);
		cityList.add(city4);
		cityList.add(city5);
		cityList.add(city6);
		cityList.add(city7);
		cityList.add(city8);
		cityList.add(city9);
		cityList.add(city10);
		cityList.add(city11);
		cityList.add(city12);

		return cityList;

	}
	/**
	 * Same layout as getShuXiangList: ids 1 to 12 in list order, with the second string holding a
	 * date range as display text.
	 */
	public static ArrayList<CityEntity> getXingZuoList(){

		ArrayList<CityEntity> cityList = new ArrayList<CityEntity>();
		CityEntity city1 = new CityEntity(1, "白羊座", "03月21日─04月20日");
		CityEntity city2 = new CityEntity(2, "金牛座", "04月21日─05月20日");
		CityEntity city3 = new CityEntity(3, "双子座", "05月21日─06月21日");
		CityEntity city4 = new CityEntity(4, "巨蟹座", "06月22日─07月22日");
		CityEntity city5 = new CityEntity(5, "狮子座", "7月23日─08月22日");
		CityEntity city6 = new CityEntity(6, "处女座", "08月23日─09月22日");
		CityEntity city7 = new CityEntity(7, "天秤座", "09月23日─10月22日");
		CityEntity city8 = new CityEntity(8, "天蝎座", "10月23日─11月21日");
		CityEntity city9 = new CityEntity(9, "射手座", "11月22日─12月21日");
		// This range crosses the year end (December into January), so code reading these strings
		// as ranges cannot assume the start date precedes the end date.
		CityEntity city10 = new CityEntity(10, "摩羯座", "12月22日─01月19日");

		CityEntity city11 = new CityEntity(11, "水瓶座", "01月20日─02月18日");
		CityEntity city12 = new CityEntity(12, "双鱼座", "02月19日─03月20日");

		cityList.add(city1);
		cityList.add(city2);
		cityList.add(city3);
		cityList.add(city4);
		cityList.add(city5);
		cityList.add(city6);
		cityList.add(city7);
		cityList.add(city8);
		cityList.add(city9);
		cityList.add(city10);
		cityList.add(city11);
		cityList.add(city12);

		return cityList;

	}
}
