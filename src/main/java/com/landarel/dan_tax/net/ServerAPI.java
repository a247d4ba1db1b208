/*
 * Builds request URLs for the tax service backend and holds a few fixed endpoint and file name
 * strings. Most methods append a path to BASEURL and concatenate their arguments into the path or
 * query string exactly as given, so callers must pass values already valid in a URL. Paging
 * methods pass offset and count through unchanged; getConsultionListURL(20, 10), for example, ends
 * in "/consultion?offset=20&count=10&type=all".
 */
package com.landarel.dan_tax.net;

public class ServerAPI {
	public static final String BASEURL = "http://203.0.113.10:8080/dandongtax/device/v1";
	
	/**
	 * Page length constant; the builders here do not read it and take their count from the caller.
	 */
	public static final int PAGESIZE = 10;
	/**
	 * Resolves to the same address that getCreateAccountUrl returns.
	 */
	public static final String UpdateToken=BASEURL+"/account/create";
	
	/**
	 * Plain file names, not URLs; nothing here prefixes them with BASEURL.
	 */
	public static final String guide_category_filename="Tax_guide_category.htm";
	public static final String guide_content_filename="Tax_guide_content.htm";
	
    /**
     * These four point at other hosts and do not build on BASEURL.
     */
    public static final String RECEIPIT_VALID_URL="http://portal.example/zwcx.do?method=search";
    public static final String RECEIPIT_INFO_URL="http://portal.example/fpxgxx.do?service=fpxgxxService&method=getResult";
    public static final String TAXPAYER_SEARCH_URL="http://portal.example/nsrztzg.do?service=nsrztzgServiceImpl&method=getList";
    public static final String MACHINA_RECEIPIT_URL="http://203.0.113.20:7006/wlfpcy/WebServlet";
    
    
	/**
	 * Plain holder with public fields and no behaviour; nothing in this class fills it.
	 */
	public static class VersionData
	{
	  public String name;
	  public int version;
	  public String  update_time;
	};
     
	//问卷调查答案提交
	public static String getQuestionAnswerSubmissionURl(String imei) {
	  // Produces the same URL as updateSurveyAnswerURL for the same id.
	  String url = BASEURL + "/questionnaire/group/update?userId="+imei;
		return url;
	}

//政策法规----start
	//政策法规类别列表
	public static String getPolicyCategoryListURL() {
	  return BASEURL + "/taxcommand/category";
  }
	
	//获取政策法规各个类别摘要列表
	public static String getPolicyCategoryOneListURL(String typeId,int offset, int count) {
		// With typeId "3", offset 20 and count 10 this yields BASEURL +
		// "/taxcommand/summary?typeId=3&offset=20&count=10".
		String url = BASEURL + "/taxcommand/summary?typeId="+typeId+"&offset="+offset+"&count="+count;
		return url;
	}
	
	//政策法规全文查看
	public static String getPolicyDetailViewURL(String id) {
		String url = BASEURL + "/taxcommand/view/"+id;
		return url;
	}
	
	//政策法规查询
	public static String getPolicySearchURL(String typeId,String key ,int offset, int count) {
		// The search key goes last in the query, after typeId, offset and count.
		return BASEURL + "/taxcommand/query?typeId="+typeId+"&offset="+offset+"&count="+count+"&key="+key;
	}
//政策法规----end	
	
//通知公告----start
	//通知公告列表
	public static String geAnnouncementListURL(int offset, int count) {
		String url = BASEURL + "/announcement/all?offset="+offset+"&count="+count;
		return url;
	}
	//通知公告查看
	public static String getAnnouncementDetailViewURL(String id) {
		String url = BASEURL + "/announcement/view/"+id;
		return url;
	}
	//通知公告更新总数
	public static String getAnnouncementCountURL() {
		return BASEURL + "/announcement/count";
	}
//通知公告-----end 
	
//问卷调查-----start
	//调查列表
	public static String geSurveyListURL() {
		return BASEURL + "/questionnaire/category";
	}
	//调查详细
	public static String getSurveyDetailURL(int offset, int count,String id) {
		// Unlike the other paged builders, the category id comes after offset and count in both
		// the parameters and the query string.
		String url = BASEURL + "/questionnaire?offset="+offset+"&count="+count+"&typeId="+id;
		return url;
	}
	//调查答案提交
	public static String updateSurveyAnswerURL(String userId) {
		String url = BASEURL + "/questionnaire/group/update?userId="+userId;
		return url;
	}
//问卷调查-----end 
	
//税务咨询-----start
	//提交新增问题
	public static String createConsultionURL(String userId) {
		String url = BASEURL + "/consultion/create?userId="+userId;
		return url;
	}
	//获取税务问题列表
	public static String getConsultionListURL(int offset, int count) {
		// The type=all filter is fixed, so callers cannot narrow the list through this method.
		String url = BASEURL + "/consultion?offset="+offset+"&count="+count+"&type=all";
		return url;
	}
	//某个税务问题的回复列表
	public static String getConsultionCommentsListURL(String id) {
		String url = BASEURL + "/consultion/"+id;
		return url;
	}
	//点赞
	public static String getConsultionLikeURL(String userId) {
		String url = BASEURL + "/consultion/like?userId="+userId;
		return url;
	}
	//问题或者评论回复
	public static String getConsultionNewCommentURL(String userId) {
		String url = BASEURL + "/consultion/reply?userId="+userId;
		return url;
	}
    //问题查看
	public static String getConsultionViewURL(String id) {
		return BASEURL + "/consultion/view/"+id;
	}
	
    //纳税人查询及信用等级 
	public static String getTaxRankURL(String name,String code) {
		// Paging is fixed at offset 0 and count 20, so only the first 20 matches can be requested.
		return BASEURL + "/taxpayer/query?name="
				+name+"&code="+code+"&offset="+0+"&count="+20; //分页查询
	}
	
    //按年份获取全部纳税计划
	public static String getCalendarListWithYearURL(int offset, int count,int year) {
		// Same endpoint as getCalendarListURL with an added year parameter.
		String url = BASEURL + "/taxcalendar/all?offset="+offset+"&count="+count+"&year="+year;
		return url;
	}
	//当前版纳税计划 
	public static String getCurrentCalendarListURL(int offset, int count) {
		String url = BASEURL + "/taxcalendar/current?offset="+offset+"&count="+count;
		return url;
	}
	
	//全部纳税计划
	public static String getCalendarListURL(int offset, int count) {
		String url = BASEURL + "/taxcalendar/all?offset="+offset+"&count="+count;
		return url;
	}
//版本更新----------start
	public static String getUpdateVersionURL() {
		return BASEURL + "/dataversion";
	}
 //版本更新----------end

   public static String getCreateAccountUrl()
   {
     return BASEURL+"/account/create";
   }
   
   public static String getGuideCategoryUrl()
   {
     return BASEURL+"/guide/catalogue";
   }
   public static String getGuideContentUrl()
   {
     return BASEURL+"/guide/content";
   }
   
}
