/*
 * Shows bus lines as rows with the line number on a colored badge, the itinerary text and an
 * incoming marker. Tapping a row's number or detail opens the same choice dialog. Before the
 * dialog appears, the chosen line is written to SessionData. The dialog then starts either the
 * itinerary screen or the vehicle tracker. Colors missing on a line are filled in during binding
 * and kept on the line object.
 */
package com.obrifen.atm.adapter;

import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.Color;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.ListAdapter;
import android.widget.TextView;

import com.obrifen.atm.BusItineraryActivity;
import com.obrifen.atm.R;
import com.obrifen.atm.VehicleTrackerActivity;
import com.obrifen.atm.common.SessionData;
import com.obrifen.atm.model.BusLine;
import com.obrifen.atm.util.RandomUtil;

import java.util.List;

public class BusLineListAdapter extends ArrayAdapter<BusLine> {

    private SessionData sessionData;

    public BusLineListAdapter(Context context, int textViewResourceId,
            List<BusLine> objects) {
        
        super(context, textViewResourceId, objects);
        // This is a fresh SessionData wrapper; it writes to shared preferences, so values it
        // stores outlive this adapter.
        sessionData = SessionData.getInstance(getContext());
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {

        ViewHolder viewHolder;

        if(convertView == null) {

            LayoutInflater inflater = (LayoutInflater) getContext()
                    .getSystemService(Context.LAYOUT_INFLATER_SERVICE);
            convertView = inflater.inflate(R.layout.busline_item, null);

            viewHolder = new ViewHolder();
            viewHolder.number = (TextView) convertView.findViewById(R.id.busLineNumber);
            viewHolder.detail = (TextView) convertView.findViewById(R.id.detailBusLine);
            viewHolder.incoming = (TextView) convertView.findViewById(R.id.incoming);

            convertView.setTag(viewHolder);

        } else {
            viewHolder = (ViewHolder) convertView.getTag();
        }

        final BusLine busLine = getItem(position);

        // A color is assigned once per BusLine object: after this the background is non-null, so
        // rebinding the same item keeps its random color instead of changing it on every scroll.
        if (busLine.getBackgroundColor() == null) {
            busLine.setFontColor(Color.parseColor("#ffffff"));
            busLine.setBackgroundColor(RandomUtil.randomPastelColor());
        }
         ///setting the values
        viewHolder.number.setText(busLine.getNumber());

        if (busLine.getIncoming()) {
            viewHolder.incoming.setVisibility(View.VISIBLE);
        } else {
            viewHolder.incoming.setVisibility(View.GONE);
        }

        // Listeners are set on every bind, not only at inflation, because a recycled row must act
        // on the line now at this position.
        viewHolder.number.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                onClickListItem(busLine);
            }
        });
        viewHolder.detail.setText(busLine.getItinerary());
        viewHolder.detail.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {

                onClickListItem(busLine);
            }
        });
        
        viewHolder.detail.setOnTouchListener(new View.OnTouchListener() {
            
            @Override
            public boolean onTouch(View v, MotionEvent event) {
                
                // Asks the row's grandparent container not to intercept this gesture, so the
                // detail text keeps it; returning false lets normal click handling still run.
                v.getParent().getParent().requestDisallowInterceptTouchEvent(true);
                return false;
            }
        });

        viewHolder.number.setTextColor(busLine.getFontColor());
        viewHolder.number.setBackgroundColor(busLine.getBackgroundColor());

        return convertView;
    }

    private void onClickListItem(BusLine busLine) {

        final Context ctx = getContext();

        // The intents below carry no extras, so this stored line is the only data about the choice
        // that this code passes on.
        sessionData.setBusLine(busLine);

        String[] items = {ctx.getString(R.string.view_bus_itinerary), ctx.getString(R.string.track_vehicle)};

        Integer[] icons = {R.drawable.listbullets, R.drawable.mappin};

        final ListAdapter adapter = new ArrayAdapterWithIcon(ctx, items, icons);

        new AlertDialog.Builder(ctx)
        .setTitle(ctx.getString(R.string.choise_detail))
        .setAdapter(adapter,
                new DialogInterface.OnClickListener() {

            @Override
            public void onClick(DialogInterface dialog, int item) {

                // The index follows the order of the items array: 0 is the itinerary entry and 1
                // the tracking entry; any other index does nothing.
                switch (item) {

                case 0:
                    Intent itineraryIntent = new Intent(ctx,
                            BusItineraryActivity.class);
                    ctx.startActivity(itineraryIntent);
                    break;

                case 1:
                    Intent trackerIntent = new Intent(ctx,
                            VehicleTrackerActivity.class);
                    ctx.startActivity(trackerIntent);

                    break;
                }
            }

        }).show();
    }

    /**
     * Redraws the rows without changing the list, for when BusLine objects already in it were
     * changed in place.
     */
    public void refresh() {
        notifyDataSetChanged();
    }

    private class ViewHolder {
        public TextView number;
        public TextView detail;
        public TextView incoming;
    }
}
