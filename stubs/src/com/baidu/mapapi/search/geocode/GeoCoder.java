// Stand-in for the Baidu map SDK (com.baidu.mapapi.search.geocode.GeoCoder): answers from a small table of places
// kept here plus the device position set with LocationClient.setLocation(...).
package com.baidu.mapapi.search.geocode;

import android.os.Handler;
import android.os.Looper;

import com.baidu.location.Address;
import com.baidu.location.BDLocation;
import com.baidu.location.LocationClient;
import com.baidu.mapapi.model.LatLng;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

/**
 * Address to point (geocode) and point to address (reverse geocode); answers arrive on the main thread.
 */
public class GeoCoder {
    private static final List<BDLocation> PLACES = Arrays.asList(
            new BDLocation(39.91448, 116.403748, new Address("北京市", "北京市", "东城区", "东长安街", "1号")),
            new BDLocation(31.240, 121.490, new Address("上海市", "上海市", "黄浦区", "南京东路", "300号")),
            new BDLocation(23.138, 113.330, new Address("广东省", "广州市", "天河区", "天河路", "208号")),
            new BDLocation(22.540, 114.060, new Address("广东省", "深圳市", "福田区", "深南大道", "6008号")),
            new BDLocation(30.280, 120.130, new Address("浙江省", "杭州市", "西湖区", "文三路", "90号")),
            new BDLocation(32.045, 118.800, new Address("江苏省", "南京市", "玄武区", "示范路", "1号")),
            new BDLocation(32.060, 118.780, new Address("江苏省", "南京市", "鼓楼区", "中山路", "88号")),
            new BDLocation(31.300, 120.620, new Address("江苏省", "苏州市", "姑苏区", "人民路", "12号")));

    private final Handler mHandler = new Handler(Looper.getMainLooper());
    private OnGetGeoCoderResultListener mListener;

    public static GeoCoder newInstance() {
        return new GeoCoder();
    }

    public void setOnGetGeoCodeResultListener(OnGetGeoCoderResultListener listener) {
        mListener = listener;
    }

    /** The place in the option's city whose district, street and number the text names most; none: null point. */
    public void geocode(GeoCodeOption option) {
        String text = (option.mCity == null ? "" : option.mCity) + option.mAddress;
        BDLocation best = null;
        int bestScore = -1;
        for (BDLocation p : places()) {
            Address a = p.getAddress();
            if (a.city == null || !text.contains(a.city.replace("市", ""))) {
                continue;
            }
            // A place counts only if the text names its city without the trailing 市. It scores one
            // for each of its district, street and number found in the text, and a tie keeps the
            // earlier place: "南京市鼓楼区中山路" scores 0 for 玄武区 and 2 for 鼓楼区.
            int score = 0;
            for (String part : new String[] {a.district, a.street, a.streetNumber}) {
                if (part != null && text.contains(part)) {
                    score++;
                }
            }
            if (score > bestScore) {
                best = p;
                bestScore = score;
            }
        }
        GeoCodeResult r = best == null ? new GeoCodeResult(null)
                : new GeoCodeResult(new LatLng(best.getLatitude(), best.getLongitude()));
        mHandler.post(new Runnable() {
            @Override
            public void run() {
                if (mListener != null) {
                    mListener.onGetGeoCodeResult(r);
                }
            }
        });
    }

    /** The known place nearest to the option's point, with its address. */
    public void reverseGeoCode(ReverseGeoCodeOption option) {
        // Unlike the real SDK, which looks up the address at the point itself, this returns the
        // nearest table place's own point and address; the longitude gap is scaled by
        // cos(latitude), and the distance is left squared because only the order matters.
        LatLng q = option.mLocation;
        BDLocation best = null;
        double bestDist = Double.MAX_VALUE;
        for (BDLocation p : places()) {
            double dLat = p.getLatitude() - q.latitude;
            double dLng = (p.getLongitude() - q.longitude) * Math.cos(Math.toRadians(q.latitude));
            double dist = dLat * dLat + dLng * dLng;
            if (dist < bestDist) {
                best = p;
                bestDist = dist;
            }
        }
        ReverseGeoCodeResult r = new ReverseGeoCodeResult(new LatLng(best.getLatitude(), best.getLongitude()),
                best.getAddress());
        mHandler.post(new Runnable() {
            @Override
            public void run() {
                if (mListener != null) {
                    mListener.onGetReverseGeoCodeResult(r);
                }
            }
        });
    }

    public void destroy() {
        mListener = null;
    }

    private static List<BDLocation> places() {
        List<BDLocation> list = new ArrayList<>(PLACES);
        BDLocation here = LocationClient.getLocation();
        if (here != null) {
            list.add(here);
        }
        return list;
    }
}
