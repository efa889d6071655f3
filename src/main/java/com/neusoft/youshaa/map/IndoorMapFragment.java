/*
 * Shows one mall's indoor map, loads its data, and lets the user choose a start point and an end
 * point before handing off to the route fragment. Init starts the data download. The loadingEnd
 * callback then builds the search index, runs any category search waiting in the context, and
 * marks a preselected store. Map taps, scan results, web search results and category searches all
 * turn into PoiMapCell markers; addMarker and showTips also fill the bottom card and keep the
 * point in tempPositionInfo. The start and end live in the shared AliMapContext as fromInfo and
 * toInfo, and setHintText mirrors them in the hint bar. Static fields of IndoorMapActivity (its
 * buttons, its title, isPath) switch between map mode and path mode.
 */
package com.neusoft.youshaa.map;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.Dialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;
import android.os.Message;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.gaode.indoormap.Listener.UserActionListener;
import com.gaode.indoormap.manager.IndoorDataListener;
import com.gaode.indoormap.manager.IndoorDataManager;
import com.gaode.indoormap.mapview.FloorInfo;
import com.gaode.indoormap.mapview.IndoorCompassWidget;
import com.gaode.indoormap.mapview.IndoorMapView;
import com.gaode.indoormap.mapview.IndoorScaleWidget;
import com.gaode.indoormap.mapview.PoiMapCell;
import com.gaode.indoormap.mapview.PointD;
import com.gaode.indoormap.model.IndoorBuilding;
import com.gaode.indoormap.model.MallData;
import com.gaode.indoormap.searchengine.IndoorE;
import com.gaode.indoormap.searchengine.IndoorSearchManager;
import com.gaode.indoormap.util.Utils;
import com.neusoft.youshaa.R;
import com.neusoft.youshaa.YoushaaApplication;
import com.neusoft.youshaa.activity.MipcaActivityCapture;
import com.neusoft.youshaa.activity.indoormap.IndoorMapActivity;
import com.neusoft.youshaa.activity.other.WebBrowseActivity;
import com.neusoft.youshaa.common.Constant;
import com.neusoft.youshaa.common.utils.CommonUtils;
import com.neusoft.youshaa.common.utils.MapNavigatorUtil;
import com.neusoft.youshaa.common.utils.YoushaaUrlHelper;
import com.neusoft.youshaa.db.YoushaaHelperDB;
import com.neusoft.youshaa.db.modle.DBParkingInformation;
import com.neusoft.youshaa.map.AliMapContext.PositionInfo;
import com.neusoft.youshaa.webapi.GetUserInfo;
import com.squareup.picasso.Picasso;
import com.taobao.mteam.blelocater.LocaterLocationNotify;
import com.taobao.mteam.blelocater.service.LocationData;

import java.util.ArrayList;
import java.util.List;
import java.util.Map;

/**
 * 显示mapView地图并进行一系列操作
 *
 */
public class IndoorMapFragment extends MapBaseFragment implements View.OnClickListener, LocaterLocationNotify, IndoorDataListener {
    /**
     * ARGB colour with alpha 0x33 (about 20% opacity) over pure blue, used to shade the location
     * precision circle that Init sets up.
     */
    private final static int COLOR_PRECISION = 0x330000ff;
    /**
     * Marker source codes passed to addMarker and showTips. Only SCANTYPE changes behaviour: it
     * also makes the point the start and opens the route.
     */
    private static int SCANTYPE = 2001;
    private static int SEARCHTYPE = 2002;
    private static int CLICKTYPE = 2003;
    /**
     * Request code for the scanner that goHere launches when no start point exists yet;
     * onActivityResult handles it as a non-right scan.
     */
    private static int GO_THERE_REQUEST_CODE = 1002;
    /**
     * Searches POIs by type and floor. It is initialised with the loaded building in loadingEnd
     * before any search runs from there.
     */
    private IndoorSearchManager searchmanager = new IndoorSearchManager();
    /**
     * Public static, so the manager that Init created most recently is held at class level and
     * replaced each time Init runs.
     */
    public static IndoorDataManager mIndoorManager;
    /**
     * Stays empty when the application has no user info; it is one of the filters in the parking
     * query in findCarPosition.
     */
    private String userID = "";
    private View mView;
    /**
     * Marker from the last single tap. clearSingleSnapPoi removes it before the next tapped POI is
     * marked.
     */
    private PoiMapCell mSingleSnapPoi;
    private GetUserInfo.UserInfo userInfo;
    private LinearLayout bottomGoHereView;
    private LinearLayout goHereLayout;
    private LinearLayout setStartPointLayout;
    private LinearLayout setEndPointLayout;
    private IndoorFloorView indoorFloorView;
    private IndoorScaleWidget mIndoorScale;
    private TextView goHereStoreName;
    private TextView goHereFloorNo;
    private ImageView storeImage;
    /**
     * Request code that openPathFragment passes to showFragment together with currentFragmentTag.
     */
    private static final int REQUEST_CODE_PATH=1002;
    private IndoorCompassWidget mCompassWidget;
    /**
     * POI id of the card shown last; startStoreDetail and the image load both append it to a URL
     * as the poiID parameter.
     */
    private String PoiID;
    private Dialog loadingDialog;
    private MyHandler myHandler;
    /**
     * Set on ACTION_MOVE and reset on ACTION_UP, so a drag leaves the bottom card open and only a
     * tap without movement closes it.
     */
    private boolean isMove = false;
    private View findStartBtn;
    private Button findCarBtn;
    private LinearLayout hintLayout;
    private RelativeLayout textHintLayout;
    private TextView startPointTextView;
    private TextView endPointTextView;
    private ImageView hintCloseImageView;
    private String currentFragmentTag="indoor_path";
    /**
     * Most recent parked-car position for this user and mall, filled by findCarPosition and used
     * by the find-car button and the parking entry flow.
     */
    private PositionInfo carPositionInfo;
    /**
     * Point of the card shown last. goHere, setStartPoint and setEndPoint copy it into the context
     * as the end or the start.
     */
    private PositionInfo tempPositionInfo;
    private QuickNavigationView guideView;
    /**
     * Each marker that searchService adds is also appended here.
     */
    private List<PoiMapCell> searchMarkers = new ArrayList<PoiMapCell>();

