/*
 * Drives the profile tab. It inflates the tab layout, attaches one click handler and one shared
 * touch listener to the header and menu rows, and on each resume redraws the header from the
 * stored login flag and the cached user info. Taps go through onClick, which sends logged-out
 * users to login on the guarded rows and otherwise starts a screen or a network call. Two calls
 * share the loading dialog field dl: getShareInfo fetches share text and passes it to
 * initSocialSDK, initPlatformMap and showCustomUI in that order, while getCode fetches a QR image
 * URL and shows it through createCodeDialog. The avatar is loaded with Picasso, saved to a
 * per-user PNG after a successful load, and read back from that file when the network image is
 * missing or fails.
 */
package com.neusoft.youshaa.fragment.mainui;

import android.app.Dialog;
import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.PixelFormat;
import android.graphics.drawable.Drawable;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.text.TextUtils;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.neusoft.youshaa.R;
import com.neusoft.youshaa.YoushaaApplication;
import com.neusoft.youshaa.activity.LoginActivity;
import com.neusoft.youshaa.activity.RegisterActivity;
import com.neusoft.youshaa.activity.TakePhotoActivity;
import com.neusoft.youshaa.activity.myinfo.MyParkingActivity;
import com.neusoft.youshaa.activity.myinfo.MySupportActivity;
import com.neusoft.youshaa.activity.myinfo.PersonalInfoActivity;
import com.neusoft.youshaa.activity.other.WebBrowseActivity;
import com.neusoft.youshaa.activity.setting.SettingActivity;
import com.neusoft.youshaa.activity.setting.SettingPushActivity;
import com.neusoft.youshaa.common.Constant;
import com.neusoft.youshaa.common.UserSharePrefence;
import com.neusoft.youshaa.common.analytics.AnalyticsUtil;
import com.neusoft.youshaa.common.customview.ItemLayout;
import com.neusoft.youshaa.common.utils.CircleTransform;
import com.neusoft.youshaa.common.utils.CommonUtils;
import com.neusoft.youshaa.common.utils.ViewOnTouchListener;
import com.neusoft.youshaa.common.utils.YoushaaUrlHelper;
import com.neusoft.youshaa.webapi.GetUserInfo;
import com.neusoft.youshaa.webapi.Share;
import com.neusoft.youshaa.webapi.UserQrcode;
import com.neusoft.youshaa.webapi.core.IRestApiListener;
import com.squareup.picasso.Callback;
import com.squareup.picasso.Picasso;
import com.squareup.picasso.RequestCreator;
import com.umeng.socialize.bean.SHARE_MEDIA;
import com.umeng.socialize.bean.SocializeEntity;
import com.umeng.socialize.controller.UMServiceFactory;
import com.umeng.socialize.controller.UMSocialService;
import com.umeng.socialize.controller.listener.SocializeListeners;
import com.umeng.socialize.media.SinaShareContent;
import com.umeng.socialize.media.TencentWbShareContent;
import com.umeng.socialize.media.UMImage;
import com.umeng.socialize.sso.QZoneSsoHandler;
import com.umeng.socialize.sso.SinaSsoHandler;
import com.umeng.socialize.sso.UMQQSsoHandler;
import com.umeng.socialize.weixin.controller.UMWXHandler;

import java.io.File;
import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.io.IOException;
import java.util.HashMap;
import java.util.Map;

/**
 * 我的
 */
public class MyFragment extends Fragment implements View.OnClickListener
{

