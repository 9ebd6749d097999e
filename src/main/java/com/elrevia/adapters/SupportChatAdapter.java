/*
 * Shows support chat messages, putting admin messages in the left-hand layout and all others in
 * the right-hand one, each with its text and posting time. getItemViewType picks type 0 or 1 from
 * the message, onCreateViewHolder builds the matching layout, and onBindViewHolder fills text and
 * time the same way for both types. updatList swaps in a new list and redraws everything.
 */
package com.elrevia.adapters;

import android.content.Context;
import android.support.annotation.NonNull;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.elrevia.R;
import com.elrevia.business.models.MessageData;
import com.elrevia.utility.CommonMethods;
import com.elrevia.utility.TimeAgo;

import java.util.ArrayList;

public class SupportChatAdapter extends RecyclerView.Adapter<SupportChatAdapter.ViewHolder> {
    private ArrayList<MessageData> listItems;
    private Context context;


    public SupportChatAdapter(ArrayList<MessageData> listItems) {
        this.listItems = listItems;
    }

    //0 - Incoming Message
    //1 - Outgoing Message
    @Override
    public int getItemCount() {
        return listItems.size();
    }

    @Override
    public int getItemViewType(int position) {
        // Admin messages map to type 0 and the left layout; any other message maps to type 1 and
        // the right layout.
        MessageData messageData = listItems.get(position);
        if(messageData.getIsAdmin()){
            return 0;
        }else {
            return 1;
        }
    }

    @NonNull
    @Override
    public ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        // onBindViewHolder also uses this context to build TimeAgo, so it relies on a row having
        // been created first, which RecyclerView does before binding.
        if (context==null){
            context = parent.getContext();
        }
        switch (viewType){
            case 0:
                View view = CommonMethods.createView(context, R.layout.list_item_chat_left_message, parent);
                return new ViewHolder(view);
            case 1:
                view = CommonMethods.createView(context, R.layout.list_item_chat_right_message, parent);
                return new ViewHolder(view);

        }
        return null;
    }

    @Override
    public void onBindViewHolder(ViewHolder holder, int position) {
        MessageData messageData = listItems.get(position);
        holder.tvMessage.setText(messageData.getMessage());
        TimeAgo timeAgo = new TimeAgo(context);
        // CommonMethods.getDate turns createdAt into a Long timestamp, and getTimeAgo renders that
        // timestamp as the text shown under the message.
        Long postedTime = CommonMethods.getDate(messageData.getCreatedAt());
        String strTimeAgo = timeAgo.getTimeAgo(postedTime);
        holder.tvMessageTime.setText(strTimeAgo);
    }

    public void updatList(ArrayList<MessageData> data){
        // The new list replaces the old reference instead of being merged. Later changes to the
        // caller's list show up after the next notify.
        this.listItems = data;
        notifyDataSetChanged();
    }

    public class ViewHolder extends RecyclerView.ViewHolder {
        private View mView;
        private TextView tvMessage, tvMessageTime;


        private ViewHolder(View itemView) {
            super(itemView);
            this.mView = itemView;
            tvMessage = (TextView) mView.findViewById(R.id.tvMessage);
            tvMessageTime = (TextView) mView.findViewById(R.id.tvMessageTime);
        }
    }
}