    /**
     * True when the scan result came from the activity's RIGHT_REQUEST_CODE. analysisString then
     * marks the point as SEARCHTYPE instead of SCANTYPE, so the scan does not set the start point.
     */
    private boolean isRightScan = false;
    /**
     * Uses a fresh AliMapContext; the other constructor shares a context the caller supplies.
     */
    public IndoorMapFragment() {
        super(new AliMapContext(), null);
    }

    public IndoorMapFragment(AliMapContext context) {
        super(context, null);
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container) {
        // The loading dialog is shown before Init and is dismissed by loadingEnd, by loadingError
        // or by Init's failure branches. The handler is created before findViews because the floor
        // view receives it there.
        mView = inflater.inflate(R.layout.aliglmap_layout_fmain, null);
        userInfo = YoushaaApplication.getApplication().getUserInfo();
        if (userInfo != null) {
            userID = userInfo.id;
        }
        // 初始化消息处理
        myHandler = new MyHandler();
        // 初始化进度框
        loadingDialog = CommonUtils.createLoadingDialog(getActivity());
        loadingDialog.show();
        findViews();
        Init();
        return mView;
    }

    /**
     * Binds every view and click target, then registers the tap and touch listeners on the map.
     * The floor switcher starts invisible and is given the map, the handler and the floor-loaded
     * callback.
     */
    private void findViews() {
        hintLayout = (LinearLayout) mView.findViewById(R.id.pointHint_layout);
        startPointTextView = (TextView) mView.findViewById(R.id.startPoint_textView);
        endPointTextView = (TextView) mView.findViewById(R.id.endPoint_textView);
        textHintLayout = (RelativeLayout) mView.findViewById(R.id.pointHint_relativeLayout);
        hintCloseImageView = (ImageView) mView.findViewById(R.id.hint_close_imageView);
        hintCloseImageView.setOnClickListener(this);
        textHintLayout.setOnClickListener(this);
        findCarBtn = (Button) mView.findViewById(R.id.find_car_btn);
        findCarBtn.setOnClickListener(this);
        findStartBtn = mView.findViewById(R.id.find_start_btn);
        findStartBtn.setOnClickListener(this);
        guideView = (QuickNavigationView) mView.findViewById(R.id.btn_guide);
        guideView.setListener(listener);
        mCompassWidget = (IndoorCompassWidget)mView.findViewById(R.id.indoor_compass_widget);
        mCompassWidget.setIndoorCompassResource(R.drawable.indoor_compass_icon);
        mCompassWidget.setOnClickListener(this);
        mCompassWidget.setMapView(getAliMapContext().getMapInterface());
        bottomGoHereView = (LinearLayout) mView.findViewById(R.id.bottomviewdetail);
        mView.findViewById(R.id.storeInfo_layout).setOnClickListener(this);
        goHereStoreName = (TextView) mView.findViewById(R.id.goHere_storeName);
        goHereFloorNo = (TextView) mView.findViewById(R.id.goHere_storeFloor);
        goHereLayout = (LinearLayout) mView.findViewById(R.id.indoor_goHere);
        setStartPointLayout=(LinearLayout) mView.findViewById(R.id.indoor_set_startPoint);
        setEndPointLayout=(LinearLayout) mView.findViewById(R.id.indoor_set_endPoint);
        storeImage = (ImageView) mView.findViewById(R.id.store_icon_imageView);
        storeImage.setOnClickListener(this);
        goHereLayout.setOnClickListener(this);
        setStartPointLayout.setOnClickListener(this);
        setEndPointLayout.setOnClickListener(this);
        indoorFloorView = (IndoorFloorView) mView.findViewById(R.id.indoor_switchfloor_view);
        indoorFloorView.setVisibility(View.INVISIBLE);
        indoorFloorView.setIndoorView(getMapInterface());
        indoorFloorView.setViewFreshHandler(myHandler);
        indoorFloorView.setLoadFloorListener(loadFloorListener);
        mIndoorScale = (IndoorScaleWidget) mView.findViewById(R.id.indoor_scale_widget);
        mIndoorScale.setMapView(getAliMapContext().getMapInterface());
        getMapInterface().setOnUserActionListener(mUserActionListener);
        getMapInterface().setOnMapTouchListener(onMapTouchListener);
    }
    
    
    // 加载地图数据并绑定监听
    private void Init() {
        // 检查key
        if (!"请输入您申请的Key".equals(Utils.getKey(getActivity()))) {
            // 检查地图参数
            if(getAliMapContext().getPID() != null &&!getAliMapContext().getPID().equals("")) {
            	// 设置位置精度颜色
                getMapInterface().setPrecisionRange(3.0f, COLOR_PRECISION);
                // Creates the data manager for this mall's PID and name and points it at the app
                // cache folder. The default floor from the context's user info is set before the
                // manager is bound and the data requested.
                MallData data = new MallData(getAliMapContext().getPID() , getAliMapContext().getName());
                mIndoorManager = IndoorDataManager.CreateDataManager(data);
                IndoorDataManager.setIndoorFolderPath(Constant.cachePath);
                if (getAliMapContext().getUserInfo() != null) {
                	//设置默认楼层
                    getMapInterface().setDefMapFloor(getAliMapContext().getUserInfo().getFloorIndex());
                }
                getMapInterface().setMapDataListener(this);
                // 绑定IndoorDataManager
                getMapInterface().setDataManager(mIndoorManager);
                // 删除缓存的已下载数据
                mIndoorManager.clearCurrentCache();
                // 请求室内数据
                mIndoorManager.requestIndoorData(getActivity(), false);
                setMapData(mIndoorManager);
            } else {
                // A null or empty PID stops here: no data is requested, so the dialog must be
                // dismissed by hand.
                loadingDialog.dismiss();
                CommonUtils.ShowToast(getActivity(), "商城PID为空", Toast.LENGTH_SHORT);
            }
        } else {
            // The key from Utils.getKey equals the literal placeholder text, so the map cannot
            // load; the dialog's only button closes the host activity.
            loadingDialog.dismiss();
            AlertDialog.Builder builder = new AlertDialog.Builder(
                    getActivity());
            builder.setMessage("请输入您申请的Key,并修改网站SHA1对应的编码");
            builder.setTitle("提示");
            builder.setPositiveButton("确认",
                    new android.content.DialogInterface.OnClickListener() {
                        @Override
                        public void onClick(DialogInterface dialog,int which) {
                            dialog.dismiss();
                            getActivity().finish();
                        }
                    });
            builder.create().show();
        }
    }

