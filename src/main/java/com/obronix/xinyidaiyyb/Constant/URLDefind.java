/*
 * Holds the shared service addresses and two mutable screen-size fields. Every endpoint is built
 * by joining HOST and a path when the class is first loaded, so changing HOST changes every
 * request address at once. img_path does not have HOST in front of it. LOAN_DETAIL is the only
 * address ending in a slash, so whatever is joined onto it becomes the last path segment.
 */
package com.obronix.xinyidaiyyb.Constant;

public class URLDefind {
    /**
     * Both sizes start at 0 and are never set here, so code that reads them before some other code
     * stores the real sizes gets zero.
     */
    public static int screenH=0;
    public static int screenW=0;
    /****************网络地址****************/
    public static final String HOST="https://api.service.example";
    /*******************图片文件夹*********************/
    public static final String img_path="/yjdk/img";
    //首页金额浮动
    public static final String HOME_CHANGE=HOST+"/api/general/djd_indexRandom";
    //首页热门推荐额度选择
    public static final String HOME_LOAN=HOST+"/api/general/index/djd_loan";
    //首页推荐信用卡选择
    public static final String HOME_XYK=HOST+"/api/general/index/djd_creditCard";
    //获取图片验证码
    public static final String IMG_CODE=HOST+"/api/random/code";
    //用户注册
    public static final String REGISTER=HOST+"/api/customer/djd_reg";
    //发送短信验证码
    public static final String SEND_CODE=HOST+"/api/customer/djd_sendCaptcha";
    //用户登录
    public static final String LOGIN=HOST+"/api/customer/djd_login";
    //重置密码
    public static final String RESET=HOST+"/api/customer/djd_resetPassword";
    //用户编辑
    public static final String EDIT=HOST+"/api/customer/djd_edit";
    //获取热门标签
    public static final String SEARCH_TAGS=HOST+"/api/dictionary/djd_tag";
    //根据标签获取贷款列表
    public static final String LOAN_LIST_BY_TAG=HOST+"/api/loan/djd_list";
    //获取我的贷款
    public static final String LOAN_LIST=HOST+"/api/loan/category/djd_list";
    //头部轮播
    public static final String BANNER=HOST+"/api/banner/djd_list";
    //获取首页信息流
    public static final String HOME_LIST=HOST+"/api/general/index";
    //贷款推荐
    public static final String LOAN_TUIJIAN=HOST+"/api/general/djd_loanRecommend";
    //用户信用卡推荐
    public static final String XYK_LIST=HOST+"/api/general/djd_creditCardRecommend";
    //退出登录
    public static final String EXIT = HOST + "/api/customer/djd_logout";
    //活动推荐
    public static final String ACTION_LIST = HOST + "/api/activity/djd_list";
    //提交意见反馈
    public static final String COUPLE_BACK = HOST + "/api/general/feedback/djd_save";
    //获取消息列表
    public static final String MSG_LIST = HOST + "/api/messageRecord/djd_list";
    //获取最新的版本号
    public static final String APP_VERSION = HOST + "/api/version/jver_last";
    //用户上传头像
    public static final String UPLOAD = HOST + "/api/customer/upload/djd_headImg";
    //用户上传身份证
    public static final String UPLOADCERT = HOST + "/api/customer/upload/djd_certificateImg";
    //浏览历史
    public static final String LOOK_LIST = HOST + "/api/loan/browse/djd_history";
    //加入浏览历史
    public static final String ADD_LLOK = HOST + "/api/pv/djd_save";
    //查询贷款详情
    public static final String LOAN_DETAIL = HOST + "/api/loan/djd_details/";
    //查询城市列表
    public static final String ADDRESS = HOST + "/api/dictionary/djd_cityList";
}
