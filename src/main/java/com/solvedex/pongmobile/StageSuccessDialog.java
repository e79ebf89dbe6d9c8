/*
 * Shows a dialog after a stage is cleared, with the stage title, level name, money before, bonus
 * and total, a Lottie character animation, and stars that pop in one after another. onCreate binds
 * the views and gives all three buttons the one click listener from the constructor. It computes
 * the bonus, hides every star, then starts the first star after one second. Each star's end
 * callback plays a sound, advances starIndex and starts the next star while starIndex stays below
 * multiplier. The first star always appears, so multiplier 3 shows three stars and multiplier 1
 * shows one.
 */
package com.solvedex.pongmobile;

import android.animation.Animator;
import android.animation.AnimatorSet;
import android.animation.ObjectAnimator;
import android.app.Dialog;
import android.content.Context;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.media.MediaPlayer;
import android.os.Bundle;
import android.support.v4.content.ContextCompat;
import android.view.View;
import android.view.WindowManager;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.TextView;

import com.airbnb.lottie.LottieAnimationView;
import com.solvedex.pongmobile.ui.DebouncedClickListener;
import com.solvedex.pongmobile.utils.ButtonBackgroundBuilder;
import com.solvedex.pongmobile.utils.FontProvider;
import com.solvedex.pongmobile.utils.SoundPlayer;

public class StageSuccessDialog extends Dialog
{
	/**
	 * Kept so sounds, drawables and fonts load from the same context the dialog was built with.
	 */
	private Context context;
	
	private String levelName;
	private int world;
	private int stage;
	/**
	 * Scales the bonus and also sets how many stars the chain animates.
	 */
	private int multiplier;
	private int money;
	/**
	 * Filled in onCreate from money and bonus, not in the constructor.
	 */
	private int totalMoney;
	private int bonus;
	
	private Button retryButton;
	private Button finishButton;
	private Button nextButton;
	
	private TextView titleText;
	private TextView nameText;
	private TextView moneyBeforeText;
	private TextView moneyPlusText;
	private TextView moneyAfterText;
	
	private DebouncedClickListener clickListener;
	
	private LottieAnimationView characterAnimation;
	private ObjectAnimator alphaAnimator;
	private ObjectAnimator scaleXAnimator;
	private ObjectAnimator scaleYAnimator;
	private AnimatorSet animatorSet;
	
	/**
	 * Index of the star now animating; only the star listener moves it forward.
	 */
	private int starIndex = 0;
	private int starIds[] = {R.id.iv_star_0, R.id.iv_star_1, R.id.iv_star_2};
	private ImageView starViews[] = new ImageView[3];
	
	/**
	 * Only stores the values; no view exists until onCreate runs.
	 */
	public StageSuccessDialog(Context context, String title, int world, int stage, int multiplier, int money, DebouncedClickListener clickListener)
	{
		super(context);
		
		this.context = context;
		this.levelName = title;
		this.world = world;
		this.stage = stage;
		this.multiplier = multiplier;
		this.money = money;
		this.clickListener = clickListener;
	}
	
	/**
	 * Any sound still playing is stopped first, so star sounds cut each other off rather than
	 * overlap; completion and error both stop the player again.
	 */
	private void playSound(int soundRes)
	{
		if(SoundPlayer.getInstance() != null)
			if(SoundPlayer.getInstance().isPlaying())SoundPlayer.getInstance().stop();
		
		SoundPlayer.getInstance().play(context, soundRes, new MediaPlayer.OnCompletionListener()
		{
			@Override
			public void onCompletion(MediaPlayer mediaPlayer)
			{
				SoundPlayer.getInstance().stop();
			} // end onCompletion
		} // end OnCompletionListener
		, new MediaPlayer.OnErrorListener()
		{
			@Override
			public boolean onError(MediaPlayer mediaPlayer, int what, int extra)
			{
				SoundPlayer.getInstance().stop();
				return false;
			} // end onError
		} // end OnErrorListener
		); // end SoundPlayer
	}
	
	/**
	 * With show false, the view is hidden at once. With show true, it fades in while shrinking from
	 * three times its size to normal. The alpha, scale and set fields are overwritten on every
	 * call.
	 */
	private void animateStar(boolean show, View view, long delay, int duration, Animator.AnimatorListener listener)
	{
		animatorSet = new AnimatorSet();
		animatorSet.setStartDelay(delay);
		animatorSet.setDuration(duration);
		
		if(!show)
		{
			alphaAnimator = ObjectAnimator.ofFloat(view, "alpha", 1f, 0f);
			alphaAnimator.setDuration(0);
			
			animatorSet.playTogether(alphaAnimator);
		} // end if
		else
		{
			alphaAnimator = ObjectAnimator.ofFloat(view, "alpha", 0f, 1f);
			alphaAnimator.setDuration(0);
			
			scaleXAnimator = ObjectAnimator.ofFloat(view, "scaleX", 3f, 1f);
			scaleYAnimator = ObjectAnimator.ofFloat(view, "scaleY", 3f, 1f);
			
			animatorSet.playTogether(scaleXAnimator, scaleYAnimator, alphaAnimator);
		} // end else
		
		if(listener != null)animatorSet.addListener(listener);
		
		animatorSet.start();
	}
	
