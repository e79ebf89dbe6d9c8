/*
 * Lists star progress per level in a RecyclerView. Each holder builds, in code, one frame per
 * level inside its wrap layout, each frame holding a level label and a star count label. Binding a
 * position shows only that position's frame, sizes it and its labels, and fills the text from the
 * level at that position. The frame background is picked from that level's star count.
 */
package com.solvedex.pongmobile.achieve;

import android.content.Context;
import android.graphics.Color;
import android.support.v7.widget.RecyclerView;
import android.util.TypedValue;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.solvedex.pongmobile.R;
import com.solvedex.pongmobile.model.LevelProgress;

import java.util.ArrayList;

public class StarAdapter extends RecyclerView.Adapter
{
	private LayoutInflater inflater;
	private Context context;
	
	/**
	 * The empty starting list is replaced by the constructor's list and is read by both
	 * getItemCount and each new holder.
	 */
	private ArrayList<LevelProgress> levels = new ArrayList<>();
	
	public StarAdapter(Context context, ArrayList<LevelProgress> levels)
	{
		this.context = context;
		this.inflater = LayoutInflater.from(context);
		
		this.levels = levels;
	} // end constructor
	
	@Override
	public int getItemCount()
	{
		return levels.size();
	} // end getItemCount
	
	public int dpToPx(Context context, float dp)
	{
		return (int)TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, dp, context.getResources().getDisplayMetrics());
	} // end dpToPx
	
	@Override
	public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType)
	{
		return createStarHolder(parent, viewType);
	} // end onCreateViewHolder
	
	@Override
	public void onBindViewHolder(RecyclerView.ViewHolder holder, int position)
	{
		bindStarHolder((StarViewHolder)holder, position);
	} // end onBindViewHolder
	
	public void bindStarHolder(StarViewHolder holder, int position)
	{
		// A recycled row may hold a frame filled for another position; only this one shows.
		for(int i=0; i<holder.starFrames.length; i++)
		{
			holder.starFrames[i].setVisibility(i == position ? View.VISIBLE : View.GONE);
		} // end for
		// The cast holds because the frames were added to wrap, a LinearLayout, so they carry
		// LinearLayout params.
		LinearLayout.LayoutParams lp = (LinearLayout.LayoutParams)holder.starFrames[position].getLayoutParams();
		lp.width = dpToPx(context, 80);
		lp.height = dpToPx(context,103);
		
		// Each position has its own frame, so frame 0 never receives this gap and needs no reset.
		if(position != 0)lp.leftMargin = dpToPx(context, 4);
		
		holder.starFrames[position].setLayoutParams(lp);
		// The background follows the star count stored in the level's progress, not the position.
		holder.starFrames[position].setBackgroundResource(starBackground(levels.get(position).getStarCount()));
		
		// The labels sit inside a RelativeLayout frame, so their params are RelativeLayout params;
		// with no rules set, the level label stays at the frame's top left.
		RelativeLayout.LayoutParams lp2 = (RelativeLayout.LayoutParams)holder.levelLabels[position].getLayoutParams();
		lp2.width = dpToPx(context,80);
		lp2.height = dpToPx(context,20);
		
		holder.levelLabels[position].setLayoutParams(lp2);
		
		// The count label is 40 dp wide with a 20 dp left margin, which centres it in the 80 dp
		// frame (20 + 40 + 20 = 80), and it sits 33 dp from the top.
		RelativeLayout.LayoutParams lp3 = (RelativeLayout.LayoutParams)holder.starCountLabels[position].getLayoutParams();
		lp3.width = dpToPx(context,40);
		lp3.height = dpToPx(context,20);
		lp3.leftMargin = dpToPx(context,20);
		lp3.topMargin = dpToPx(context,33);
		
		holder.starCountLabels[position].setLayoutParams(lp3);
			
		// The size is given in pixels converted from dp, so the text scales with screen density
		// like the frame.
		holder.levelLabels[position].setTextSize(TypedValue.COMPLEX_UNIT_PX, dpToPx(context,7));
		holder.levelLabels[position].setTextColor(Color.parseColor("#f9db00"));
		holder.levelLabels[position].setGravity(Gravity.CENTER);
		// The level number comes from position + 1, so levels must be in level order.
		holder.levelLabels[position].setText(String.format("%s%s", "LEVEL ", position+1));
		holder.levelLabels[position].setIncludeFontPadding(false);
		
		holder.starCountLabels[position].setTextSize(TypedValue.COMPLEX_UNIT_PX, dpToPx(context,8));
		holder.starCountLabels[position].setTextColor(Color.parseColor("#ffffff"));
		holder.starCountLabels[position].setGravity(Gravity.CENTER);
		// 12 stars shows "12/30"; 30 is also the top of the highest range in starBackground.
		holder.starCountLabels[position].setText(String.format("%s%s", levels.get(position).getStarCount(), "/30"));
		holder.starCountLabels[position].setIncludeFontPadding(false);
	} // end bindStarHolder
	
	/**
	 * Maps a star count to a background: up to 10 gives bg0, 11 to 20 gives bg1, 21 to 30 gives
	 * bg2, so 15 gives bg1. Counts over 30 return 0, which setBackgroundResource treats as no
	 * background.
	 */
	public int starBackground(int stars)
	{
		if(stars <= 10)
		{
			return R.drawable.pong_achieve_star_bg0;
		} // end if
		else if(stars > 10 && stars <= 20)
		{
			return R.drawable.pong_achieve_star_bg1;
		} // end else if
		else if(stars > 20 && stars <= 30)
		{
			return R.drawable.pong_achieve_star_bg2;
		} // end else if
		return 0;
	} // end starBackground
	
	public StarViewHolder createStarHolder(ViewGroup parent, int viewType)
	{
		View view = inflater.inflate(R.layout.pong_achieve_recycler_item_star, parent, false);
		return new StarViewHolder(view);
	} // end createStarHolder
	
	public class StarViewHolder extends RecyclerView.ViewHolder
	{
		LinearLayout wrap;
		
		/**
		 * Parallel arrays: index i holds the frame and both labels for level i.
		 */
		RelativeLayout[] starFrames;
		TextView[] levelLabels;
		TextView[] starCountLabels;
		
		public StarViewHolder(View view)
		{
			super(view);
			
			this.wrap = view.findViewById(R.id.pong_achieve_recycler_star_item_ll_wrap);
			// The arrays are sized from levels when the holder is created. Positions bound later
			// must stay below that size.
			this.starFrames = new RelativeLayout[levels.size()];
			this.levelLabels = new TextView[levels.size()];
			this.starCountLabels = new TextView[levels.size()];
			
			
			for(int i=0; i<levelLabels.length; i++)
			{
				// The frames and labels are built from the context instead of being inflated, so
				// all their sizes and styles come from bindStarHolder.
				starFrames[i] = new RelativeLayout(context);
				levelLabels[i] = new TextView(context);
				starCountLabels[i] = new TextView(context);
				
				starFrames[i].addView(levelLabels[i]);
				starFrames[i].addView(starCountLabels[i]);
				
				wrap.addView(starFrames[i]);
			} // end for
		} // end StarViewHolder
	} // end StarViewHolder
}