    /**
     * Header and menu views are found once in initView, and onResume and onClick read them, so
     * initView must run in onCreateView before either of those.
     */
    private Button login, register, message, setting;
    private ItemLayout share,mydatascan,my_points, my_card, my_stopcar, my_support;
    private LinearLayout loginLayout;
    private TextView textView;
    /**
     * One instance serves all eleven clickable views that setEvent registers.
     */
    private ViewOnTouchListener viewOnTouchListener;
    private ImageView headImageView, myTitleMsgImg;
    /**
     * Loading dialog shared by getShareInfo and getCode; whichever request started last owns it,
     * and its callbacks cancel it.
     */
    private Dialog dl;
    /**
     * Sent as the first argument of the Share request built in getShareInfo.
     */
    private String shareUrl;
    /**
     * Display name copied from the header text in onResume and shown under the QR code in
     * createCodeDialog, so it holds the last name onResume chose.
     */
    private String nickName;
    /**
     * Share controller fetched by its key string; initSocialSDK loads platforms and content into
     * it, and showCustomUI opens its share board.
     */
    private UMSocialService mController = UMServiceFactory
            .getUMSocialService("com.umeng.share");
    /**
     * Key-to-platform table filled only by initPlatformMap; repeated fills overwrite the same six
     * keys, so it never holds more than six entries.
     */
    private Map<String, SHARE_MEDIA> mPlatformsMap = new HashMap<String, SHARE_MEDIA>();
    /**
     * Receives the share outcome once showCustomUI has registered it with the controller.
     */
    private SocializeListeners.SnsPostListener mShareListener = new SocializeListeners.SnsPostListener() {

        @Override
        public void onStart() {
            
        }

        @Override
        public void onComplete(SHARE_MEDIA platform, int stCode,
                               SocializeEntity entity) {
            // Status 200 counts as success; any other code is put into the toast, e.g. code 500
            // reads "分享失败 : error code : 500".
            if (stCode == 200) {
                CommonUtils.ShowToast(getActivity(), "分享成功", Toast.LENGTH_SHORT);
            } else {
                CommonUtils.ShowToast(getActivity(), "分享失败 : error code : " + stCode, Toast.LENGTH_SHORT);
            }
        }
    };
    
