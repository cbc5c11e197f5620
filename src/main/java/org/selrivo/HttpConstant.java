/*
 * Constants shared by the network and broadcast code. They are an HTML script snippet, the intent
 * action names for in-app broadcasts, and the server endpoint addresses grouped by feature. The
 * groups cover account and password recovery, the home page, categories and goods, collections,
 * footprints, addresses, search, the cart and checkout. They also cover news and info lists,
 * notices, orders and refunds, profile editing, promotion, device registration, equity trading,
 * shareholder meetings and version checks. Each endpoint is a complete address, so callers pass
 * the constant straight to the HTTP client without joining it to SERVER_PATH.
 */
package org.selrivo;

/**
 * Fields in an interface are implicitly public static final. Callers read them as
 * HttpConstant.NAME, or implement the interface to use the names unqualified.
 */
public interface HttpConstant {

    /**
     * Defines a JavaScript function change() that loops over every image in the page and sets its
     * style width to 100%, so images fit the view's width. Including the snippet only defines the
     * function and resizes nothing. The HTML it is added to must call change() itself, for example
     * from an onload handler. The inner quotes are escaped so that the script receives the literal
     * string "100%".
     */
    String linkJs = "<script>function change(){var imgs=document.images;for(var i=0;i<imgs.length;i++){var src=imgs[i].src;imgs[i].style.width = \"100%\";}}</script>";
    /**
     * Intent action names for in-app broadcasts. A receiver only gets an intent whose action
     * matches the registered string exactly, so senders and receivers must both use these
     * constants rather than copies of the text.
     */
    String HaveNewMessage="com.example.sglm.HaveNewMessage";
    String HaveReadMessage="com.example.sglm.HaveReadMessage";
    /**
     * HttpRequest sends this after a silent re-login returns status 200. By then global.user and
     * global.isLogin have already been updated, so receivers can read them straight away.
     */
    String LoginSuccess="com.example.sglm.LoginSuccess";
    String LoginOut="com.example.sglm.LoginOut";
    String UserInfoUpdate="com.example.sglm.UserInfoUpdate";
    String ShoppingCarDataModify="com.example.sglm.ShoppingCarDataModify";

    //服务器路径
    String SERVER_PATH="http://shop.example";
    //注册
    String REGISTER ="https://shop.example/User/register";
    //发送验证码
    String GET_AUTH_CODE ="https://shop.example/user/msg_send";
    //登录
    String LOGIN ="https://shop.example/User/login";
    //首页
    String GET_RECOMMENDED_GOODS="https://shop.example/Index/home_info";
    //首页的更多
    String GET_MORE_RECOMMENDED_GOODS="https://shop.example/Index/goods_more";
    //分享收益的公告栏
    String NOTICE= "https://shop.example/Index/notice";
    //以下为分类界面的接口
    //获取所有的分类
    String GET_ALL_CLASSIFY ="https://shop.example/Variety/all_variety";
    //获取单个分类的所有商品
    String GET_CLASSIFY_GOODS ="https://shop.example/Variety/variety_goods";
    //获取商品的详情
    String GET_GOOD_DETAILS ="https://shop.example/Goods/goods_info";
    //以下为我的界面的接口
    //收藏
    String COLLECT_GOOD ="https://shop.example/Collect/add_collect";
    //加入购物车
    String ADD_GOOD_TO_CAR ="https://shop.example/Goods/add_cart";
    //获取收藏
    String GET_COLLECTION ="https://shop.example/Collect/my_collect";
    //获取更多的收藏
    String GET_MORE_COLLECTION ="https://shop.example/Collect/my_collect_more";
    //删除收藏
    String REMOVE_COLLECTION ="https://shop.example/Collect/remove_collect";
    //获取足迹
    String GET_FOOTPRINT ="https://shop.example/Person/my_tracks";
    //删除足迹
    String DEL_FOOTPRINT ="https://shop.example/Person/my_tracks_del";
    //获取更多的足迹
    String GET_MORE_FOOTPRINT ="https://shop.example/Person/my_tracks_more";
    //找回密码时发送验证码
    String GET_AUTH_CODE_FOR_FIND_PASSWORD ="https://shop.example/User/retrieve_msg_send";
    //找回密码时校验验证码
    String VERIFY_AUTH_CODE_FOR_FIND_PASSWORD ="https://shop.example/User/retrieve_code";
    //重置密码
    String RESET_PASSWORD ="https://shop.example/User/retrieve_pwd";
    //获取地址
    String GET_ADDRESS ="https://shop.example/Address/address_list";
    //删除某个地址的信息
    String DELETE_ADDRESS ="https://shop.example/Address/address_del";
    //编辑地址信息
    String EDIT_ADDRESS ="https://shop.example/Address/address_edit";
    //添加地址
    String ADD_ADDRESS ="https://shop.example/Address/address_add";
    //搜索
    String SEARCH ="https://shop.example/Index/search";
    //以下为购物车界面的接口
    //获取购物车内商品的信息
    String GET_SHOPPING_CAR_GOODS ="https://shop.example/Goods/show_cart";
    //删除购物车内商品的信息
    String DEL_SHOPPING_CAR_GOODS ="https://shop.example/Goods/del_cart";
    //以下是关于订单结算的接口
    //获取结算时候的地址
    String GET_SHOPPING_ADDRESS ="https://shop.example/Goods/confirm_order";
    //提交订单
    String  SUBMIT_ORDERS ="https://shop.example/Goods/cart_order";
    //获取新闻列表
    String GET_NEWS = "https://shop.example/News/news_list";
    //获取新闻详情
    String GET_NEWS_DETAILS = "https://shop.example/News/news_info";