	/**
	 * Chains the star animations: each finished star starts the next one from its end callback, so
	 * the stars appear strictly in order, 300 ms each.
	 */
	private Animator.AnimatorListener starAnimationListener = new Animator.AnimatorListener()
	{
		@Override
		public void onAnimationStart(Animator animator){}
		
		@Override
		public void onAnimationEnd(Animator animator)
		{
			playSound(R.raw.gun);
			
			starIndex++;
			// With multiplier 2, the end of star 0 sets starIndex to 1 and starts star 1; the end
			// of star 1 sets it to 2 and the chain stops.
			if(starIndex < multiplier)
				animateStar(true, starViews[starIndex], 0, 300, starAnimationListener);
		} // end onAnimationEnd
		
		@Override
		public void onAnimationCancel(Animator animator){}
		
		@Override
		public void onAnimationRepeat(Animator animator){}
	}; // end AnimatorListener
	
	@Override
	protected void onCreate(Bundle savedInstanceState)
	{
		super.onCreate(savedInstanceState);
		// The transparent window background lets the layout's own shapes show, and the screen
		// behind is dimmed to 80 percent.
		getWindow().setBackgroundDrawable(new ColorDrawable(Color.TRANSPARENT));
		WindowManager.LayoutParams lp = new WindowManager.LayoutParams();
		lp.flags = WindowManager.LayoutParams.FLAG_DIM_BEHIND;
		lp.dimAmount = 0.8f;
		getWindow().setAttributes(lp);
		setContentView(R.layout.pong_stage_success_dialog);
		
		// Back presses and outside taps don't close the dialog; closing is left to the click
		// listener.
		setCancelable(false);
		
		retryButton = findViewById(R.id.btn_retry);
		finishButton = findViewById(R.id.btn_finish);
		nextButton = findViewById(R.id.btn_next);
		
		retryButton.setOnClickListener(clickListener);
		finishButton.setOnClickListener(clickListener);
		nextButton.setOnClickListener(clickListener);
		
		// 버튼 백그라운드 설정
		retryButton.setBackground(new ButtonBackgroundBuilder()
			.build(ContextCompat.getDrawable(context, R.drawable.pong_stage_success_retry), ContextCompat.getDrawable(context, R.drawable.pong_stage_success_retry_ov))
		);
		
		finishButton.setBackground(new ButtonBackgroundBuilder()
			.build(ContextCompat.getDrawable(context, R.drawable.pong_stage_success_finish), ContextCompat.getDrawable(context, R.drawable.pong_stage_success_finish_ov))
		);
		
		nextButton.setBackground(new ButtonBackgroundBuilder()
			.build(ContextCompat.getDrawable(context, R.drawable.pong_stage_success_next), ContextCompat.getDrawable(context, R.drawable.pong_stage_success_next_ov))
		);
		
		// Stage 10 gets no next button, leaving only retry and finish.
		if(stage == 10)nextButton.setVisibility(View.GONE);
		
		titleText = findViewById(R.id.tv_title);
		nameText = findViewById(R.id.tv_name);
		moneyBeforeText = findViewById(R.id.tv_money_before);
		moneyPlusText = findViewById(R.id.tv_money_plus);
		moneyAfterText = findViewById(R.id.tv_money_after);
		
		titleText.setTypeface(new FontProvider(context).getTitleFont());
		nameText.setTypeface(new FontProvider(context).getNameFont());
		moneyBeforeText.setTypeface(new FontProvider(context).getNumberFont());
		moneyPlusText.setTypeface(new FontProvider(context).getNumberFont());
		moneyAfterText.setTypeface(new FontProvider(context).getNumberFont());
		
		// World 2, stage 5 gives "LEVEL 2 - 5".
		titleText.setText(String.format("%s%s%s%s", "LEVEL ", world, " - ", stage));
		nameText.setText(levelName);
		
		// World 2, stage 5 and multiplier 3 give (2 + 10 + 5) * 3 = 51; with money 100 the total
		// shown is 151.
		bonus = (world + 10 + stage) * multiplier;
		totalMoney = money + bonus;
		
		moneyBeforeText.setText(""+money);
		moneyPlusText.setText(""+bonus);
		moneyAfterText.setText(""+totalMoney);
		
		// 에니메이션 설정
		characterAnimation = findViewById(R.id.lav_character);
		characterAnimation.setAnimation("ani/pong_stage_success.json");
		characterAnimation.setImageAssetsFolder("images/");
		characterAnimation.playAnimation();
		
		// 스타 에니메이션
		for(int i=0; i<starIds.length; i++)
		{
			starViews[i] = findViewById(starIds[i]);
		} // end for
		
		// Every star is made invisible at once with zero delay and duration, so stars the chain
		// never reaches stay hidden.
		animateStar(false, starViews[0], 0, 0, null);
		animateStar(false, starViews[1], 0, 0, null);
		animateStar(false, starViews[2], 0, 0, null);
		
		// starIndex is still 0 here, so the chain begins with the first star after a one-second
		// delay.
		animateStar(true, starViews[starIndex], 1000, 300, starAnimationListener);
	}
}