    /**
     * True while the header may be showing the placeholder or a local file instead of the network
     * avatar; onResume reloads the network image whenever it is true, even if the URL is
     * unchanged. It starts true, so each new fragment instance loads the avatar once.
     */
    private boolean isDefault = true;

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState)
    {
        // The view tree must exist before setEvent attaches listeners, which is why initView runs
        // first.
        View view = inflater.inflate(R.layout.tab04, container, false);
        initView(view);
        setEvent();
        return view;
    }

    private void initView(View view)
    {
        headImageView = (ImageView)view.findViewById(R.id.my_title_img);
        login = (Button)view.findViewById(R.id.my_title_login_btn);
        register = (Button)view.findViewById(R.id.my_title_register_btn);
        loginLayout = (LinearLayout)view.findViewById(R.id.my_title_register_login_layout);
        textView = (TextView)view.findViewById(R.id.my_title_register_login_text);
        message = (Button)view.findViewById(R.id.my_title_msg_btn);
        myTitleMsgImg = (ImageView)view.findViewById(R.id.my_title_msg_img);
        setting = (Button)view.findViewById(R.id.my_title_setting_btn);
        share = (ItemLayout)view.findViewById(R.id.my_item_share);
        mydatascan = (ItemLayout)view.findViewById(R.id.data_scan_itemlayout);
        my_points = (ItemLayout)view.findViewById(R.id.my_points_itemlayout);
        my_card = (ItemLayout)view.findViewById(R.id.my_card_itemlayout);
        my_stopcar = (ItemLayout)view.findViewById(R.id.my_stopcar_itemlayout);
        my_support = (ItemLayout)view.findViewById(R.id.my_support_itemlayout);
    }

    private void setEvent()
    {
        // Every view gets this fragment as its click listener, so all taps funnel into the switch
        // on view id in onClick.
        headImageView.setOnClickListener(this);
        login.setOnClickListener(this);
        register.setOnClickListener(this);
        message.setOnClickListener(this);
        setting.setOnClickListener(this);
        share.setOnClickListener(this);
        mydatascan.setOnClickListener(this);
        my_points.setOnClickListener(this);
        my_card.setOnClickListener(this);
        my_stopcar.setOnClickListener(this);
        my_support.setOnClickListener(this);
        viewOnTouchListener = new ViewOnTouchListener();
        headImageView.setOnTouchListener(viewOnTouchListener);
        login.setOnTouchListener(viewOnTouchListener);
        register.setOnTouchListener(viewOnTouchListener);
        message.setOnTouchListener(viewOnTouchListener);
        setting.setOnTouchListener(viewOnTouchListener);
        share.setOnTouchListener(viewOnTouchListener);
        mydatascan.setOnTouchListener(viewOnTouchListener);
        my_points.setOnTouchListener(viewOnTouchListener);
        my_card.setOnTouchListener(viewOnTouchListener);
        my_stopcar.setOnTouchListener(viewOnTouchListener);
        my_support.setOnTouchListener(viewOnTouchListener);
    }
    
    /**
     * Last avatar URL requested. It is static, so it outlives this fragment instance and is shared
     * with any other instance, while isDefault belongs to each instance; an empty value forces a
     * load.
     */
    private static String faceURL = "";

    @Override
    public void onClick(View v)
    {
        // Rapid repeated taps, as judged by isFastDoubleClick, are dropped, so one tap cannot open
        // a screen or start a request twice.
        if (!CommonUtils.isFastDoubleClick()){
        	switch (v.getId())
           {
                case R.id.my_title_img:// 跳转到个人信息页面
                    
                    // The login flag is read from preferences on each tap, so a login finished in
                    // another screen takes effect at once.
                    UserSharePrefence userSharePrefence = new UserSharePrefence(getActivity());
                    if (userSharePrefence.getLogin()){
                        getActivity().startActivity(new Intent(getActivity(), PersonalInfoActivity.class));
                    }
                    else{
                        getActivity().startActivity(new Intent(getActivity(), LoginActivity.class));
                    }
                    break;            
                case R.id.my_title_register_btn:
                    getActivity().startActivity(new Intent(getActivity(), RegisterActivity.class));
                    break;
                case R.id.my_title_login_btn:
                    getActivity().startActivity(new Intent(getActivity(), LoginActivity.class));
                    break;
                case R.id.my_title_msg_btn:
                    // Opens the message page in the web screen; the extras pass a title, the
                    // message URL, a true isshow flag, a button label and the class name of the
                    // push settings screen for that button.
                    getActivity().startActivity(
                            new Intent(getActivity(), WebBrowseActivity.class).putExtra("title", "我的消息")
                                    .putExtra("url", YoushaaUrlHelper.getMsgURL()).putExtra("isshow", true)
                                    .putExtra("btntext", "设置")
                                    .putExtra("openClassName", SettingPushActivity.class.getName()));
                    break;
                case R.id.my_title_setting_btn:
                    getActivity().startActivity(new Intent(getActivity(), SettingActivity.class));
                    break;
                    
                case R.id.data_scan_itemlayout:
                    UserSharePrefence userPrefence = new UserSharePrefence(getActivity());
                    // Only a logged-in user can request a QR code, because getCode sends the
                    // stored response token.
                    if (userPrefence.getLogin()){
                        getCode();
                    }
                    else{
                        getActivity().startActivity(new Intent(getActivity(), LoginActivity.class));
                    }
                    break;
                case R.id.my_points_itemlayout:
                    UserSharePrefence userPrefence2 = new UserSharePrefence(getActivity());
                    if (userPrefence2.getLogin()){
                        // The points page uses the same web screen with isshow false and a receipt
                        // upload button that names the photo screen class.
                        getActivity().startActivity(
                                new Intent(getActivity(), WebBrowseActivity.class)
                                        .putExtra("title", "我的积分")
                                        .putExtra("url", YoushaaUrlHelper.getPointURL())
                                        .putExtra("isshow", false)
                                        .putExtra("btntext", "上传小票")
                                        .putExtra("openClassName", TakePhotoActivity.class.getName()));
                    }
                    else{
                        getActivity().startActivity(new Intent(getActivity(), LoginActivity.class));
                    }                  
                    break;
                case R.id.my_card_itemlayout:
                    UserSharePrefence userPrefence3 = new UserSharePrefence(getActivity());
                    if (userPrefence3.getLogin()){
                        // The card page sends right_vis true instead of the button extras used by
                        // the points and message pages.
                        getActivity().startActivity(
                                new Intent(getActivity(), WebBrowseActivity.class).putExtra("title", "我的卡券")
                                        .putExtra("right_vis",true)
                                        .putExtra("url", YoushaaUrlHelper.getCardCouponURL()));
                    }
                    else{
                        getActivity().startActivity(new Intent(getActivity(), LoginActivity.class));
                    }
                    break;
                case R.id.my_stopcar_itemlayout:
                	UserSharePrefence userPrefe = new UserSharePrefence(getActivity());
                        // Parking records are gated on login like the other personal rows.
                        if (userPrefe.getLogin()){
                            Intent intent = new Intent(getActivity(), MyParkingActivity.class);
                            startActivity(intent);
                        }
                        else{
                            getActivity().startActivity(new Intent(getActivity(), LoginActivity.class));
                        }                    
                    break;
                case R.id.my_support_itemlayout:
                    // Support and share, like register, login, settings and messages, are not
                    // gated on login here.
                    getActivity().startActivity(new Intent(getActivity(), MySupportActivity.class));
                    break;
                case R.id.my_item_share:
                	
                	// Share content is fetched from the server on every tap, so each tap costs one
                	// request before the share board appears.
                	getShareInfo();
                	
                	break;
                default:
            }
        }
    }
    
    private void getShareInfo()
    {
    	 // Any exception from building or showing the dialog is only printed, so the request below
    	 // is still sent.
    	 try {
             dl = CommonUtils.createLoadingDialog(getActivity());
             dl.show();
         } catch (Exception e) {
             e.printStackTrace();
         }
    	 
    	// Asks the server for title, URL, content and image, using the shareUrl field and the
    	// stored plain token; both callbacks cancel the loading dialog.
    	final Share request = new Share(shareUrl,new UserSharePrefence(getActivity()).getToken());

        // 请求WebApi
        request.asyncRequest(getActivity(),new IRestApiListener<Share.Response>()
        {
            
            @Override
            public void onFailure(int statusCode, Throwable throwable, Share.Response response)
            {
                CommonUtils.showWebApiMessage(getActivity(),response, "获取分享信息失败");
                dl.cancel();
                return;
            }

            @Override
            public void onSuccess(int statusCode, Share.Response response)
            {
                dl.cancel();
                // There are three outcomes: a succeeded response with a result configures and
                // opens the share board, a succeeded response without a result shows a generic
                // toast, and a failed response shows the server message with the same fallback
                // text.
                if (response.isSucceed()) {
                    if (response.result != null) {
                        // Order matters: the controller must hold its handlers and content before
                        // showCustomUI opens the board.
                        initSocialSDK(response.result.title,response.result.url,response.result.content,response.result.img);
                        initPlatformMap();
                        showCustomUI(true);
                    }
                    else{
                        CommonUtils.ShowToast(getActivity(), "获取分享信息失败", Toast.LENGTH_SHORT);
                    }
                }
                else{
                    CommonUtils.showWebApiMessage(getActivity(), response, "获取分享信息失败");
                    
                }
            }
        });
        
    }
    
    
    private void getCode(){
        try {
            dl = CommonUtils.createLoadingDialog(getActivity());
            dl.show();
        } catch (Exception e) {
            e.printStackTrace();
        }

        // Unlike getShareInfo, this sends the response token rather than the plain token.
        UserQrcode userQrcode = new UserQrcode(
                new UserSharePrefence(getActivity()).getResponseToken());
        userQrcode.asyncRequest(getActivity(),
                new IRestApiListener<UserQrcode.Response>() {
                    @Override
                    public void onFailure(int statusCode,
                            Throwable throwable, UserQrcode.Response response) {
                        CommonUtils.showWebApiMessage(getActivity(),
                                response, "获取我的二维码失败");
                        dl.cancel();
                    }

                    @Override
                    public void onSuccess(int statusCode,
                            UserQrcode.Response response) {
                        if (response.isSucceed()) {
                            // The loading dialog is cancelled before the QR dialog is built and
                            // shown, so the two never overlap.
                            dl.cancel();
                            // The QR image URL is handed to createCodeDialog, which starts its
                            // Picasso load while building the dialog.
                            String url = response.result.qrcode_url;
                            createCodeDialog(getActivity(), url).show();
                            Log.e("su", "url--->" + url);
                        } else {
                            // Prefixing an empty string turns a null message into the text "null"
                            // instead of throwing.
                            CommonUtils.ShowToast(getActivity(),
                                    "" + response.msg, Toast.LENGTH_SHORT);
                            dl.cancel();
                        }
                    }
                });
    }
    
    /**
     * Builds the QR dialog but does not show it; the caller does that. Tapping the name row
     * fetches the QR URL again and reloads it into the same ImageView without a loading dialog,
     * and the button dismisses the dialog.
     */
    public Dialog createCodeDialog(Context context,String url) 
    {
        // 首先得到整个View
        final Dialog codeDialog = new Dialog(context, R.style.code_dialog);
        // Inflated with no parent; the dialog's content view is the FrameLayout looked up by id
        // below.
        final View v = LayoutInflater.from(context).inflate(R.layout.my_code_layout, null);
        // 获取整个布局
        FrameLayout layout = (FrameLayout)v.findViewById(R.id.my_code_layout);
        // 页面中的ImageView
        final ImageView codeImage = (ImageView)v.findViewById(R.id.my_code_dialog_img);
        Button button  = (Button)v.findViewById(R.id.my_code_dialog_btn);
        button.setOnClickListener(new View.OnClickListener() {           
            @Override
            public void onClick(View v) {
                codeDialog.dismiss();               
            }
        });
        TextView textView = (TextView) v.findViewById(R.id.my_code_dialog_name);
        textView.setText(""+nickName);        
        LinearLayout nameLayout = (LinearLayout)v.findViewById(R.id.my_code_dialog_lllayout);
        // 点击后重新获取二维码
        nameLayout.setOnClickListener(new View.OnClickListener() {
            
            @Override
            public void onClick(View v) {

                // The refresh uses the same response token as getCode; a failure only shows a
                // message.
                UserQrcode userQrcode = new UserQrcode(
                        new UserSharePrefence(getActivity()).getResponseToken());
                userQrcode.asyncRequest(getActivity(),
                        new IRestApiListener<UserQrcode.Response>() {
                            @Override
                            public void onFailure(int statusCode,
                                    Throwable throwable, UserQrcode.Response response) {
                                CommonUtils.showWebApiMessage(getActivity(),
                                        response, "获取我的二维码失败");
                            }

                            @Override
                            public void onSuccess(int statusCode,
                                    UserQrcode.Response response) {
                                if (response.isSucceed()) {

                                    String url = response.result.qrcode_url;
                                    // Loads into the same codeImage, so the new code replaces the
                                    // old one in place.
                                    Picasso.with(context).load(url).into(codeImage);
                                } else {
                                    CommonUtils.ShowToast(getActivity(),
                                            "" + response.msg, Toast.LENGTH_SHORT);
                                }
                            }
                        });

            }
        });
        // Picasso loads asynchronously, so the image may appear after the dialog is already
        // showing.
        Picasso.with(context).load(url).into(codeImage);
        codeDialog.setCancelable(true);// 可以用“返回键”取消
        codeDialog.setCanceledOnTouchOutside(true);
        // Setting the content last means the listeners and name text above are already in place
        // when the caller shows the dialog.
        codeDialog.setContentView(layout);
        return codeDialog;
    }
    
    /**
     * Renders a drawable at its intrinsic size into a new bitmap; e.g. a 48x48 non-opaque icon
     * yields a 48x48 ARGB_8888 bitmap and an opaque one yields RGB_565. Drawables without an
     * intrinsic size report -1, which createBitmap rejects, so callers must pass sized drawables.
     */
    public static Bitmap drawableToBitmap(Drawable drawable) {

        int w = drawable.getIntrinsicWidth();

        int h = drawable.getIntrinsicHeight();

        Bitmap.Config config =

        drawable.getOpacity()!= PixelFormat.OPAQUE? Bitmap.Config.ARGB_8888:Bitmap.Config.RGB_565;

        Bitmap bitmap = Bitmap.createBitmap(w, h, config);

        Canvas canvas = new Canvas(bitmap);

        // The bounds must match the bitmap, or the drawable would draw at whatever bounds it had
        // before.
        drawable.setBounds(0, 0, w, h);

        drawable.draw(canvas);

        return bitmap;

        }
    
    /**
     * Registers five share handlers (QQ, QZone, WeChat, WeChat moments, Sina), each pointing at
     * the server's URL, then sets the general content and the Tencent Weibo and Sina content
     * objects. Every call rebuilds the handlers from the latest server values.
     */
    private void initSocialSDK(String shareTitle,String shareUrl,String shareContent,String shareImage)
    {
  		// 添加QQ支持, 并且设置QQ分享内容的target url
  		UMQQSsoHandler qqSsoHandler = new UMQQSsoHandler(getActivity(), "YOUR_QQ_APP_ID",
  				"YOUR_QQ_APP_KEY");
  		qqSsoHandler.setTitle(shareTitle);
  		qqSsoHandler.setTargetUrl(shareUrl);
  		qqSsoHandler.addToSocialSDK();
  		
  		// 添加QZone平台
  		QZoneSsoHandler qZoneSsoHandler = new QZoneSsoHandler(getActivity(), "YOUR_QQ_APP_ID",
  				"YOUR_QQ_APP_KEY");
  		qZoneSsoHandler.setTargetUrl(shareUrl);
  		qZoneSsoHandler.addToSocialSDK();
  		
  		// 添加微信平台
  		String appID = "YOUR_WECHAT_APP_ID";
  		String appSecret="YOUR_WECHAT_APP_SECRET";
  		UMWXHandler wxHandler = new UMWXHandler(getActivity(), appID, appSecret);
  		wxHandler.setTitle(shareTitle);
  		wxHandler.setTargetUrl(shareUrl);
  		wxHandler.addToSocialSDK();
  		// 支持微信朋友圈
  		UMWXHandler wxCircleHandler = new UMWXHandler(getActivity(), appID, appSecret);
  		wxCircleHandler.setTitle(shareTitle);
  		wxCircleHandler.setTargetUrl(shareUrl);
  		// Uses the same app ID and secret as the chat handler; the circle flag makes this one post
  		// to moments.
  		wxCircleHandler.setToCircle(true);
  		wxCircleHandler.addToSocialSDK();
  		
  		// 添加新浪微博
  		SinaSsoHandler sinaSsoHandler = new SinaSsoHandler();
  		sinaSsoHandler.setTargetUrl(shareUrl);
  		sinaSsoHandler.addToSocialSDK();
  		
  		// 设置新浪SSO handler
  	    mController.getConfig().setSsoHandler(sinaSsoHandler);
  		
  		// General content and image for platforms without their own content object; set before the
  		// Weibo-specific objects below.
  		initShareContent(shareContent,shareImage);
  		
  		// 设置腾讯微博分享内容
  		TencentWbShareContent tencentWbShareContent = new TencentWbShareContent();
  		tencentWbShareContent.setTitle(shareTitle);
  		tencentWbShareContent.setTargetUrl(shareUrl);
  		// Weibo posts carry the link inside the text: content "abc" and URL "xyz" give "abcxyz",
  		// with no separator.
  		tencentWbShareContent.setShareContent(shareContent+shareUrl);
  		// 设置分享图片
  		tencentWbShareContent.setShareImage(new UMImage(getActivity(), shareImage));
  		mController.setShareMedia(tencentWbShareContent);
  		
  		// 设置新浪微博分享内容
  		SinaShareContent sinaShareContent = new SinaShareContent();
  		sinaShareContent.setTitle(shareTitle);
  		sinaShareContent.setShareContent(shareContent+shareUrl);
  		sinaShareContent.setShareImage(new UMImage(getActivity(), shareImage));
  		mController.setShareMedia(sinaShareContent);
    }
    
    private void initShareContent(String content,String imgUrl) {
        mController.setShareContent(content);
        // 设置分享图片
        mController.setShareMedia(new UMImage(getActivity(), imgUrl));
    }
    
    private void initPlatformMap() 
    {
        // Keys are the platform names in upper case, and the values are the SDK's enum constants.
        mPlatformsMap.put("QQ", SHARE_MEDIA.QQ);
        mPlatformsMap.put("SINA", SHARE_MEDIA.SINA);
        mPlatformsMap.put("WEIXIN", SHARE_MEDIA.WEIXIN);
        mPlatformsMap.put("WEIXIN_CIRCLE", SHARE_MEDIA.WEIXIN_CIRCLE);
        mPlatformsMap.put("QZONE", SHARE_MEDIA.QZONE);
        mPlatformsMap.put("TENCENT", SHARE_MEDIA.TENCENT);
    }
    
    private void showCustomUI(boolean isDirectShare) 
    {
        // Puts WeChat, moments, QQ, QZone, Tencent Weibo and Sina on the board in that sequence;
        // the listener is registered before openShare so the outcome toast fires.
        mController.getConfig().setPlatformOrder(SHARE_MEDIA.WEIXIN, SHARE_MEDIA.WEIXIN_CIRCLE, SHARE_MEDIA.QQ, SHARE_MEDIA.QZONE, SHARE_MEDIA.TENCENT, SHARE_MEDIA.SINA);
        mController.registerListener(mShareListener);
        mController.openShare(getActivity(), false);
    }
    
    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) 
    {
        super.onActivityResult(requestCode, resultCode, data);
    }

    @Override
    public void onResume()
    {
        super.onResume();
        // 判断是否登录
        boolean isLogin = new UserSharePrefence(getActivity()).getLogin();
        // The logged-in branch hides the login buttons, shows the name text and the message
        // button, then picks a name and an avatar.
        if (isLogin)
        {// 登录     
            // Fresh copy of the stored user info; the branches below read nickname, name, mobile,
            // id and face from it.
            GetUserInfo.UserInfo userInfo = CommonUtils.reloadLoginUserInfo();  
            message.setVisibility(View.VISIBLE);
            textView.setVisibility(View.VISIBLE);
            loginLayout.setVisibility(View.GONE);
            // Name fallback runs nickname, then name, then formatted mobile, then id; e.g. with an
            // empty nickname and name but a mobile present, the formatted mobile is shown.
            if (!TextUtils.isEmpty(userInfo.nickname))
            {
                textView.setText(userInfo.nickname);
            }
            else if (!TextUtils.isEmpty(userInfo.name))
            {
                textView.setText(userInfo.name);
            }
            else if (!TextUtils.isEmpty(userInfo.mobile))
            {
                textView.setText(CommonUtils.formatMobile(userInfo.mobile));
            }
            else
            {
                textView.setText(userInfo.id);
            }
            
            try
            {
                // Whatever the fallback chose is kept for the QR dialog caption.
                nickName = textView.getText().toString();
            }
            catch (Exception e)
            {
                e.printStackTrace();
            }
            

            // 加载头像
            if (!TextUtils.isEmpty(userInfo.face))
            {
                // 头像地址变化或当前为默认头像时重新加载
                if(TextUtils.isEmpty(faceURL) || !faceURL.equals(userInfo.face) || isDefault){
                    faceURL = userInfo.face;
                    // The circle transform is part of the request, so both the header and the
                    // saved PNG hold the cropped circle.
                    RequestCreator avatarRequest = Picasso.with(getContext()).load(userInfo.face)
                            .transform(new CircleTransform());
                    avatarRequest.into(headImageView,new Callback() {
                        
                        @Override
                        public void onSuccess() {
                            // avatarRequest.get() blocks on the image load, and Picasso refuses
                            // that on the main thread, so the save runs on a new thread.
                            new Thread(new Runnable() {
                                
                                @Override
                                public void run() {
                                    try {
                                        Bitmap bitmap = avatarRequest.get();
                                        // The file is named by the user id, matching the path read
                                        // back in onError and in the branch with no face URL.
                                        saveBitmap(bitmap, CommonUtils.reloadLoginUserInfo().id);
                                    } catch (IOException e) {
                                        e.printStackTrace();
                                    } 
                                }
                            }).start();
                        }
                        
                        @Override
                        public void onError() {
                            // The next onResume tries the network again.
                            isDefault = true;
                            // Fallback: the saved PNG for this user is loaded into the header when
                            // it exists.
                            if (new UserSharePrefence(getActivity()).getLogin()){
                                File file = new File(Constant.PICTURE_DIR +
                                        CommonUtils.reloadLoginUserInfo().id + ".png");
                                  if(file.exists()){
                                      Picasso.with(getActivity()).load(file).transform(new CircleTransform()).into(headImageView);
                              }
                        }
                            else{
                                headImageView.setImageResource(R.mipmap.my_default_head);
                            }
                    }
                    });
                    // Cleared once a load has been issued, so the next onResume with the same face
                    // URL does nothing unless that load failed (onError sets it again).
                    isDefault = false;
                }     
            }
            else
            {
                // With no face URL, mark the header as default so a later face URL always triggers
                // a network load, then show the saved PNG if one exists, or else the placeholder
                // head.
                isDefault = true;
                if (new UserSharePrefence(getActivity()).getLogin()){
                    File file = new File(Constant.PICTURE_DIR +
                            CommonUtils.reloadLoginUserInfo().id + ".png");
                if(file.exists()){
                    Picasso.with(getActivity()).load(file).transform(new CircleTransform()).into(headImageView);
            }else{
                headImageView.setImageResource(R.mipmap.my_default_head); 
            }             
            }
                else{
                    headImageView.setImageResource(R.mipmap.my_default_head);
                }
            }
        }
        else
        {// 没登录
            // The logged-out branch shows the login and register buttons in place of the name and
            // message button; isDefault is set so the avatar reloads after the next login.
            message.setVisibility(View.GONE);
            textView.setVisibility(View.GONE);
            loginLayout.setVisibility(View.VISIBLE);
            isDefault = true;
            if (new UserSharePrefence(getActivity()).getLogin()){
                File file = new File(Constant.PICTURE_DIR +
                        CommonUtils.reloadLoginUserInfo().id + ".png");
            if(file.exists()){
                Picasso.with(getActivity()).load(file).transform(new CircleTransform()).into(headImageView);
        }
        else{
            headImageView.setImageResource(R.mipmap.my_default_head); 
        }                    
        }
            else{
                headImageView.setImageResource(R.mipmap.my_default_head); 
            }
        }
        // The unread dot is refreshed on every resume as well as on show and hide.
        checkNewMessage();
        
        // Paired with onPageEnd in onPause under the same page name.
        AnalyticsUtil.onPageStart(getActivity(), "MyFragment");   
    }
    
    @Override
    public void onHiddenChanged(boolean hidden) 
    {
        super.onHiddenChanged(hidden);
        // Tabs switched by show and hide do not resume, so this keeps the unread dot current when
        // the tab comes back.
        checkNewMessage();
    }
    
    @Override
    public void onPause()
    {
        super.onPause();
        AnalyticsUtil.onPageEnd(getActivity(), "MyFragment");
    }
     
    // 保存 bitmap 为图片
    public void saveBitmap(Bitmap bm , String picName) 
    {
        // Writes bm as a PNG named picName under the picture directory, deleting any older file
        // first; PNG is lossless, so the quality value 90 has no effect. Failures are only
        // printed.
        File f = new File(Constant.PICTURE_DIR +picName + ".png");
        if(f.exists()){
            f.delete();
        }
        
        try {
            FileOutputStream out = new FileOutputStream(f);
            bm.compress(Bitmap.CompressFormat.PNG, 90, out);
            out.flush();
            out.close();

        } catch (FileNotFoundException e) {
            e.printStackTrace();
        } catch (IOException e) {
            e.printStackTrace();
        }

        }
    
    private void checkNewMessage(){
        GetUserInfo.UserInfo userInfo = YoushaaApplication.getApplication().getUserInfo();
        // unreadmsg is a numeric string: "3" shows the dot, while "0", empty or a missing user
        // info hides it. INVISIBLE rather than GONE keeps the dot's space in the layout.
        if(userInfo !=null && !TextUtils.isEmpty(userInfo.unreadmsg) && Integer.valueOf(userInfo.unreadmsg) > 0){
            myTitleMsgImg.setVisibility(View.VISIBLE);
        }
        else{
            myTitleMsgImg.setVisibility(View.INVISIBLE);
        }  
    }
    
}