    //获取案例列表
    String GET_CASES_LIST = "https://shop.example/News/cases_list";
    //获取案例详情
    String GET_CASES_DETAILS = "https://shop.example/News/cases_info";
    //获取视频列表
    String GET_VIDEO_LIST = "https://shop.example/Video/video_list";
    //获取自然疗法列表
    String GET_NATURAL_THERAPY = "https://shop.example/News/therapy_list";
    //获取自然疗法详情
    String GET_NATURAL_THERAPY_DETAILS = "https://shop.example/News/therapy_info";
    //获取体验馆列表
    String GET_EXPERIENCE_PAVILIONS = "https://shop.example/News/museum_list";
    //获取体验馆详情
    String GET_EXPERIENCE_PAVILIONS_DETAILS = "https://shop.example/News/museum_info";
    //获取度假馆列表
    String GET_HOLIDAY_PAVILIONS = "https://shop.example/News/vacationing_list";
    //获取度假馆详情
    String GET_HOLIDAY_PAVILIONS_DETAILS = "https://shop.example/News/vacationing_info";
    //获取产品质量信息列表
    String PRODUCT_QUALITY_LIST = "https://shop.example/News/publicity_list";
    //获取产品质量信息详情
    String PRODUCT_QUALITY_INFO = "https://shop.example/News/publicity_info";
    //以下是关于通知的接口
    //获取通知列表
    String NOTICE_LIST = "https://shop.example/Notice/notice_list";
   //以下是关于订单的接口
    //获取所有的订单
    String GET_ORDERS ="https://shop.example/Order/my_all_order";
    //删除某个订单
    String CANCEL_ORDER ="https://shop.example/Order/cancel_pay";
    //未付款的订单去付款
    String PAY_UNPAY_ORDERS ="https://shop.example/Order/pay";
    //获取某个订单的详情
    String GET_ORDERS_DETAILS ="https://shop.example/Order/order_info";
    //确认收货
    String CONFIRM_GOODS ="https://shop.example/Order/receipted";
    //退款
    String REFUND ="https://shop.example/Order/refund";
   //上传快递单号
    String SUBMIT_EXPRESS_INFO ="https://shop.example/Order/refund_express";
    //退款信息
    String RETURN_INFO ="https://shop.example/Order/show_refund_state";
    //快递信息
    String EXPRESS_LIST ="https://shop.example/Order/refund_express_list";
    //以下为账户设置界面的接口
    //修改用户信息
    String EDIT_INFO ="https://shop.example/Person/edit_info";
    //绑定第三方账号
    String BIND_ACCOUNT ="https://shop.example/User/band_oauth";
    //以下为推广中心的接口
    //申请推广员
    String APPLY_PROMOTER ="https://shop.example/Promote/promote_apply";
    //推广中心信息
    String MY_PROMOTE ="https://shop.example/Promote/my_promote";
    //我邀请的会员列表
    String MY_MEMBER ="https://shop.example/Promote/my_menber_list";
    //会员详情
    String MY_MEMBER_DETAILS ="https://shop.example/Promote/my_menber_info";
    //我的消费者
    String MY_CONSUMER ="https://shop.example/Promote/my_consumer";
    //我邀请的人
    String MY_INVITED ="https://shop.example/Promote/my_invited";
   //排行榜
    String RANK ="https://shop.example/Promote/rank";
    //分享列表
    String ALL_REBATES ="https://shop.example/Promote/my_all_menber_info";
    //邀请
    String INVITE ="https://shop.example/Promote/inviting";
    //以下为注册设备ID的接口
    String SET_DEVICE_ID = "https://shop.example/User/set_registration_id";
    //绑定支付宝账号
    String BIND_ALIPAY = "https://shop.example/Stock/set_stock_info";
    //按照某个价格卖出股份
    String BUY_OR_SELL_EQUITY = "https://shop.example/Stock/sell_stock";
    //股权证明
    String EQUITY_CREDENTIALS = "https://shop.example/Stock/voucher";
    //交易中心
    String TRADING_CENTER = "https://shop.example/Stock/center";
    //取消接管交易
    String CANCEL_TAKEOVER = "https://shop.example/Stock/cancel_takeover";
    //取消寄售交易
    String CANCEL_SELL_SHARES = "https://shop.example/Stock/cancel_sell_shares";
    //接管股份列表
    String TAKEOVER_SHARES_LIST = "https://shop.example/Stock/takeover_shares_list";
    //股权交易列表
    String EQUITY_TRADING_LIST = "https://shop.example/Stock/buy_stock_list";
    //股权交易记录
    String EQUITY_TRADING_RECORD = "https://shop.example/Stock/trading_record";
    //获取购买通知
    String EQUITY_BUY_NOTICE = "https://shop.example/Stock/buy_shares_list";
    //获取股权当前价格
    String EQUITY_CURRENT_PRICE = "https://shop.example/Stock/get_shares_price";
    //接管付款
    String TAKEOVER_PAY = "https://shop.example/Stock/takeover_pay";
    //确认接受交易
    String CONFIRM_DEAL = "https://shop.example/Stock/confirm_deal";
    //拒绝接受交易
    String REFUSE_DEAL = "https://shop.example/Stock/refuse_deal";
    //购买股份
    String EQUITY_TRADING_BUY = "https://shop.example/Stock/buy_stock";
    //股份列表
    String SHARES_LIST = "https://shop.example/Stock/shares_list";
    //股东大会列表
    String SHAREHOLDER_MEETING_LIST = "https://shop.example/Stock/meeting_list";
    //股东大会详情
    String SHAREHOLDER_MEETING_DETAILS = "https://shop.example/Stock/meeting_info";
    //根据会议id本人参于会议
    String SHAREHOLDER_MEETING_VOTE = "https://shop.example/Stock/vote";
    //更新版本
    String UPDATE_VERSION = "https://shop.example/Person/update_version";
}