    @Override
    public void onResume() {
        // openPathFragment hides scanBtn, so a GONE scanBtn means the fragment is coming back from
        // path mode: the map-mode buttons and title are restored, the compass is reattached and
        // the card is closed.
        if(IndoorMapActivity.scanBtn.getVisibility() == View.GONE){
            IndoorMapActivity.scanBtn.setVisibility(View.VISIBLE);
            IndoorMapActivity.searchBtn.setVisibility(View.VISIBLE);
            IndoorMapActivity.title.setText("室内地图");
            mCompassWidget.setMapView(getAliMapContext().getMapInterface());
            hideTips();
        }
        // Path mode always ends here. setFromInfo is run again with the current start so its red
        // marker and the start button match the context.
        IndoorMapActivity.isPath = false;
        setFromInfo(getAliMapContext().getFromInfo());
        super.onResume();
    }

    /**
     * 点击marker显示tips
     */
    public void showTips(PoiMapCell poiCell,int type) {
        // Every call records the POI in PoiID and tempPositionInfo. A SCANTYPE call also makes it
        // the start at once and tries to open the route before the card is filled.
        PoiID = poiCell.getPoiId();
        tempPositionInfo = new PositionInfo(poiCell.getX(), poiCell.getY(), poiCell.getFloorNo(), poiCell.getPoiId(), poiCell.getName());
        if(type == SCANTYPE){
            setFromInfo(tempPositionInfo);
            setHintText();
            openPathFragment();
        }
        goHereStoreName.setText(poiCell.getName());
        // Comparing the root URL against a fixed value chooses whether the floor label shows only
        // the floor name code or the code followed by ":" and the POI id.
        if(YoushaaUrlHelper.getRootUrl().equals("http://www.mall-portal.example")) {
        	goHereFloorNo.setText(""+ getMapInterface().getFloorNameCode(poiCell.getFloorNo()));
        } else {
        	goHereFloorNo.setText(getMapInterface().getFloorNameCode(poiCell.getFloorNo()) + ":" + poiCell.getPoiId());
        }
        bottomGoHereView.setVisibility(View.VISIBLE);
        // 加载图片
        Picasso.with(getActivity()).load(YoushaaUrlHelper.getShopImgURL() + "?poiID=" + PoiID)
                .error(R.drawable.indoor_store_defalt_image)
                .placeholder(R.drawable.indoor_store_defalt_image)
                .into(storeImage);
    }

    public void hideTips() {
        bottomGoHereView.setVisibility(View.GONE);
    }

    /**
     * Fills the card first, then returns whatever the map's addMarker returns for the cell.
     */
    public int addMarker(PoiMapCell poiCell,int type) {
        showTips(poiCell,type);
        return getMapInterface().addMarker(poiCell);
    }

    @Override
    public void onStart() {
        getMapInterface().setOnUserActionListener(mUserActionListener);
        super.onStart();
    }

