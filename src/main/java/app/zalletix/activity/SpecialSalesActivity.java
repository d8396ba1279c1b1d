/*
 * Puts a default catalog extra for the special-sales page (load type 43, id special, path
 * /special?1=1) before the web view base reads it. A caller that passes its own catalog keeps it.
 */
package app.zalletix.activity;

import android.os.Bundle;

import com.android.laidianyi.model.RequestParamsModel;

/**
 * Special sales: the mall's special-sales page ("/special?") in the web view screen, opened from
 * the home page's special-sales banner.
 */
public class SpecialSalesActivity extends U1CityWebViewActivity {

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        if (getIntent().getSerializableExtra("catalog") == null) {
            RequestParamsModel params = new RequestParamsModel();
            params.setLoadType(43);
            params.setId("special");
            params.setLoadUrl("/special?1=1");
            // Written into this activity's own intent before super.onCreate, so the base reads it
            // as if the caller had passed it.
            getIntent().putExtra("catalog", params);
        }
        super.onCreate(savedInstanceState);
    }
}
