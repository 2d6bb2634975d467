/*
 * Feeds a RecyclerView with equipment rows of image and title, with a header above the first row
 * and a footer below the last. onCreateViewHolder inflates a row, and its holder looks up the
 * views once; onBindViewHolder then fills them for each position. The public fields titleColor and
 * forRealtimeWorkouts change the look, but take effect at different times, so set them before the
 * list is first laid out.
 */
package com.norredex.fitness.activities.adapters;

import android.content.Context;
import android.graphics.Color;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import com.norredex.fitness.R;
import com.norredex.fitness.model.Equipment;
import com.squareup.picasso.Picasso;

import java.util.List;

public class EquipmentAdapter extends RecyclerView.Adapter<EquipmentAdapter.EquipmentAdapterHolder> implements AdapterView.OnItemClickListener {
    private List<Equipment> equipment;
    private Context context;
    private LayoutInflater mInflater;
    /**
     * Applied on every bind, so a change shows after the next notifyDataSetChanged.
     */
    public int titleColor = Color.BLACK;
    /**
     * Read only when a holder is built; holders built before this was set keep the default image
     * background.
     */
    public boolean forRealtimeWorkouts = false;

    public EquipmentAdapter(Context context, List<Equipment> equipment) {
        this.mInflater = LayoutInflater.from(context);
        this.context = context;
        this.equipment = equipment;
    }

    @Override
    public int getItemCount() {
        return equipment.size();
    }

    @Override
    public EquipmentAdapterHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        View view = mInflater.inflate(R.layout.recyclerview_equipment, parent, false);
        EquipmentAdapterHolder holder = new EquipmentAdapterHolder(view);

        return holder;
    }

    @Override
    public void onBindViewHolder(EquipmentAdapterHolder holder, int position) {
        Equipment equipment = this.equipment.get(position);

        Picasso.with(context).load(equipment.getImageUrl()).into(holder.image);
        holder.textView.setTextColor(this.titleColor);
        holder.textView.setText(equipment.getTitle());
        // The holder keeps the bound item so its click handler can reach it without looking up the
        // position.
        holder.equipment = equipment;

        holder.header.setVisibility(position == 0 ? View.VISIBLE : View.GONE);
        // With a single item, position 0 is also the last position, so both header and footer
        // show.
        holder.footer.setVisibility(position == this.getItemCount() - 1 ? View.VISIBLE : View.GONE);
    }

    @Override
    public void onItemClick(AdapterView<?> adapterView, View view, int i, long l) {

    }

    public void setEquipment(List<Equipment> equipment) {
        // Stores the caller's list object itself and rebinds every row.
        this.equipment = equipment;
        notifyDataSetChanged();
    }

    public class EquipmentAdapterHolder extends RecyclerView.ViewHolder implements View.OnClickListener {
        ImageView image;
        TextView textView;
        Equipment equipment;
        View header;
        View footer;

        EquipmentAdapterHolder(View itemView) {
            super(itemView);
            this.header = itemView.findViewById(R.id.EquipmentHeader);
            this.footer = itemView.findViewById(R.id.EquipmentFooter);
            this.image = (ImageView) itemView.findViewById(R.id.EquipmentImage);
            this.textView = (TextView) itemView.findViewById(R.id.EquipmentTitle);
            itemView.setOnClickListener(this);

            if (EquipmentAdapter.this.forRealtimeWorkouts) {
                this.image.setBackgroundColor(Color.WHITE);
            }
        }

        @Override
        public void onClick(View v) {

        }
    }
}
