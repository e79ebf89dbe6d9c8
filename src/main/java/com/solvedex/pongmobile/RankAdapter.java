/*
 * Feeds a RecyclerView with ranking rows from a list of Achievement entries, skipping the first
 * three entries. Each row is inflated from a list-item layout, styled with the given bold and
 * regular typefaces, and filled from the entry at position plus three. The row whose description
 * equals the player's nickname is highlighted with a filled background and white text.
 */
package com.solvedex.pongmobile;

import android.content.Context;
import android.graphics.Color;
import android.graphics.Typeface;
import android.support.v7.widget.RecyclerView;
import android.util.TypedValue;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.solvedex.pongmobile.model.Achievement;

import java.text.DecimalFormat;
import java.util.ArrayList;

public class RankAdapter extends RecyclerView.Adapter {
    private Context context;
    private ArrayList<Achievement> items;
    private LayoutInflater inflater;
    private String myNickname;
    private Typeface boldTypeface;
    private Typeface regularTypeface;

    class RankViewHolder extends RecyclerView.ViewHolder {
        private TextView rankText;
        private TextView nameText;
        private TextView scoreText;
        private LinearLayout rowLayout;

        public RankViewHolder(View itemView) {
            super(itemView);
            rankText = itemView.findViewById(R.id.tv_rank);
            nameText = itemView.findViewById(R.id.tv_name);
            scoreText = itemView.findViewById(R.id.tv_score);
            rowLayout = itemView.findViewById(R.id.lineary_layout);
        }
    }
    // 상위 3개 항목은 목록에서 제외된다
    @Override
    public int getItemCount() {
        // Assumes at least three entries: ten entries give seven rows, with positions 0 to 6
        // mapping to entries 3 to 9.
        return items.size()-3;
    }

    public int dpToPx(Context context, float dpValue) {
        return (int) TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP,
                dpValue, context.getResources().getDisplayMetrics());
    }

    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        return createRankViewHolder(parent, viewType);
    }

    @Override
    public void onBindViewHolder(RecyclerView.ViewHolder holder, int position) {
        bindViewHolder((RankViewHolder)holder, position);
    }

    public RankAdapter(Context context,Typeface boldTypeface,Typeface regularTypeface, ArrayList<Achievement> items, String nickname) {
        this.context = context;
        this.inflater = LayoutInflater.from(this.context);
        this.items = items;
        this.myNickname = nickname;
        this.boldTypeface = boldTypeface;
        this.regularTypeface = regularTypeface;
    }

    public void bindViewHolder(RankViewHolder holder, final int position) {
        // Shifts past the three skipped entries, matching getItemCount.
        int index = position+3;

        PongApplication.styleTextHex(holder.rankText, dpToPx(context, 16), "#994811", boldTypeface, false);
        PongApplication.styleTextHex(holder.nameText, dpToPx(context, 16), "#262626", boldTypeface, false);
        PongApplication.styleTextHex(holder.scoreText, dpToPx(context, 18), "#5b2824", regularTypeface, false);

        // The rank column shows getReward and the score column shows getThreshold. The int is
        // joined with an empty string because setText with a bare int would be read as a resource
        // ID.
        holder.rankText.setText(items.get(index).getReward()+"");
        holder.nameText.setText(items.get(index).getName());
        holder.scoreText.setText(formatScore(items.get(index).getThreshold()));

        // The else branch sets a fully transparent background, so a recycled holder that was
        // highlighted does not keep its fill.
        if(items.get(index).getDescription().equals(myNickname)) {
            holder.rowLayout.setBackgroundColor(Color.parseColor("#b96c4d"));
            holder.nameText.setTextColor(Color.parseColor("#ffffff"));
            holder.scoreText.setTextColor(Color.parseColor("#ffffff"));
        }else{
            holder.rowLayout.setBackgroundColor(Color.parseColor("#00ffffff"));
        }
    }

    public RankViewHolder createRankViewHolder(ViewGroup parent, int viewType) {
        View view = inflater.inflate(R.layout.pong_rank_list_item, parent, false);
        return new RankViewHolder(view);
    }

    public String formatScore(int score) {
        // Groups thousands with the locale's separator, e.g. 1234567 becomes 1,234,567 in an
        // English locale; a new formatter is built on each call.
        DecimalFormat formatter = new DecimalFormat("###,###");
        return formatter.format(score);
    }
}
