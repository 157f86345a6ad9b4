/*
 * Collects the app's server endpoints as string constants, all on the one server whose base
 * address is FWQWZ, plus one abstract lookup method. Classes that implement the interface, such as
 * CommodityName, use the constants without a prefix. The last character of each constant tells
 * callers how to build the request. A constant ending in ? gets key=value pairs appended. One
 * ending in = gets a single value appended. SPXX ends in / so that an ID can be appended as a path
 * segment. The rest are used as they stand.
 */
package com.garmelix.app.Moudle.net;

public interface ApiUrl {

    // 反洗钱货币交易
    String ACCOUNT = "http://203.0.113.10:8081/accounting/list";

    // 支付url
    String WXPAY = "http://203.0.113.10:8081/wxpay/index?";

    //录音查询
    String LTML="http://203.0.113.10:8081/chatmaster/list?mobile=";
    /**
     * Has no ? or = at the end, so this constant and the next two are complete request addresses
     * as written; anything extra has to bring its own separator.
     */
    String CUST="http://203.0.113.10:8081/custprice/members";
    String EMAIL="http://203.0.113.10:8081/contract/recipient";
    String WHOlEVIDEO="http://203.0.113.10:8081/mygoods/viod";

    // 录音查询
    String FIND="http://203.0.113.10:8081/chatmaster/find?";


    //判断手机号是否被绑定
    String FINDIF="http://203.0.113.10:8081/related/findif?mobile=";
    //修改密码
    String UpdataPasswrod="http://203.0.113.10:8081/login/changepassword";
    // 获取验证码url
    String IPone = "http://203.0.113.10:8081/lawyer/captcha?phone=";

    // 注册url
    String REGISTER = "http://203.0.113.10:8081/login/registered?";

    //录音回复
    String ADDDATA = "http://203.0.113.10:8081/chatmaster/add?";
    //录音时间
    String CALLTIME = "http://203.0.113.10:8081/myorder/call?";

    // 登录Url
    String Loggin = "http://203.0.113.10:8081/login/loginuser?";
    // 融云
    String RONYUNTOAKEN = "http://203.0.113.10:8081/rong/list?";


    /**
     * Ends in ?, so the caller appends its parameters straight after it, with & between pairs and
     * no leading separator.
     */
    String LEAVEAPPLICATION = "http://203.0.113.10:8081/ask/add?";
    //微信公众号支付
    String LTWXPAY = "http://203.0.113.10:8081/wxpay/vido?";


    // 电子签章上传图片
    String DZTP = "http://203.0.113.10:8081/storage/uplodandroid";
    //推荐人
    String TXL = "http://203.0.113.10:8081/book/list?mobile=";
    // 读取法宝
    String ZYYS = "http://203.0.113.10:8081/phys/list";
    /**
     * Like ZYYS above, these list endpoints carry no query marker and are requested unchanged.
     */
    String ZYDLS = "http://203.0.113.10:8081/patent/list";
    String XLZX = "http://203.0.113.10:8081/advisoy/list";
    String TAXATION = "http://203.0.113.10:8081/taxation/list";
    //法律链接
    String XYLJ = "http://203.0.113.10:8081/index/doc";
    //老师列表
    String LSAndKJ = "http://203.0.113.10:8081/lawyer/list";
    // 推荐律师和会计: jobage 1-3 (全部, 专家, 高级专家), typeid 10 律师, 20 会计
    String LSURL = LSAndKJ;

    // 服务器网址
    String FWQWZ = "http://203.0.113.10:8081";

    // 上传图片
    String HCUPLOAD = "http://203.0.113.10:8081/storage/upload";

    // 选择业务类型
    String ADDZY = "http://203.0.113.10:8081/user/seletype";


    // 获取个人医院
    String GRHY = "http://203.0.113.10:8081/friend/listid?mobile=";

    // 选择身份
    String UserType = "http://203.0.113.10:8081/user/selemobile";

