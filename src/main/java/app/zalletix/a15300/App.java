/*
 * Holds one App instance for the whole process, reachable through getContext. It also keeps the
 * customer's location, city and goods-tab category choice as plain shared fields. onCreate sets up
 * the session and the global image loader before any activity is created.
 */
package app.zalletix.a15300;

import android.app.Application;

import com.android.laidianyi.common.AppSession;
import com.nostra13.universalimageloader.core.ImageLoader;
import com.nostra13.universalimageloader.core.ImageLoaderConfiguration;

import java.util.HashMap;

/**
 * The application: keeps the customer's last known position and city, and the goods tab's category choice.
 */
public class App extends Application {

    /**
     * Set in onCreate, so getContext returns null until the application has been created.
     */
    private static App instance;

    public double customerLat;
    public double customerLng;
    public String customerCity = "";
    public HashMap<String, String> selectedGoods = new HashMap<String, String>();

    @Override
    public void onCreate() {
        super.onCreate();
        instance = this;
        AppSession.init(this);
        // Pictures of every screen go through Universal Image Loader.
        ImageLoader.getInstance().init(ImageLoaderConfiguration.createDefault(this));
    }

    public static App getContext() {
        return instance;
    }

    public HashMap<String, String> getSelectedGoods() {
        return selectedGoods;
    }

    public void setSelectedGoods(HashMap<String, String> selectedGoods) {
        this.selectedGoods = selectedGoods;
    }
}
