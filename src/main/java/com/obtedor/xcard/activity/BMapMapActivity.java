/*
 * Shows one address on a map with a name callout. onCreate starts the map manager and a search
 * object, joins the province, city and detail-address extras, and asks the platform Geocoder for
 * one match. A hit becomes mGeoPoint and is shown at once; a miss or IOException falls back to a
 * POI search in a city taken from the city extra or split out of the detail address, whose first
 * result arrives in MySearchListener. showMap centres the view and installs MapOverlay, which
 * draws the label over mGeoPoint. The manager follows resume, pause and destroy.
 */
package com.obtedor.xcard.activity;

import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.Path;
import android.graphics.Point;
import android.graphics.Rect;
import android.location.Address;
import android.location.Geocoder;
import android.os.Bundle;

import com.baidu.mapapi.BMapManager;
import com.baidu.mapapi.GeoPoint;
import com.baidu.mapapi.MKAddrInfo;
import com.baidu.mapapi.MKBusLineResult;
import com.baidu.mapapi.MKDrivingRouteResult;
import com.baidu.mapapi.MKGeneralListener;
import com.baidu.mapapi.MKPoiInfo;
import com.baidu.mapapi.MKPoiResult;
import com.baidu.mapapi.MKSearch;
import com.baidu.mapapi.MKSearchListener;
import com.baidu.mapapi.MKTransitRouteResult;
import com.baidu.mapapi.MKWalkingRouteResult;
import com.baidu.mapapi.MapActivity;
import com.baidu.mapapi.MapController;
import com.baidu.mapapi.MapView;
import com.baidu.mapapi.Overlay;
import com.obtedor.xcard.R;
import com.obtedor.xcard.util.XCardNotifyUtil;

import java.io.IOException;
import java.util.List;

public class BMapMapActivity extends MapActivity {