    //获取个人信息
    String Userboolean = "http://203.0.113.10:8081/login/findmobile?mobile=";
    //修改个人信息
    String Updafity = "http://203.0.113.10:8081/user/updafity";
    // 选择律师信息
    String LVGRXX = "http://203.0.113.10:8081/lawyer/listid?userId=";
    //是否被推荐成会员
    String WHETHER = "http://203.0.113.10:8081/user/whether?mobile=";
    //邀请码
    String YQM="http://203.0.113.10:8081/user/invitation";
    //会员
    String MEMBER = "http://203.0.113.10:8081/user/become";
    //更新头像
    String Updateavater = "http://203.0.113.10:8081/user/updateavater";
    //工作报告
    String WORKREPORT="http://203.0.113.10:8081/work/add?";
    // 更新版本
    String MaxAPPEdition="http://203.0.113.10:8081/appupdate/list";

    // 视频展示
    String VIDEO="http://203.0.113.10:8081/video/list";
    // 更新修改本人信息
    String UPDATAXG="http://203.0.113.10:8081/user/upavurl";
    // 录音状况
    String WDS="http://203.0.113.10:8081/chatmaster/numberof";
    // 查商品和合同
    String SelectSPandHT="http://203.0.113.10:8081/mygoods/chado?name=";
    //签合同
    String QBHT="http://203.0.113.10:8081/contract/list";
      /**
       * Ends in mobile=, so the phone number is concatenated directly and becomes that parameter's
       * value.
       */
      String GRTXL="http://203.0.113.10:8081/user/child?mobile=";
     /**
      * PLSCX has no marker and is used as is, while ADDPL on the next line ends in ? and takes
      * appended parameters.
      */
     String PLSCX="http://203.0.113.10:8081/acchat/chat";
    String ADDPL="http://203.0.113.10:8081/acchat/review?";
    /**
     * ADDUSER and SELECTADDUSER end in ?, so their parameters follow directly; GRADDUSER below has
     * no marker.
     */
    String ADDUSER="http://203.0.113.10:8081/user/subaccount?";
    String SELECTADDUSER="http://203.0.113.10:8081/user/same?";
    String GRADDUSER="http://203.0.113.10:8081/friend/adduser";
    // selectuser
    String SELECTUSER="http://203.0.113.10:8081/user/findid";
    //查询个人商品
    String SELECTGRSP="http://203.0.113.10:8081/mygoods/listid?";
    //添加或更新详细信息
    String ADDSPSC="http://203.0.113.10:8081/mygoods/add?";
    //删除商品
    String DELETESP="http://203.0.113.10:8081/mygoods/shelf?";
    //添加或更新详细信息
    String UPDATESP="http://203.0.113.10:8081/mygoods/upda?";
    //查询商品详情
    String SEARCHDETAIL="http://203.0.113.10:8081/mygoods/details?";
    //查询商品详情详情用的视频
    String MXVIDEO="http://203.0.113.10:8081/mygoods/deta?";
    //商品浏览
    String SPXX="http://203.0.113.10:8081/mygoods/list/";
    //查询尸体数量
    String UPNUMBER="http://203.0.113.10:8081/mygoods/upnumber";
    //添加购物车
    String AddGWC="http://203.0.113.10:8081/cart/add?";
    //删除购物车
    String DeleteGwc="http://203.0.113.10:8081/cart/delete";
    //购物车查询
    String GWCSelect="http://203.0.113.10:8081/cart/index?mobile=";
    //微信支付成功后必调接口
    String JPUSH="http://203.0.113.10:8081/jpush/index?mobile=";
    //查微信支付状态
    String WXPayState="http://203.0.113.10:8081/wxpay/videowhe?type=";
    //微信是否绑定
    String WXBD="http://203.0.113.10:8081/login/binding";
    //微信登录
    String WXLog="http://203.0.113.10:8081/login/wxlog";
    //客户付款二维码
    String WxPay="http://203.0.113.10:8081/custprice/cust?";
    /**
     * The sole abstract member. CommodityName implements it by turning a product name into the
     * JSON text fetched for that product, and returns its previous result when the name is
     * unknown.
     */
    String Commodity(String commodity);

}
