/*
 * Shows a route's steps in order, one row each: a 1-based number, the step's instruction, and a
 * distance line that starts with the travel mode. For each row the mode label is picked from WAYS
 * using routeType.
 */
package com.android.laidianyi.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.TextView;

import com.android.laidianyi.model.StepInfo;

import java.util.List;

import app.zalletix.a15300.R;

/** The steps of a route to a store (routeType 1 bus, 2 drive, else walk), numbered, with their lengths. */
public class BrandShopStepAdapter extends BaseAdapter {
    /**
     * Indexed by routeType: index 1 is the bus label and index 2 the drive label. Index 0 is the
     * walk label and covers every other routeType.
     */
    private static final String[] WAYS = {"步行", "公交", "驾车"};
    private final Context context;
    private final List<StepInfo> steps;
    private final int routeType;

    public BrandShopStepAdapter(Context context, List<StepInfo> steps, int routeType) {
        this.context = context;
        this.steps = steps;
        this.routeType = routeType;
    }

    @Override
    public int getCount() {
        // A null step list shows no rows.
        return steps == null ? 0 : steps.size();
    }

    @Override
    public StepInfo getItem(int position) {
        return steps.get(position);
    }

    @Override
    public long getItemId(int position) {
        return position;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        if (convertView == null) {
            convertView = LayoutInflater.from(context).inflate(R.layout.item_route_step, parent, false);
        }
        StepInfo step = getItem(position);
        ((TextView) convertView.findViewById(R.id.item_route_step_index_tv)).setText(String.valueOf(position + 1));
        ((TextView) convertView.findViewById(R.id.item_route_step_instruction_tv)).setText(step.getInstruction());
        // Guards the array index. routeType 2 reads WAYS[2], while 0, 3 or -1 fall back to WAYS[0]
        // instead of reading out of range. For example, a distance of 350 on route type 1 gives
        // 公交350米.
        String way = routeType == 1 || routeType == 2 ? WAYS[routeType] : WAYS[0];
        ((TextView) convertView.findViewById(R.id.item_route_step_distance_tv)).setText(way + step.getDistance() + "米");
        return convertView;
    }
}
