/*
 * RecyclerView adapter for nearby members. Each row shows an avatar with round options, the
 * display name, the distance and the member name in the description line. A top view is visible on
 * the first row only. setItems copies the given members into the adapter's own list and refreshes
 * every row. Clicks reach the ItemClickListener supplied through setListener, which may be set
 * before or after holders exist.
 */
package com.obnovia.xunxin.cnt.qqcg.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import app.bean.NearbyMember;
import com.nostra13.universalimageloader.core.ImageLoader;
import com.obnovia.xunxin.cnt.qqcg.R;
import com.obnovia.xunxin.cnt.qqcg.XunXinApplication;

import java.util.ArrayList;
import java.util.List;

public class SignBizAdapter extends RecyclerView.Adapter<SignBizAdapter.SignViewHolder> {
    private LayoutInflater inflater;

    /**
     * Owned by the adapter and never replaced. setItems only clears and refills it.
     */
    private List<NearbyMember> items = new ArrayList<>();
    private ItemClickListener listener;


    public SignBizAdapter(Context context) {
        this.inflater = LayoutInflater.from(context);
    }

    public void setItems(List<NearbyMember> members) {
        // members must be non-null, because addAll throws on null. Later changes to the caller's
        // list are not seen.
        items.clear();
        items.addAll(members);
        notifyDataSetChanged();
    }

    @Override
    public SignViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        // attachToRoot is false because RecyclerView attaches item views itself.
        View itemView = inflater.inflate(R.layout.item_sign_biz, parent, false);
        final SignViewHolder holder = new SignViewHolder(itemView);
        // Attached once per holder, not on every bind. The listener field is read at click time,
        // so setListener also reaches holders already created. Clicks pass on only when a listener
        // is set and holder.getAdapterPosition() is not negative. The key is always "".
        holder.itemView.setOnClickListener(new android.view.View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (listener != null && holder.getAdapterPosition() >= 0) {
                    listener.onItemClick(holder.getAdapterPosition(), "", holder);
                }
            }
        });
        return holder;
    }

    @Override
    public void onBindViewHolder(SignViewHolder holder, int position) {
        NearbyMember member = items.get(position);
        ImageLoader.getInstance().displayImage(member.memberAvatar, holder.avatar, XunXinApplication.getChatMemberRoundOptions());

        // Set both ways on every bind, because a holder first bound at position 0 can be reused at
        // another position.
        if (position == 0) {
            holder.topView.setVisibility(android.view.View.VISIBLE);
        } else {
            holder.topView.setVisibility(android.view.View.GONE);
        }

        holder.nameView.setText(member.displayName);
        holder.distanceView.setText(member.distance);

        // Forced visible on each bind and filled with memberName, not with a sign text.
        holder.signDesc.setVisibility(android.view.View.VISIBLE);
        holder.signDesc.setText(member.memberName);
    }

    @Override
    public int getItemCount() {
        return items == null ? 0 : items.size();
    }

    public void setListener(ItemClickListener listener) {
        this.listener = listener;
    }

    /**
     * position is the holder's adapter position at click time, and holder is the clicked row's
     * holder.
     */
    public interface ItemClickListener {
        void onItemClick(int position, String itemKey, RecyclerView.ViewHolder holder);
    }

    /**
     * Finds the row's child views once per holder, so binding only sets their contents.
     */
    class SignViewHolder extends RecyclerView.ViewHolder {
        private ImageView avatar;
        private TextView nameView, distanceView, signDesc;
        private View topView;

        public SignViewHolder(View itemView) {
            super(itemView);
            topView = itemView.findViewById(R.id.top_view);
            avatar = itemView.findViewById(R.id.avatar_iv);
            nameView = itemView.findViewById(R.id.name_tv);
            signDesc = itemView.findViewById(R.id.sign_desc_tv);
            distanceView = itemView.findViewById(R.id.distance_tv);
        }
    }
}