    /**
     * Started in initBMap and onResume, stopped in onPause, destroyed and cleared in onDestroy.
     */
    private BMapManager mBMapMgr = null;
    private MKSearchListener mSearchListener = null;
    private MKSearch mSearch = null;
    /**
     * mCity and mDetailAdd are set only by getFromLocationName and keep their previous value,
     * initially null, when the address has no city marker.
     */
    private String mCity;
    private String mDetailAdd;
    /**
     * Set from the geocoder or from the first POI result; MapOverlay reads it on every draw.
     */
    private GeoPoint mGeoPoint;
    /**
     * Forced to a single space when the extra is missing or empty, so the overlay always has text
     * to measure and draw.
     */
    private String mName;
    public final int JHH_ZOOM_LEVEL = 16;//地图缩放等级
    public static final String MAP_PROVINCE = "province";
    public static final String MAP_NAME = "name";
    public static final String MAP_CITY = "city";
    public static final String MAP_DETAIL_ADDRESS = "detail_addr";
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_mapabc_map);
        initBMap();
    }

    private void initBMap() {
        mBMapMgr = new BMapManager(getApplication());
        if (mBMapMgr == null) {
            return;
        }

        // Any network-state callback is reported to the user as a network error; the permission
        // callback does nothing.
        mBMapMgr.init(getResources().getString(R.string.bmap_api_key), new MKGeneralListener() {
                        
                        @Override
                        public void onGetPermissionState(int arg0) {
                        }
                        
                        @Override
                        public void onGetNetworkState(int arg0) {
                            XCardNotifyUtil.networkError(getApplicationContext());
                        }
                    });

        // The manager is handed to the map activity before it starts, and the search is bound to
        // the same manager afterwards.
        super.initMapActivity(mBMapMgr);
        mBMapMgr.start();
        mSearchListener = new MySearchListener();
        if (mSearchListener == null) {
            return;
        }

        mSearch = new MKSearch();
        if (mSearch == null) {
            return;
        }

        mSearch.init(mBMapMgr, mSearchListener);

        String strProvince = getIntent().getStringExtra(MAP_PROVINCE);
        String strCity = getIntent().getStringExtra(MAP_CITY);
        String strDetailAddr = getIntent().getStringExtra(MAP_DETAIL_ADDRESS);
        // Parts are joined without separators, e.g. "广东省", "深圳市" and "南山区" give "广东省深圳市南山区"; a
        // missing part is skipped.
        String strFullName = "";
        if (strProvince != null && strProvince.length() > 0) {
            strFullName += strProvince;
        }
        if (strCity != null && strCity.length() > 0) {
            strFullName += strCity;
        }
        if (strDetailAddr != null && strDetailAddr.length() > 0) {
            strFullName += strDetailAddr;
        }
        if(strCity == null) {
            strCity = "";
        }
        mName = getIntent().getStringExtra(MAP_NAME);
        if (mName == null || mName.length() <= 0) {
            mName = " ";
        }

        // Try the platform geocoder first, fall back to a Baidu POI search
        Geocoder coder = new Geocoder(this);
        List<Address> address;
        try {
            address = coder.getFromLocationName(strFullName, 1);

            if (address.size() > 0) {
                // Degrees are scaled by 1E6 and truncated to int, so a latitude of 39.915 becomes
                // 39915000.
                mGeoPoint = new GeoPoint((int) (address.get(0).getLatitude() * 1E6),
                        (int) (address.get(0).getLongitude() * 1E6));
                showMap();
            } else {
                // With a city given, the detail address is searched inside that
                // city. Otherwise the city is parsed out of the detail address. The result arrives
                // through MySearchListener.
                if (strCity != null
                        && strCity.length() > 0) {
                    mSearch.poiSearchInCity(strCity, strDetailAddr);
                } else {
                    getFromLocationName(strDetailAddr);
                    mSearch.poiSearchInCity(mCity, mDetailAdd);
                }
            }

        } catch (IOException ex) {

            // A geocoder failure takes the same POI-search fallback as an empty result.
            if (strCity != null
                    && strCity.length() > 0) {
                    mSearch.poiSearchInCity(strCity, strDetailAddr);
            } else {
                getFromLocationName(strDetailAddr);
                mSearch.poiSearchInCity(mCity, mDetailAdd);
            }

        }

    }
    
    /**
     * Splits a full address into city and detail part, skipping a leading
     * province, autonomous region or special administrative region.
     */
    private void getFromLocationName(String strAddr) {
        // mCity and mDetailAdd stay unchanged for null or empty input and whenever no city marker
        // is present.
        if (null == strAddr || strAddr.length() <= 0) {
            return;
        }
        // Example: "广东省深圳市南山区" has the province marker at 2 and the city marker at 5, so mCity
        // becomes "深圳" and mDetailAdd "南山区"; without any province-level marker the city is
        // everything before the city marker.
        int nIndexPrv1 = strAddr.indexOf("省");
        int nIndexPrv2 = strAddr.indexOf("自治区");
        int nIndexPrv3 = strAddr.indexOf("特别行政区");
        int nIndexCity = strAddr.indexOf("市");

        // The province-level markers are tried in this order, and the first one found decides
        // where the city name starts.
        if (-1 != nIndexPrv1) {
            if (-1 != nIndexCity) {
                mCity = strAddr.substring(nIndexPrv1 + 1, nIndexCity);
                mDetailAdd = strAddr.substring(nIndexCity + 1);
            }
        } else if (-1 != nIndexPrv2) {
            if (-1 != nIndexCity) {
                mCity = strAddr.substring(nIndexPrv2 + "自治区".length(), nIndexCity);
                mDetailAdd = strAddr.substring(nIndexCity + 1);
            }
        } else if (-1 != nIndexPrv3) {
            if (-1 != nIndexCity) {
                mCity = strAddr.substring(nIndexPrv3 + "特别行政区".length(), nIndexCity);
                mDetailAdd = strAddr.substring(nIndexCity + 1);
            }
        } else {
            if (-1 != nIndexCity) {
                mCity = strAddr.substring(0, nIndexCity);
                mDetailAdd = strAddr.substring(nIndexCity + 1);
            }
        }

    }

    /**
     * This map never draws a route, so the map activity is told none is displayed.
     */
    @Override
    protected boolean isRouteDisplayed() {
        return false;
    }

    /**
     * Centres on mGeoPoint at zoom 16 and replaces all existing overlays with one MapOverlay, so a
     * later result moves the label instead of adding another.
     */
    private void showMap() {
        MapView mMapView01;
        MapController mMapController01;

        mMapView01 = (MapView) findViewById(R.id.jhh_mapView);
        mMapView01.setBuiltInZoomControls(true);

        mMapController01 = mMapView01.getController();
        if (mMapController01 == null) {
            return;
        }

        mMapController01.animateTo(mGeoPoint);
        mMapController01.setZoom(JHH_ZOOM_LEVEL);

        MapOverlay mapOverlay = new MapOverlay();
        List<Overlay> listOfOverlays = mMapView01.getOverlays();
        listOfOverlays.clear();
        listOfOverlays.add(mapOverlay);

        mMapView01.invalidate();
    }

    @Override
    protected void onDestroy() {
        if (mBMapMgr != null) {
            mBMapMgr.destroy();
            mBMapMgr = null;
        }
        super.onDestroy();
    }

    @Override
    protected void onPause() {
        if (mBMapMgr != null) {
            mBMapMgr.stop();
        }
        super.onPause();
    }

    @Override
    protected void onResume() {
        if (mBMapMgr != null) {
            mBMapMgr.start();
        }
        super.onResume();
    }
    
    /**
     * Draws a callout whose downward arrow tip sits on mGeoPoint's pixel: an outlined box filled
     * with a background bitmap, plus the arrow bitmap and the name.
     */
    class MapOverlay extends Overlay {

        private int textSize = 18;
        private int mBrushSize = 2;
        private int arrowHeight = 8;
        private int arrowWidth = 5;

        /**
         * Example: tip (100, 200), text width 60 and size 18 give a box 64 wide and 22 high; the
         * outline runs from the tip to (95, 192), (68, 192), (68, 170), (132, 170), (132, 192),
         * (105, 192) and back to the tip.
         */
        public Path createPathByLength(int nXPos, int nYPos, float length, float textSize) {
            float nBkGWidth = length + 4;
            float nBkGHeight = textSize + 4;
            Path path = new Path();
            path.moveTo(nXPos, nYPos);
            path.lineTo(nXPos - arrowWidth, nYPos - arrowHeight);
            path.lineTo(nXPos - nBkGWidth / 2, nYPos - arrowHeight);
            path.lineTo(nXPos - nBkGWidth / 2, nYPos - arrowHeight - nBkGHeight);
            path.lineTo(nXPos + nBkGWidth / 2, nYPos - arrowHeight - nBkGHeight);
            path.lineTo(nXPos + nBkGWidth / 2, nYPos - arrowHeight);
            path.lineTo(arrowWidth + nXPos, nYPos - arrowHeight);
            path.lineTo(nXPos, nYPos);

            return path;
        }

        /**
         * The same box without the arrow; for the example above it is left 68, top 170, right 132,
         * bottom 192, and the background bitmap is stretched into it.
         */
        private Rect createRectByLength(int nXPos, int nYPos, float length, float textSize) {
            float nBkGWidth = length + 4;
            float nBkGHeight = textSize + 4;
            int nLeft = (int) (nXPos - nBkGWidth / 2);
            int nTop = (int) (nYPos - arrowHeight - nBkGHeight);
            int nRight = (int) (nLeft + nBkGWidth);
            int nBottom = nYPos - arrowHeight;
            return new Rect(nLeft, nTop, nRight, nBottom);
        }

        @Override
        public boolean draw(Canvas canvas, MapView mapView, boolean shadow, long when) {
            super.draw(canvas, mapView, shadow);

            // ---translate the GeoPoint to screen pixels---
            Point screenPts = new Point();
            // Recomputed on each draw so the label follows the map while it pans and zooms.
            mapView.getProjection().toPixels(mGeoPoint, screenPts);

            Paint paint = new Paint();
            paint.setColor(android.graphics.Color.WHITE);
            paint.setFlags(Paint.ANTI_ALIAS_FLAG);
            paint.setTextSize(textSize);
            
            // The name's pixel width at size 18 sets the box width and centres the text.
            float nNameLength = paint.measureText(mName);
            Paint mPaint = new Paint();
            mPaint.setAntiAlias(true);
            mPaint.setDither(true);
            mPaint.setColor(android.graphics.Color.BLACK);
            mPaint.setStyle(Paint.Style.STROKE);
            mPaint.setStrokeJoin(Paint.Join.ROUND);
            mPaint.setStrokeCap(Paint.Cap.ROUND);
            mPaint.setStrokeWidth(mBrushSize);

            Path path = createPathByLength(screenPts.x, screenPts.y, nNameLength, textSize);
            Rect rect = createRectByLength(screenPts.x, screenPts.y, nNameLength, textSize);
            path.setFillType(Path.FillType.INVERSE_WINDING);
            canvas.drawPath(path, mPaint);        

            Bitmap bmpBackground = BitmapFactory.decodeResource(getResources(),
                    R.drawable.gmap_name_bg);         
            canvas.drawBitmap(bmpBackground, null, rect, null);        

            Bitmap bmpArrow = BitmapFactory
                    .decodeResource(getResources(), R.drawable.gmap_arrow);
            // The arrow bitmap's top-left is placed 5 px left of and 10 px above the point, and
            // the text baseline below sits 12 px above it, inside the box.
            canvas.drawBitmap(bmpArrow, screenPts.x - arrowWidth, screenPts.y - arrowHeight - 2,
                    null);

            canvas.drawText(mName, screenPts.x - nNameLength / 2, screenPts.y - arrowHeight - 4,
                    paint);

            return true;
        }
    }
    
    /**
     * This activity issues only poiSearchInCity, so only the POI callback does any work.
     */
    private class MySearchListener implements MKSearchListener {
        
        @Override
        public void onGetPoiResult(MKPoiResult res, int type, int error) {
            // With no result or no first POI, no map position is shown.
            if (res == null) {
                return;
            }
            MKPoiInfo poiInfo = res.getPoi(0);
            if (poiInfo == null) {
                return;
            }
            // Only the first POI is used, shown through the same showMap path as a geocoder hit.
            mGeoPoint = poiInfo.pt;
            showMap();
        }

        @Override
        public void onGetAddrResult(MKAddrInfo arg0, int arg1) {
        }

        @Override
        public void onGetBusDetailResult(MKBusLineResult arg0, int arg1) {
        }

        @Override
        public void onGetDrivingRouteResult(MKDrivingRouteResult arg0, int arg1) {
        }

        @Override
        public void onGetTransitRouteResult(MKTransitRouteResult arg0, int arg1) {
        }

        @Override
        public void onGetWalkingRouteResult(MKWalkingRouteResult arg0, int arg1) {
        }
    }
}
