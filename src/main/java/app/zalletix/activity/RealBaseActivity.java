package app.zalletix.activity;

import com.u1city.module.base.BaseActivity;

/**
 * The base of the app's own screens.
 */
public class RealBaseActivity extends BaseActivity {
}
