/*
 * Binds a list of itinerary entries to rows that show a stop's description and an icon. getView
 * reuses recycled rows through a ViewHolder stored as the row tag. For each entry it picks one of
 * three icon names and resolves that name to a drawable at run time. refill replaces the whole
 * backing list.
 */
package com.obrifen.atm.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import com.obrifen.atm.R;

import java.util.List;

public class BusItineraryAdapter extends ArrayAdapter<BusItineraryItem> {

    private Context context;

    public BusItineraryAdapter(Context context, List<BusItineraryItem> items) {
        super(context, R.layout.bus_itinerary_item, items);
        this.context = context;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {

        ViewHolder viewHolder;

        if (convertView == null) {

            LayoutInflater inflater = (LayoutInflater) getContext()
                    .getSystemService(Context.LAYOUT_INFLATER_SERVICE);
            // The row is inflated and its views looked up only once, then cached with the holder
            // in the tag; later calls with a recycled convertView skip this work.
            convertView = inflater.inflate(R.layout.bus_itinerary_item, null);
            viewHolder = new ViewHolder();
            viewHolder.description = (TextView)convertView.findViewById(R.id.busstopDetail);
            viewHolder.image = (ImageView) convertView.findViewById(R.id.busStopImage);

            convertView.setTag(viewHolder);

        } else {
            viewHolder = (ViewHolder) convertView.getTag();
        }

        BusItineraryItem bii = getItem(position);

         ///setting values
        viewHolder.description.setText(bii.getBusStop().getDescription());

        // The vehicle flag takes precedence over the user flag: an entry marked both gets
        // imageBus, and one marked neither gets the default image.
        String iconName = bii.getIsBusStopVehicle()?bii.getImageBus():
                bii.getIsBusStopUser()?bii.getImageUser():bii.getImage();

        // The name is looked up among this package's drawables; getIdentifier returns 0 when no
        // drawable has that name.
        int idImage = context.getResources().getIdentifier(iconName, "drawable", context.getPackageName());
        viewHolder.image.setImageResource(idImage);

        return convertView;
    }

    public void refill(List<BusItineraryItem> items){
        clear();
        addAll(items);
        notifyDataSetChanged();
    }

    private static class ViewHolder {
        ImageView image;
        TextView description;
    }
}