    //清除单选marker
    private void clearSingleSnapPoi() {
        if (mSingleSnapPoi != null) {
            getMapInterface().removeMarker(mSingleSnapPoi);
        }
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            // The compass turns the map back to its default orientation.
            case R.id.indoor_compass_widget:
                getMapInterface().resetMapOrientation();
                break;
            // Tapping the hint bar reopens the route only when both ends are set.
            case R.id.pointHint_relativeLayout:
                if(getAliMapContext().getFromInfo()!=null&&getAliMapContext().getToInfo()!=null){
                    openPathFragment();
                }
                break;
            case R.id.hint_close_imageView:
                clearStartPoint();
                break;
            case R.id.find_car_btn:
                // The car position from the latest findCarPosition becomes the end, and the route
                // opens from the current start.
                getAliMapContext().setToInfo(carPositionInfo);
                setHintText();
                openPathFragment();
                break;
            case R.id.find_start_btn:
                toStartPosition();
                break;
            case R.id.store_icon_imageView:
                startStoreDetail();
                break;
            case R.id.storeInfo_layout:
                startStoreDetail();
                break;
            case R.id.indoor_goHere:
                goHere();
                break;
            case R.id.indoor_set_startPoint:
                setStartPoint();
                break;
            case R.id.indoor_set_endPoint:
                setEndPoint();
                break;
            default:
                break;
        }
    }

    private void setFromInfo(PositionInfo fromInfo){
        // Before the start is replaced, its old red marker is removed, but only when the old start
        // is on the floor now shown. A probe cell built from the old start is matched with
        // containsMarkers. Example: old start on floor 2 with floor 2 shown removes its marker;
        // with floor 3 shown nothing is removed, because the marker is not drawn there.
        PositionInfo oldFromInfo = getAliMapContext().getFromInfo();
        if(oldFromInfo != null && getMapInterface() != null && oldFromInfo.getFloorIndex() == getMapInterface().getFloorID()){
            PoiMapCell fromMapCell =  new PoiMapCell(
            		oldFromInfo.getX(), oldFromInfo.getY(), oldFromInfo.getStoreName());
            fromMapCell.setPoiId(oldFromInfo.getPoiId());
            fromMapCell.setFloorNo(oldFromInfo.getFloorIndex());
            fromMapCell.setClickable(true);
            fromMapCell.setGravity(7);
            fromMapCell.setResId(R.drawable.indoor_bubble_red);
            List<PoiMapCell> fromMapCells = getMapInterface().containsMarkers(fromMapCell);
            if(fromMapCells != null){
                for (PoiMapCell itemPoiMapCell : fromMapCells) {
                    getMapInterface().removeMarker(itemPoiMapCell);
                }
            }
        }
        getAliMapContext().setFromInfo(fromInfo);
        // The jump-to-start button is visible only while a start exists. checkStartPosition(false)
        // then redraws the new start without moving the view.
        if(fromInfo == null){
            findStartBtn.setVisibility(View.GONE);
        } else {
            findStartBtn.setVisibility(View.VISIBLE);
        }
        checkStartPosition(false);
    }

    private void toStartPosition(){
        // Closes the quick navigation list and the floor list before moving the view to the start
        // point.
        if(guideView.isOpenNavigation()) {
            guideView.hideNavigation();
        }
        if(indoorFloorView.isShowList()) {
            indoorFloorView.hideFloorList();
        }
       checkStartPosition(true);
    }

    private void checkStartPosition(boolean viewToStartPosition){
        // If asked to move the view and the start is on another floor, that floor loads
        // asynchronously. On success, an active category is searched again (searchService ends by
        // redrawing the start); with no category, the start marker is added directly. The view is
        // then centred on the start.
        final PositionInfo fromInfo = getAliMapContext().getFromInfo();
        if(fromInfo != null && getMapInterface() != null){
        	//显示起点所在楼层
            if(viewToStartPosition && getMapInterface().getFloorID() != fromInfo.getFloorIndex()){
               getMapInterface().loadMapFloor(fromInfo.getFloorIndex(), new IndoorMapView.OnLoadFloorListener() {
				@Override
				public void onLoadFloorSuceess() {
					
					// 有搜索类型时按类型重新查询，否则标注起点
					if(guideView.getSearchType() != 0){
						searchService(guideView.getSearchType());
					} else {
						addStartPositionMapCell(fromInfo);
					}
					
					// 视图中心点移动到坐标点
					getMapInterface().setViewPortToLocation(fromInfo.getX(), fromInfo.getY());
				}
				@Override
				public void onLoadFloorFail() {
				}
               });
            }
            // When the start is on the shown floor it is marked now, and the view is centred only
            // if the caller asked for it.
            if(fromInfo.getFloorIndex() == getMapInterface().getFloorID()){
               addStartPositionMapCell(fromInfo);
               if(viewToStartPosition){
                   getMapInterface().setViewPortToLocation(fromInfo.getX(),fromInfo.getY());
               }
            }
        }
    }

    private void addStartPositionMapCell(PositionInfo fromInfo){
        // Builds the same probe cell that setFromInfo uses. An existing match is recoloured red
        // and the map invalidated to redraw it, so the start never gets a second marker at the
        // same spot.
        PoiMapCell fromMapCell =  new PoiMapCell(
        		fromInfo.getX(), fromInfo.getY(), fromInfo.getStoreName());
        fromMapCell.setPoiId(fromInfo.getPoiId());
        fromMapCell.setFloorNo(fromInfo.getFloorIndex());
        fromMapCell.setClickable(true);
        fromMapCell.setGravity(7);
        fromMapCell.setResId(R.drawable.indoor_bubble_red);
        List<PoiMapCell> fromMapCells = getMapInterface().containsMarkers(fromMapCell);
        if(fromMapCells == null || fromMapCells.size() == 0){
            getMapInterface().addMarker(fromMapCell);
        } else {
            for (PoiMapCell cell : fromMapCells) {
                cell.setResId(R.drawable.indoor_bubble_red);
            }
            getMapInterface().invalidate();
        }
    }

    private void clearStartPoint(){
        // Clears both ends of the route, hides the hint bar and the find-car button, and removes
        // the start marker through setFromInfo(null).
        hintLayout.setVisibility(View.GONE);
        setFromInfo(null);
        getAliMapContext().setToInfo(null);
        findCarBtn.setVisibility(View.GONE);
    }

    // 进入商铺详情页面
    private void startStoreDetail() {
        // Opens the store page for the POI on the card in the in-app browser, using the same poiID
        // query form as the image URL.
        String url = YoushaaUrlHelper.getShopUrlURL() + "?poiID=" + PoiID;
        Intent intentDetail = new Intent(getActivity(), WebBrowseActivity.class);
        intentDetail.putExtra("title", "商家详情");
        intentDetail.putExtra("url", url);
        startActivity(intentDetail);
    }

    private void goHere() {
        // The card's point becomes the end. If a start exists the route opens. If there is an end
        // but no start, the scanner is launched to get one: its result comes back under
        // GO_THERE_REQUEST_CODE, is marked as SCANTYPE, becomes the start and opens the route.
        getAliMapContext().setToInfo(tempPositionInfo);
        setHintText();
        if(getAliMapContext().getFromInfo()!=null&&getAliMapContext().getToInfo()!=null){
            openPathFragment();
        } else if(getAliMapContext().getFromInfo() != null && getAliMapContext().getToInfo() == null){
            openPathFragment();
        } else if(getAliMapContext().getFromInfo() == null && getAliMapContext().getToInfo() != null){
            Intent intentScan = new Intent(getActivity(), MipcaActivityCapture.class);
            intentScan.putExtra("indoor_right", "indoor_right");
            startActivityForResult(intentScan, GO_THERE_REQUEST_CODE);
        }
        hideTips();
    }

    private void openPathFragment(){
        // Refuses identical ends. X and Y are compared by their String.valueOf text and the floors
        // must match, so start (12.5, 30.0) on floor 1 and end (12.5, 30.0) on floor 1 show the
        // toast. An equal non-null end POI id also counts as the same point.
        if(String.valueOf(getAliMapContext().getFromInfo().getX()).equals(String.valueOf(getAliMapContext().getToInfo().getX()))
                &&(String.valueOf(getAliMapContext().getFromInfo().getY()).equals(String.valueOf(getAliMapContext().getToInfo().getY())))
                &&getAliMapContext().getFromInfo().getFloorIndex() == getAliMapContext().getToInfo().getFloorIndex()){
           CommonUtils.ShowToast(getActivity(),"起点和终点坐标点相同！",Toast.LENGTH_SHORT);
        }else if(getAliMapContext().getFromInfo()!=null&&getAliMapContext().getToInfo().getPoiId()!=null&&getAliMapContext().getToInfo().getPoiId().equals(getAliMapContext().getFromInfo().getPoiId())){
        	CommonUtils.ShowToast(getActivity(),"起点和终点坐标点相同！",Toast.LENGTH_SHORT);
        }else{
            // Switches to path mode: the search and scan buttons are hidden (onResume later uses
            // that to detect the return), the route fragment is shown in the map container, and
            // isPath is set, which makes the tap listeners ignore taps.
            IndoorMapActivity.searchBtn.setVisibility(View.GONE);
            IndoorMapActivity.scanBtn.setVisibility(View.GONE);
            IndoorMapActivity.title.setText("路线规划");

            IndoorPathFragment pathFragment = new IndoorPathFragment(getAliMapContext(), this, this, null);
            showFragment(pathFragment, R.id.aliglmap_container, REQUEST_CODE_PATH, true, currentFragmentTag);
            IndoorMapActivity.isPath = true;
        }

    }

    private void setStartPoint() {
    	// Makes the card's point the start and opens the route only if an end is already set;
    	// otherwise the hint bar just shows the start.
    	setFromInfo(tempPositionInfo);
        setHintText();
        if(getAliMapContext().getFromInfo()!=null&&getAliMapContext().getToInfo()!=null){
            openPathFragment();
        }
        hideTips();
    }

    private void setEndPoint() {
    	// Makes the card's point the end and opens the route only if a start exists; otherwise the
    	// hint bar shows the end with the start unset.
    	getAliMapContext().setToInfo(tempPositionInfo);
        setHintText();
    	if(getAliMapContext().getFromInfo()!=null&&getAliMapContext().getToInfo()!=null){
            openPathFragment();
        }
    	hideTips();
    }

    private void setHintText(){
        // Four cases, by which ends are set. The parked car is looked up only when a start exists.
        // With neither end set, the bar becomes INVISIBLE, which keeps its layout space, while
        // clearStartPoint uses GONE.
        if(getAliMapContext().getFromInfo() != null && getAliMapContext().getToInfo() == null){
            hintLayout.setVisibility(View.VISIBLE);
            startPointTextView.setText(getAliMapContext().getFromInfo().getStoreName());
            endPointTextView.setText("未设置");
            findCarPosition();
        } else if(getAliMapContext().getFromInfo() != null && getAliMapContext().getToInfo() != null){
            hintLayout.setVisibility(View.VISIBLE);
            startPointTextView.setText(getAliMapContext().getFromInfo().getStoreName());
            endPointTextView.setText(getAliMapContext().getToInfo().getStoreName());
            findCarPosition();
        } else if(getAliMapContext().getFromInfo() == null && getAliMapContext().getToInfo() != null){
            hintLayout.setVisibility(View.VISIBLE);
            startPointTextView.setText("未设置");
            endPointTextView.setText(getAliMapContext().getToInfo().getStoreName());
        } else {
            startPointTextView.setText("未设置");
            endPointTextView.setText("未设置");
            hintLayout.setVisibility(View.INVISIBLE);
        }
    }

    private void findCarPosition(){
        // Reads non-deleted parking rows for this user and mall, newest first by addTime, with a
        // null PID sent as an empty string. The first row is the latest car position.
        List<DBParkingInformation> parkingInformationList = YoushaaHelperDB.getInstance().
                queryDBOrderByData(DBParkingInformation.class, "addTime desc", "deleted = '0' AND userID = ? AND mallID = ?", new String[]{userID, getAliMapContext().getPID() == null ? "" : getAliMapContext().getPID()});
        if(parkingInformationList != null && parkingInformationList.size() > 0){
            DBParkingInformation info = parkingInformationList.get(0);
            carPositionInfo = new PositionInfo(info.fx, info.fy, info.floorID, info.poid, info.carportName);
            findCarBtn.setVisibility(View.VISIBLE);
        } else {
            findCarBtn.setVisibility(View.GONE);
        }
    }

    private void loadMyLocation() {
    }

    @Override
    public boolean onBackPressed() {
        // Leaving the screen closes the card and clears the route data, the drawn paths and every
        // marker before the base class handles the back press.
        bottomGoHereView.setVisibility(View.GONE);
        getMapInterface().setPathData(null);
        getMapInterface().clearPaths();
        getMapInterface().clearMarkers();
        loadMyLocation();
        return super.onBackPressed();
    }

    /**
     * Tap callbacks from the map; both are ignored while isPath is set.
     */
    UserActionListener mUserActionListener = new UserActionListener() {
        @Override
        public void onSingleTapUp(PointD point, int floorNum,List<PoiMapCell> poiList) {
            Log.v("wmh", "onSingleTapUp x=" + point.x + ",y=" + point.y);
            if(!IndoorMapActivity.isPath){
                guideView.setClearType();
                // Only the first POI under the tap is used. Old markers are cleared, the POI is
                // drawn red if it is the start and blue otherwise, and the start marker is redrawn
                // afterwards because clearMarkers removed it.
                PoiMapCell poiCell = poiList.get(0);
                if (poiCell != null){
                        clearSingleSnapPoi();
                        getMapInterface().clearMarkers();
                        mSingleSnapPoi = poiCell;
                        poiCell.setClickable(true);
                        poiCell.setGravity(7);
                        poiCell.setResId(getCellResId(poiCell));
                        addMarker(poiCell,CLICKTYPE);
                        checkStartPosition(false);
                    }
                }
            }

        @Override
        public void onLongPressed(PointD point, int floorNum,List<PoiMapCell> poiList) {
            Log.v("wmh", "onLongPressed x=" + point.x + ",y=" + point.y);
            if(IndoorMapActivity.isPath){
            }
        }
        @Override
        public void onClick(List<PoiMapCell> makers) {
            // Each tapped marker's card is shown in turn, so the last one in the list stays on the
            // card.
            if(!IndoorMapActivity.isPath){
                 for(PoiMapCell poiCell : makers){
                     Log.v("wmh", "onClick x="+poiCell.getX()+",y="+poiCell.getY());
                     showTips(poiCell,CLICKTYPE);
                 }
            }

        }
    };

    /**
     * After the floor switcher loads a floor, an active category is searched again so its markers
     * follow the new floor.
     */
    private IndoorMapView.OnLoadFloorListener loadFloorListener = new IndoorMapView.OnLoadFloorListener() {
        @Override
        public void onLoadFloorSuceess() {
        	
        	// 有搜索类型时按类型重新查询
        	if(guideView.getSearchType() != 0){
                searchService(guideView.getSearchType());
            }
        }
        @Override
        public void onLoadFloorFail() {
        }
    };
    private QuickNavigationView.SearchTypeOnClickListener listener = new QuickNavigationView.SearchTypeOnClickListener() {

        @Override
        public void onClick(int searchType) {
        	// Choosing a category in quick navigation runs the search; opening its list closes the
        	// floor list so only one overlay is open.
        	searchService(searchType);
        }

        @Override
        public void openList() {
            if(indoorFloorView.isShowList()) {
                indoorFloorView.hideFloorList();
            }
        }

    };

    private IndoorMapView.OnMapTouchListener onMapTouchListener = new IndoorMapView.OnMapTouchListener() {
        @Override
        public boolean onTouch(MotionEvent motionEvent) {
            // Any touch closes both overlays. A tap (UP with no MOVE before it) also closes the
            // card, and isMove is cleared on every UP so the next gesture starts fresh.
            if(guideView.isOpenNavigation()) {
                guideView.hideNavigation();
            }
            if(indoorFloorView.isShowList()) {
                indoorFloorView.hideFloorList();
            }
            if(motionEvent.getAction() == MotionEvent.ACTION_UP) {
                if(!isMove){
                    hideTips();
                }
                isMove = false;
            }
            if(motionEvent.getAction() == MotionEvent.ACTION_MOVE) {
                isMove = true;
            }
            return true;
        }
    };

    /**
     * Receives messages from the floor view: what 1 closes the quick navigation list and what 0
     * calls loadMyLocation.
     */
    private class MyHandler extends Handler {
        @Override
        public void handleMessage(Message msg) {
            switch (msg.what) {
                case 0:
                    loadMyLocation();
                    break;
                case 1:
                    if(guideView.isOpenNavigation()) {
                        guideView.hideNavigation();
                    }
                    break;
            }
            super.handleMessage(msg);
        }
    }

    @Override
    public void loadingStart() {

    }

    @Override
    public void loadingEnd(int errorCode, IndoorBuilding building) {
        // The dialog closes at once. The runnable on the main looper initialises the search index
        // with the loaded building, runs any category search waiting in the context and marks the
        // preselected store, in that order, because both need the index or the floors.
        Handler handler = new Handler(Looper.getMainLooper());
        handler.postAtTime(new Runnable() {
            @Override
            public void run() {
                searchmanager.init(getActivity(),mIndoorManager.getIndoorBuilding());
                if(getAliMapContext().getSearchType() != 0) {  //0 为默认无属性
                	searchService(getAliMapContext().getSearchType());
                }
                loadSomeStore();
            }
        },2000);
        if(loadingDialog != null ){
            loadingDialog.dismiss();
        }

    }

    @Override
    public void loadingError(int errorCode, String msg) {
        // Only closes the dialog; the map stays empty and no retry is made.
        if(loadingDialog != null ){
            loadingDialog.dismiss();
        }
    }

    /**
     * 按类别查询并添加标注
     */
    private void searchService(int searchType){
    	int floorId;
        // A pending search floor other than -100 is used once and then reset. Otherwise the
        // floor now shown is searched.
        if (getAliMapContext().getSearchFlood() != -100){
        	floorId = getAliMapContext().getSearchFlood();
        	getAliMapContext().setSearchFlood(-100);
        } else {
        	floorId = getMapInterface().getFloorID();
        }

        // The escalator type expands to MapNavigatorUtil.ESCALATOR_TYPES, and any other type is
        // searched alone.
        List<IndoorE> resultList = new ArrayList<IndoorE>();
        int[] searchTypes;
        if(searchType != MapNavigatorUtil.ESCALATOR_TYPE){
            searchTypes = new int[1];
            searchTypes[0] = searchType;
        } else {
            searchTypes = MapNavigatorUtil.ESCALATOR_TYPES;
        }
        for (int type : searchTypes) {
        	// Results build up across types. While the total is still empty, the floors are tried
        	// in list order and floorId is left at the first floor with results. Example: first
        	// type with nothing on floor 3 but hits on floor 1 sets floorId to 1, and the next
        	// type is then searched on floor 1.
        	resultList.addAll(searchmanager.searchType(type, floorId));
        	//如果无当前楼层跳转有该类型摊位楼层
            if (resultList.size()==0) {
                List<FloorInfo> list=getMapInterface().getFloorList();
                for(int i=0;i<list.size();i++){
                	floorId=list.get(i).fl_index;
                	resultList.addAll(searchmanager.searchType(type, floorId));
                	if(resultList.size()>0){
                		break;
                	}
                }
            } 
        }
        //跳转到第一个
        if (resultList.size()>0){
        	// Loads the floor that produced the results and centres on the first result. With no
        	// results the view stays where it is.
        	IndoorE indoorE=resultList.get(0);
        	getMapInterface().loadMapFloor(floorId);
            getMapInterface().setViewPortToLocation(indoorE.nCenterX,indoorE.nCenterY);
        }
        // 清除所有标注
        getMapInterface().clearMarkers();
        //添加所有标注
        for (IndoorE indoorE : resultList) {
            if (indoorE == null )
                continue;
            PoiMapCell poiCell = new PoiMapCell(indoorE.nTypeCode,
            		indoorE.nCenterX, indoorE.nCenterY, indoorE.nFloorIndex,
            		indoorE.strName_dp,indoorE.strPID);
            poiCell.setClickable(true);
            poiCell.setGravity(7);
            poiCell.setResId(getCellResId(poiCell));
            getMapInterface().addMarker(poiCell);
            searchMarkers.add(poiCell);
        }
        // Entry from parking: the latest car position becomes the start, the hint bar is updated
        // and the flag is cleared so this runs once. The start is then redrawn because
        // clearMarkers removed it.
        if (getAliMapContext().isFromParking()) {
            findCarPosition();
            setFromInfo(carPositionInfo);
            setHintText();
            getAliMapContext().setFromParking(false);
        }
        checkStartPosition(false);
    }

	@Override
	public void onLocationChanged(LocationData location) {
		
	}

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // 处理扫描结果（在界面上显示）
        if (Activity.RESULT_OK == resultCode) {
            if (requestCode == IndoorMapActivity.RIGHT_REQUEST_CODE) {
                isRightScan = true;
                String scanResult = data.getExtras().getString("result");
                analysisString(scanResult);
            } else if (requestCode == GO_THERE_REQUEST_CODE) {
                isRightScan = false;
                String scanResult = data.getExtras().getString("result");
                analysisString(scanResult);
            }
        }
    }

    /**
     * The QR payload must carry floor "z" and coordinates "x" and "y". A value that cannot be
     * parsed throws, and the exception shows "无效二维码！", as does an empty parsed map.
     */
    private void analysisString(String scanResult){
    	try {
            Map<String, Object> dataMap = CommonUtils.parseQRCode(getActivity(), scanResult);
            Log.i("aaaaa", dataMap.toString());
            // An empty parsed map is detected by its toString text "{}".
            if (dataMap.toString().equals("{}")) {
                CommonUtils.ShowToast(getActivity(), "无效二维码！", Toast.LENGTH_SHORT);
            } else {
                String.valueOf(CommonUtils.getMapValue(dataMap, "t"));
                String.valueOf(CommonUtils.getMapValue(dataMap, "m"));
                Integer floorID = Integer.valueOf(String.valueOf(CommonUtils.getMapValue(dataMap, "z")));
                Double longitude = Double.valueOf(String.valueOf(CommonUtils.getMapValue(dataMap, "x")));
                Double latitude = Double.valueOf(String.valueOf(CommonUtils.getMapValue(dataMap, "y")));
                String msg = String.valueOf(CommonUtils.getMapValue(dataMap, "msg"));
                String poiID = String.valueOf(CommonUtils.getMapValue(dataMap, "p"));
                if (floorID == null || longitude == null || latitude == null) {
                    CommonUtils.ShowToast(getActivity(), "无效二维码！", Toast.LENGTH_SHORT);
                } else {
                    // Loads the scanned floor, centres on the point and replaces all markers with
                    // one type-1 cell named from "msg" with POI id "p". A scan started by goHere
                    // uses SCANTYPE, so the point becomes the start and the route opens.
                    getMapInterface().loadMapFloor(floorID);
                    getMapInterface().setViewPortToLocation(longitude, latitude);
                    getMapInterface().clearMarkers();
                    PoiMapCell poiCell = new PoiMapCell(1, longitude, latitude, floorID, msg,poiID);
                    poiCell.setClickable(true);
                    poiCell.setGravity(7);
                    poiCell.setResId(getCellResId(poiCell));
                    if (!isRightScan) {
                        addMarker(poiCell,SCANTYPE);
                    } else {
                        addMarker(poiCell,SEARCHTYPE);
                    }
                    guideView.setClearType();
                    checkStartPosition(false);
                }
            }
        } catch (Exception e) {
            CommonUtils.ShowToast(getActivity(), "无效二维码！", Toast.LENGTH_SHORT);
        }
    }

    /**
     * Blue by default, red when the POI id equals the start's. A null start POI id makes equals
     * throw; the exception is caught and the cell stays blue.
     */
    private int getCellResId(PoiMapCell poiCell){
        int resID = R.drawable.indoor_bubble_blue;
        // 与起点相同的POI使用红色图标
        PositionInfo fromInfo = getAliMapContext().getFromInfo();
        if (fromInfo != null && poiCell != null) {
            try {
                if (fromInfo.getPoiId().equals(poiCell.getPoiId())) {
                    resID = R.drawable.indoor_bubble_red;
                }
            } catch (Exception e) {
            }
        }
        return resID;
    }

    /**
     * web展示搜索结果
     */
	public void webSearchResult(String poiID, String mallID, String mallName,
			String shopID, String shopName, Integer floorID, Double fx,
			Double fy) {
		// Does nothing unless floor, x and y are all given. It then jumps to the floor, centres,
		// replaces the markers with the shop and shows its card as SEARCHTYPE, so the start is not
		// changed.
		if (floorID != null && fx != null && fy != null) {
			getMapInterface().loadMapFloor(floorID);
			getMapInterface().setViewPortToLocation(fx,fy);
			getMapInterface().clearMarkers();
			PoiMapCell poiCell = new PoiMapCell(1, fx, fy,floorID, shopName ,poiID);
			poiCell.setClickable(true);
			poiCell.setGravity(7);
			poiCell.setResId(getCellResId(poiCell));
			addMarker(poiCell,SEARCHTYPE);
			guideView.setClearType();
			checkStartPosition(false);
		}
	}

	@Override
	public void onPause() {
		super.onPause();
		// Stops location updates to this fragment while it is paused.
		getAliMapContext().removeLocaterLocationNotify(this);
	}

	@Override
	public void onStop() {
		super.onStop();
	}
	
	@Override
	public void onDestroy() {
		// Drops pending messages so the handler does not touch views after the fragment is
		// destroyed.
		myHandler.removeCallbacksAndMessages(null);
		super.onDestroy();
	}
	
	/**
	* 定位并标注用户选择的店铺
	*/
	private void loadSomeStore() {
		// When the context carries a preselected store, its floor is loaded, the view centred on
		// it and a type-2 marker with its card added. The parking entry flow runs here too, but
		// only when such a store exists.
		if (getAliMapContext().getUserInfo() != null) {
			getMapInterface().loadMapFloor(getAliMapContext().getUserInfo().getFloorIndex());
			getMapInterface().setViewPortToLocation(getAliMapContext().getUserInfo().getX(), getAliMapContext().getUserInfo().getY());
			PoiMapCell poiCell = new PoiMapCell(2, getAliMapContext().getUserInfo().getX(),
					getAliMapContext().getUserInfo().getY(),
					getAliMapContext().getUserInfo().getFloorIndex(),
					getAliMapContext().getUserInfo().getStoreName(),
					getAliMapContext().getUserInfo().getPoiId());
			poiCell.setClickable(true);
			poiCell.setGravity(7);
			poiCell.setResId(getCellResId(poiCell));
			addMarker(poiCell, SEARCHTYPE);
						
			if (getAliMapContext().isFromParking()) {
	            findCarPosition();
	            setFromInfo(carPositionInfo);
	            setHintText();
	            getAliMapContext().setFromParking(false);
	        }
		}
	}
}
