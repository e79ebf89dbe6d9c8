/*
 * Fills a horizontal list of combo tiles, one per entry in combos. Each tile shows the threshold
 * at the same position as its label and the stored combo value as its counter. The tile background
 * is picked from the value. Every tile except the first gets a small left gap.
 */
package com.solvedex.pongmobile.achieve;

import android.content.Context;
import android.support.v7.widget.RecyclerView;
import android.util.TypedValue;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.solvedex.pongmobile.PongApplication;
import com.solvedex.pongmobile.R;
import com.solvedex.pongmobile.utils.FontProvider;

import java.util.ArrayList;

public class ComboAdapter extends RecyclerView.Adapter
{
	private LayoutInflater inflater;
	private Context context;
	
	private ArrayList<Integer> combos;
	
	/**
	 * Label text only, read by position; it is never compared with the combo values.
	 */
	private int[] comboThresholds = new int[] {10, 20, 30, 40, 50};
	
	/*
	콤보 옵션
	만렙 콤보를 50으로 지정할 경우 미만치가 4개로 설정됨
	*/

	
	
	public ComboAdapter(Context context, ArrayList<Integer> combos)
	{
		this.context = context;
		this.inflater = LayoutInflater.from(context);
		
		this.combos = combos;
	} // end constructor
	
	/**
	 * Picks the tile background by value: below 30 gives bg0, 30 to 49 gives bg1, 50 and up gives
	 * bg2, so 35 gives bg1.
	 */
	private int comboBackground(int level)
	{
		if(level < 30)
		{
			return R.drawable.pong_achieve_combo_bg0;
		} // end if
		else if(level >= 30 && level < 50)
		{
			return R.drawable.pong_achieve_combo_bg1;
		} // end else if
		else if(level >= 50)
		{
			return R.drawable.pong_achieve_combo_bg2;
		} // end else if
		
		return 0;
	} // end comboBackground
	
	@Override
	public int getItemCount()
	{
		return combos.size();
	} // end getItemCount
	
	/**
	 * The cast truncates: 17 dp at density 1.5 is 25.5 and becomes 25 px.
	 */
	public int dpToPx(Context context, float dp)
	{
		return (int)TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, dp, context.getResources().getDisplayMetrics());
	} // end dpToPx
	
	@Override
	public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType)
	{
		return createComboHolder(parent, viewType);
	} // end onCreateViewHolder
	
	@Override
	public void onBindViewHolder(RecyclerView.ViewHolder holder, int position)
	{
		bindComboHolder((ComboViewHolder)holder, position);
	} // end onBindViewHolder
	
	public void bindComboHolder(ComboViewHolder holder, int position)
	{
		// Position 2 shows "30" as its label, whatever combo value sits beside it.
		PongApplication.styleTextHexWithText(holder.label, dpToPx(context, 17), "#f40fd3", new FontProvider(context).getComboFont(), false, String.valueOf(comboThresholds[position]));
		PongApplication.styleTextHexWithText(holder.counter, dpToPx(context, 22), "#282828", new FontProvider(context).getComboFont(), false, String.valueOf(combos.get(position)));
		
		holder.container.setBackgroundResource(comboBackground(combos.get(position)));
		
		// Both branches set the margin because a recycled holder may still carry the 4 dp gap from
		// a later position.
		if(position != 0)
		{
			RecyclerView.LayoutParams lp = (RecyclerView.LayoutParams)holder.container.getLayoutParams();
			lp.leftMargin = dpToPx(context,4);
			holder.container.setLayoutParams(lp);
		} // end if
		else
		{
			((RecyclerView.LayoutParams)holder.container.getLayoutParams()).leftMargin = 0;
		} // end else
	} // end bindComboHolder
	
	public ComboViewHolder createComboHolder(ViewGroup parent, int viewType)
	{
		View view = inflater.inflate(R.layout.pong_achieve_recycler_item_combo, parent, false);
		return new ComboViewHolder(view);
	} // end createComboHolder
	
	public class ComboViewHolder extends RecyclerView.ViewHolder
	{
		RelativeLayout container;
		TextView label;
		TextView counter;
		
		public ComboViewHolder(View view)
		{
			super(view);
			
			this.container = view.findViewById(R.id.pong_achieve_recycler_item_combo_rl);
			this.label = view.findViewById(R.id.pong_achieve_recycler_item_combo_tv_);
			this.counter = view.findViewById(R.id.pong_achieve_recycler_item_combo_tv_counter);
		} // end constructor
	} // end ComboViewHolder
	
}
