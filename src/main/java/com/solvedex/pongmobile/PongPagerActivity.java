/*
 * Shows a stage-selection page for one world at a time and lets the player move between worlds
 * with left and right arrows. At creation it blocks on StageLoader to read every world definition
 * from the "page/" content folder, opens the database, and copies each world's ten stage records
 * into userInfos. Each page change runs PageLoadTask: onPreExecute reads that page's chapters and
 * lock and treasure flags, the background step decodes the two background images and collects star
 * counts, and onPostExecute rebuilds the stage buttons and plays the lock or treasure animation.
 * Stage, achievement and ranking taps fill rankData, start the next activity and finish this one.
 * A quiz shown once per day can award gold.
 */
package com.solvedex.pongmobile;

import android.animation.Animator;
import android.animation.AnimatorSet;
import android.animation.ObjectAnimator;
import android.app.Dialog;
import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Color;
import android.graphics.drawable.BitmapDrawable;
import android.graphics.drawable.ColorDrawable;
import android.graphics.drawable.Drawable;
import android.media.MediaPlayer;
import android.os.AsyncTask;
import android.os.Bundle;
import android.support.v4.content.ContextCompat;
import android.view.View;
import android.view.Window;
import android.view.animation.BounceInterpolator;
import android.widget.Button;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RadioButton;
import android.widget.RadioGroup;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.airbnb.lottie.LottieAnimationView;
import com.solvedex.pongmobile.data.StageDataLoader;
import com.solvedex.pongmobile.data.StageLoader;
import com.solvedex.pongmobile.database.GameDatabaseHelper;
import com.solvedex.pongmobile.model.Chapter;
import com.solvedex.pongmobile.model.PlayerState;
import com.solvedex.pongmobile.model.StageClearRecord;
import com.solvedex.pongmobile.model.StageNode;
import com.solvedex.pongmobile.model.World;
import com.solvedex.pongmobile.ui.BackPressHandler;
import com.solvedex.pongmobile.ui.DebouncedClickListener;
import com.solvedex.pongmobile.ui.StageButtonView;
import com.solvedex.pongmobile.utils.ButtonBackgroundBuilder;
import com.solvedex.pongmobile.utils.DateUtil;
import com.solvedex.pongmobile.utils.FileUtil;
import com.solvedex.pongmobile.utils.FontProvider;
import com.solvedex.pongmobile.utils.NetworkChecker;
import com.solvedex.pongmobile.utils.Preferences;
import com.solvedex.pongmobile.utils.ServiceUtil;
import com.solvedex.pongmobile.utils.SoundPlayer;

import java.util.ArrayList;
import java.util.Collections;
import java.util.concurrent.ExecutionException;

/**
 * 스테이지 선택 페이지 액트비티
 */
@SuppressWarnings({"unchecked", "unused"})
public class PongPagerActivity extends BaseActivity {
	// <<<< Pager >>>>
	private RelativeLayout		backgroundLayout;
	// Takes the foreground image (bg1.png) of the current page as its background.
	private RelativeLayout		widgetWrap;
	// Rebuilt on every page load: all children are removed, then the stage buttons and both
	// treasure views are added again.
	private RelativeLayout		stageButtonWrap;
	// The two clouds cover the page while it is locked or loading and slide apart during the
	// unlock animation.
	private ImageView			upperCloud;
	private ImageView			lowerCloud;
	// Reassigned by each arrow tap and by applyPageData, so it only ever refers to the latest
	// cloud animator.
	private ObjectAnimator		upperCloudAnimator;
	private ObjectAnimator		lowerCloudAnimator;
	// Holds only the animator most recently started by animateAlpha; earlier ones keep running on
	// their own.
	private ObjectAnimator		alphaAnimator;
	// Reused for both arrows, so after onCreate it refers only to the right arrow's animator. The
	// left one keeps running without a reference.
	private ObjectAnimator		arrowAnimator;
	private AnimatorSet			animatorSet;
	// Lock-opening animation, played once when a world becomes unlocked.
	private LottieAnimationView	lottieAnimationView;
	private ImageView			lockIcon;
	private ImageView			coverImage;
	private TextView			levelText;
	private TextView			moneyText;
	private ImageView			coinIcon;
	private ImageButton			achieveButton;
	private ImageButton			rankingButton;
	private Button				leftButton;
	private Button				rightButton;
	private Button				settingsButton;
	// Recreated by every applyPageData, because removeAllViews drops the previous instance.
	private LottieAnimationView	treasureAnimationView;
	private ImageView			treasureIcon;
	// Shared by the treasure animation and the static treasure icon so that both sit at the same
	// spot.
	private RelativeLayout.LayoutParams treasureParams;
	// ---- Popup ----
	private SettingsDialog		settingsDialog;
	private NickDialog			nickDialog;
	// ---- Event ----
	private BackPressHandler		backPressHandler;
	// ---- Stage ----
	String						answer;
	// One World per page folder, indexed by currentPage.
	private ArrayList<World>	pages;
	// Chapters read from the current page's data.json. PageLoadTask.onPreExecute reloads them, and
	// the attendance quiz draws its question from them.
	private ArrayList<Chapter>	categories;
	// The user's level, stage and money as stored in the database. It is re-read before and after
	// each page load.
	private PlayerState progress;
	private StageButtonView[]	stageButtons;
	// Level nodes of the current World. Their x and y are divided by 3 before being converted from
	// dp, the same scale used for the background images.
	private ArrayList<StageNode>		stageNodes;
	// ---- Dialog ----
	private Dialog				attendanceDialog;
	// Shown in PageLoadTask.onPreExecute and dismissed as the last step of applyPageData.
	private LoadingDialog		loadingDialog;
	// ---- Helper ----
	private String				basePath;
	// ---- DB ----
	private StageClearRecord	currentInfo;
	// Entry p holds the clear record of database world p + 1, because the database is queried with
	// 1-based world numbers.
	private ArrayList<StageClearRecord>	userInfos = new ArrayList<>();
	// Star counts for the ten stages of the page being loaded, filled by loadPageData from
	// currentInfo.
	private int[]				stageStars = new int[10];			// 스테이지 클리어 정보
	// ---- 공용 데이터 ----
	private int					clearStage;								// 클리어 레벨
	private int					clearSubStage;							// 클리어 스테이지
	// Restored from the "last_page" preference at creation. It changes only by one step per arrow
	// tap.
	private int					currentPage = 0;							// 0,1,2,3...
	// Kept one greater than currentPage by onCreate and by both arrow listeners.
	private int					stage = 1;								// 1,2,3,4...
	private boolean				pageReady = true;						// 한번만 실행
	// Carries the selected world and node indexes plus the world and chapter lists to the next
	// activity under the "PONG" extra.
	private RankResponse rankData;
	private Context context;
	private Preferences prefs;
	// Created only when at least one world loaded.
	private GameDatabaseHelper db = null;
	// -------------------------------------------------------------------------------------------



	private void animateAlpha(boolean inOrOut, View view, long delay, int duration, Animator.AnimatorListener listener) {
		if (!inOrOut) {
			alphaAnimator = ObjectAnimator.ofFloat(view, "alpha", 1.f, 0.f);
		} else {
			alphaAnimator = ObjectAnimator.ofFloat(view, "alpha", 0.f, 1.f);
		}
		alphaAnimator.setStartDelay(delay);
		alphaAnimator.setDuration(duration);
		if (listener != null) {
			alphaAnimator.addListener(listener);
		}
		alphaAnimator.start();
	}
	// 세팅 버튼 클릭 리스너
	private View.OnClickListener settingsClickListener = new DebouncedClickListener() {
		@Override
		public void onDebouncedClick(View v) {
			settingsDialog = new SettingsDialog(context, new View.OnClickListener() {
				@Override
				public void onClick(View v) {
					if (settingsDialog.isShowing()) {
						settingsDialog.dismiss();
					}
					int id = v.getId();
					if ((id == R.id.pong_set_btn_privacy_policy) || (id == R.id.pong_set_btn_license)) {
						String url = "";
						if (id == R.id.pong_set_btn_privacy_policy) {
							url = "privacy_policy";
						} else if (id == R.id.pong_set_btn_license) {
							url = "license";
						}
						Intent intent = new Intent(context, PongTextActivity.class);
						intent.putExtra("type", url);
						startActivity(intent);
					} else if (id == R.id.pong_set_btn_nick) {
						nickDialog = new NickDialog(context, new View.OnClickListener() {
							@Override
							public void onClick(View v) {
								if (v.getId() == R.id.pong_nick_btn_cancel) {
									if (nickDialog.isShowing()) {
										nickDialog.dismiss();
									}
								} else {
									// Nickname 수정
									String nickName = nickDialog.nickField.getText().toString();
									if (!nickName.equals("")) {
										if (isValidNick(nickName)) {
											prefs.putString("USER", "user_name", nickName);
											if (nickDialog.isShowing()) {
												nickDialog.dismiss();
											}
										} else {
											PongApplication.showToast(context, "한글, 영문, 숫자만 입력가능합니다.");
										}
									} else {
										PongApplication.showToast(context, "닉네임을 입력해주세요.");
									}
								}
							}
						}, getUserName(context));
						if (!nickDialog.isShowing()) {
							nickDialog.show();
						}
					}
				}
			});
			if (!settingsDialog.isShowing()) {
				settingsDialog.show();
			}
		}
	};
	// Accepts only ASCII letters, digits, Hangul jamo ㄱ-ㅣ and Hangul syllables 가-힣, with no spaces
	// or symbols. For example "가나ab1" passes and "a b" fails. The * would also match an empty
	// string, but the caller rejects empty input before calling this.
	private boolean isValidNick(String nickName) {
		String regex = "^[a-zA-Z0-9ㄱ-ㅣ가-힣]*$";
		return nickName.matches(regex);
	}



	// 골드 아이콘 리스너
	private View.OnClickListener goldClickListener = new DebouncedClickListener() {
		@Override
		public void onDebouncedClick(View v) {
			if (v == coinIcon) {
				playSound(R.raw.coin);
			}
		}
	};



	// 업적, 랭킹 버튼 클릭 리스너
	private View.OnClickListener menuClickListener = new DebouncedClickListener() {
		@Override
		public void onDebouncedClick(View v) {
			int id = v.getId();
			if (id == R.id.pong_pager_btn_achieve) {
				launchActivity(PongAchieveActivity.class);
			} else if (id == R.id.pong_pager_btn_ranking) {
				NetworkChecker networkChecker = new NetworkChecker(context);
				if (networkChecker.isConnected()) {
					rankData.setWorlds(pages);
					launchActivity(PongRankActivity.class);
				} else {
					showToast(context, "랭킹게임은 Wifi 연결이 필요합니다.");
				}
			}
		}
	};



	// 스테이지 버튼 클릭 리스너
	private View.OnClickListener stageClickListener = new DebouncedClickListener() {
		@Override
		public void onDebouncedClick(View v) {
			StageButtonView button = (StageButtonView) v;
			String[] tags = ((String) button.getTag()).split("_");
			int userStage = Integer.parseInt(tags[0]);//학습한 스테이지
			int userSub = Integer.parseInt(tags[1]);//누적 스테이지

			// 클리어 스테이지
			clearStage = progress.getLevel();
			clearSubStage = progress.getStage();
			// 데이터 전달
			rankData.setWorldIndex(currentPage);
			rankData.setNodeIndex(userStage);
			rankData.setWorlds(pages);
			rankData.setChapters(categories);
			// 이벤트
			if (stage < clearStage) {
				launchActivity(PongStageActivity.class);
			} else if ((stage <= clearStage) && (userStage <= clearSubStage)) {
				launchActivity(PongStageActivity.class);
			} else {
				showToast(context, "이전 단계를 클리어 하세요!");
			}
		}
	};
	// Sends appName as "category" and rankData as "PONG". finish() then removes this page from the
	// back stack.
	private void launchActivity(Class<?> cls) {
		Intent intent = new Intent(getApplicationContext(), cls);
		intent.putExtra("category", appName);
		intent.putExtra("PONG", rankData);
		startActivity(intent);
		finish();
	}



	@Override
	public void onBackPressed() {
		backPressHandler.onBackPressed();
	}



	// The order of steps matters: currentPage must be read before the arrow visibility is set, the
	// worlds must load before the database is built, and userInfos must be filled before the first
	// PageLoadTask reads it.
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_pong_pager);
		System.out.println("==========================PongPagerActivity==========================");

		// 초기화
		{
			context = this;
			prefs = new Preferences(context);
			backPressHandler = new BackPressHandler(this);
			rankData = new RankResponse();
			currentInfo = new StageClearRecord();
			loadingDialog = new LoadingDialog(context);
			// 현재 페이지 확인
			currentPage = new Preferences(context).getInt(appName, "last_page", 0);
			stage = currentPage + 1;
			// 컨트롤
			backgroundLayout = findViewById(R.id.pong_pager_rl_bg);
			widgetWrap = findViewById(R.id.pong_pager_rl_widget_wrap);
			stageButtonWrap = findViewById(R.id.pong_pager_rl_stage_btn_wrap);
			upperCloud = findViewById(R.id.pong_pager_iv_cloud_upper);
			lowerCloud = findViewById(R.id.pong_pager_iv_cloud_lower);
			lottieAnimationView = findViewById(R.id.pong_pager_lottie_lock);
			lottieAnimationView.setImageAssetsFolder("images/");
			lockIcon = findViewById(R.id.pong_pager_iv_lock);
			lockIcon.setVisibility(View.GONE);
			coverImage = findViewById(R.id.pong_pager_iv_cover);
			levelText = findViewById(R.id.pong_pager_tv_level);
			moneyText = findViewById(R.id.pong_pager_tv_money);
			coinIcon = findViewById(R.id.pong_pager_iv_gold);
			coinIcon.setOnClickListener(goldClickListener);
			achieveButton = findViewById(R.id.pong_pager_btn_achieve);// 업적
			achieveButton.setBackground(
					new ButtonBackgroundBuilder().build(
							ContextCompat.getDrawable(context, R.drawable.pong_category_btn_achieve),
							ContextCompat.getDrawable(context, R.drawable.pong_category_btn_achieve_ov)
					));
			achieveButton.setOnClickListener(menuClickListener);
			rankingButton = findViewById(R.id.pong_pager_btn_ranking);// 랭킹
			rankingButton.setBackground(
					new ButtonBackgroundBuilder().build(
							ContextCompat.getDrawable(context, R.drawable.pong_category_btn_ranking),
							ContextCompat.getDrawable(context, R.drawable.pong_category_btn_ranking_ov)
					));
			rankingButton.setOnClickListener(menuClickListener);
			achieveButton.setVisibility(View.VISIBLE);
			leftButton = findViewById(R.id.pong_pager_btn_left);
			leftButton.setBackground(
					new ButtonBackgroundBuilder().build(
							ContextCompat.getDrawable(context, R.drawable.pong_category_btn_left),
							ContextCompat.getDrawable(context, R.drawable.pong_category_btn_left_ov)
					));
			rightButton = findViewById(R.id.pong_pager_btn_right);
			rightButton.setBackground(
					new ButtonBackgroundBuilder().build(
							ContextCompat.getDrawable(context, R.drawable.pong_category_btn_right),
							ContextCompat.getDrawable(context, R.drawable.pong_category_btn_right_ov)
					));
			// There is no earlier page, so the left arrow is hidden on page 0.
			if (currentPage == 0) {
				leftButton.setVisibility(View.GONE);
			} else {
				leftButton.setVisibility(View.VISIBLE);
			}
			// 애니메이션
			arrowAnimator = ObjectAnimator.ofFloat(leftButton, "translationY", -5F, 5F);
			arrowAnimator.setDuration(1000);
			arrowAnimator.setRepeatCount(ObjectAnimator.INFINITE);
			arrowAnimator.setRepeatMode(ObjectAnimator.REVERSE);
			arrowAnimator.start();
			arrowAnimator = ObjectAnimator.ofFloat(rightButton, "translationY", -5F, 5F);
			arrowAnimator.setDuration(1000);
			arrowAnimator.setRepeatCount(ObjectAnimator.INFINITE);
			arrowAnimator.setRepeatMode(ObjectAnimator.REVERSE);
			arrowAnimator.start();
			// StageLoader을 이용해 전체 스테이지 로딩(json to model(pages))
			try {
				// The listed names are made absolute in place before they are handed to
				// StageLoader.
				basePath = getContentPath(context, appName) + "page/";
				String[] pgPaths = FileUtil.listFileNames(basePath);
				if (pgPaths != null) {
					for (int i = 0; i < pgPaths.length; i++) {
						pgPaths[i] = basePath + pgPaths[i];
					}
				}
				// get() blocks the UI thread until StageLoader finishes, which makes the world
				// load synchronous in practice.
				pages = (ArrayList<World>) new StageLoader().execute(pgPaths).get();
				if ((pages != null) && (pages.size() != 0)) {
					// The database is given the world list and the "ver" preference, which
					// defaults to 1.
					db = new GameDatabaseHelper(context, appName, pages, new Preferences(context).getInt(appName, "ver", 1));
					progress = db.getUserState(getUserId(context));
				}
				// Chapters of the starting page. showAttendanceDialog relies on these being set
				// before it runs.
				String dataPath = basePath + currentPage + "/data.json";// 0,1,2,3...
				categories = (ArrayList<Chapter>) new StageDataLoader().execute(new String[]{dataPath}).get();
			} catch (ExecutionException | InterruptedException e) {
				e.printStackTrace();
			}

			// 스테이지 정보가 담긴 userInfos 리스트
			for (int i = 1; i < pages.size() + 1; i++) {
				StageClearRecord info = new StageClearRecord();
				info.setStage1(db.getStageClearRecord(getUserId(context), i).getStage1());
				info.setStage2(db.getStageClearRecord(getUserId(context), i).getStage2());
				info.setStage3(db.getStageClearRecord(getUserId(context), i).getStage3());
				info.setStage4(db.getStageClearRecord(getUserId(context), i).getStage4());
				info.setStage5(db.getStageClearRecord(getUserId(context), i).getStage5());
				info.setStage6(db.getStageClearRecord(getUserId(context), i).getStage6());
				info.setStage7(db.getStageClearRecord(getUserId(context), i).getStage7());
				info.setStage8(db.getStageClearRecord(getUserId(context), i).getStage8());
				info.setStage9(db.getStageClearRecord(getUserId(context), i).getStage9());
				info.setStage10(db.getStageClearRecord(getUserId(context), i).getStage10());
				userInfos.add(info);
			}
			// 각 스테이지 클리어 정보 담기
			currentInfo = userInfos.get(currentPage);
			// The right arrow hides on the last page, as the left one does on the first.
			if (currentPage == pages.size() - 1) {
				rightButton.setVisibility(View.GONE);
			}
			for (int i = 0; i < userInfos.size(); i++) {
				System.out.println("-----레벨 수 : " + userInfos.size());
			}
		}
		// 왼쪽 버튼 클릭 리스너
		leftButton.setOnClickListener(new DebouncedClickListener() {
			@Override
			public void onDebouncedClick(View v) {
				// Taps are ignored while a page load is pending. applyPageData sets pageReady back
				// to true.
				if (pageReady) {
					upperCloudAnimator = ObjectAnimator.ofFloat(upperCloud, "translationY", 0);
					lowerCloudAnimator = ObjectAnimator.ofFloat(lowerCloud, "translationY", 0);
					animateAlpha(true, upperCloud, 0, 0, null);
					animateAlpha(true, lowerCloud, 0, 0, null);
					pageReady = false;
					if (currentPage != 0) {
						rightButton.setVisibility(View.VISIBLE);
						currentPage--;//0,1,2,3...
						stage--;//1,2,3,4...
						if (currentPage == 0) {
							leftButton.setVisibility(View.GONE);
						} else {
							leftButton.setVisibility(View.VISIBLE);
						}
						// 이전 페이지 데이터로 업데이트
						new PageLoadTask(currentPage, stage).execute(new Integer[0]);
					}
				}
			}
		});
		// 오른 버튼 클릭 리스너
		rightButton.setOnClickListener(new DebouncedClickListener() {
			@Override
			public void onDebouncedClick(View v) {
				if (pageReady) {
					upperCloudAnimator = ObjectAnimator.ofFloat(upperCloud, "translationY", 0);
					lowerCloudAnimator = ObjectAnimator.ofFloat(lowerCloud, "translationY", 0);
					animateAlpha(true, upperCloud, 0, 0, null);
					animateAlpha(true, lowerCloud, 0, 0, null);
					pageReady = false;
					if (currentPage < pages.size() - 1) {
						leftButton.setVisibility(View.VISIBLE);
						currentPage++;//0,1,2,3...
						stage++;//1,2,3,4...
						if (currentPage == pages.size() - 1) {
							rightButton.setVisibility(View.GONE);
						} else {
							rightButton.setVisibility(View.VISIBLE);
						}
						// 다음 페이지 데이터로 업데이트
						new PageLoadTask(currentPage, stage).execute(new Integer[0]);
					}
				}
			}
		});
		// 세팅 버튼 클릭 리스너
		settingsButton = findViewById(R.id.pong_pager_btn_set);
		settingsButton.setOnClickListener(settingsClickListener);
		settingsButton.setBackground(
				new ButtonBackgroundBuilder().build(
						ContextCompat.getDrawable(context, R.drawable.pong_pager_btn_set),
						ContextCompat.getDrawable(context, R.drawable.pong_pager_btn_set_ov)
		));
		// 첫 실행인 경우 : 출석보상
		{
			// The quiz is shown only if the preference "<userId>_<today>" under appName is not yet
			// true. That flag is set only when the quiz's close button is tapped.
			String today = new DateUtil().getToday();
			System.out.println("-----today : " + today);
			if (!new Preferences(context).getBoolean(appName, getUserId(context) + "_" + today, false)) {
				showAttendanceDialog();
			} else {
				System.out.println("-----오늘 또 드러옴");
			}
		}
		// 현재 시간
		long now = System.currentTimeMillis();
		System.out.println("-----now : " + now);
		// 스테이지 & 미션 정보 로딩
		new PageLoadTask(currentPage, stage).execute(new Integer[0]);
	}
	// Reads categories, so it must run after onCreate has loaded them. The dialog is not
	// cancelable, so only the close button dismisses it.
	private void showAttendanceDialog() {
		// Attendance Dialog
		{
			attendanceDialog = new Dialog(context);
			RelativeLayout attendanceLayout = (RelativeLayout) View.inflate(context, R.layout.pong_attendance_popup, null);
			attendanceDialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
			attendanceDialog.getWindow().setBackgroundDrawable(new ColorDrawable(Color.TRANSPARENT));
			attendanceDialog.setCancelable(false);
			attendanceDialog.setContentView(attendanceLayout);
			attendanceDialog.show();
			Window window = attendanceDialog.getWindow();
			// Fixed popup size of 303 by 218 dp, applied after show() so that the window exists.
			int width = dpToPx(context, 303F);
			int height = dpToPx(context, 218F);
			assert window != null;
			window.setLayout(width, height);

			// 퀴즈
			int ch = PongApplication.randomInRange(0, 8);
			int st = PongApplication.randomInRange(0, 8);
			String question = categories.get(ch).getStages().get(st).getDescription();
			String correctAnswer = categories.get(ch).getStages().get(st).getName();
			String[] choices = {categories.get(ch).getStages().get(st).getName(), categories.get(ch).getStages().get(st + 1).getName()};
			ArrayList<String> list = new ArrayList<>();
			Collections.addAll(list, choices);
			Collections.shuffle(list);
			LinearLayout questionFrame = attendanceLayout
					.findViewById(R.id.pong_pager_attendance_popup_ll_question);
			TextView tv = attendanceLayout
					.findViewById(R.id.pong_pager_attendance_popup_tv_question);
			tv.setText(question);
			tv.setTypeface(new FontProvider(context).getBodyTypeface());
			RadioGroup rGroup = attendanceLayout.findViewById(R.id.pong_pager_attendance_popup_rGroup);
			// btns has one slot per choice, and radioIds must hold at least that many ids.
			RadioButton[] btns = new RadioButton[choices.length];
			int[] radioIds = {
					R.id.pong_pager_attendance_popup_rBtn0,
					R.id.pong_pager_attendance_popup_rBtn1
			};
			// Fills the radio buttons in shuffled order. The order of radioIds decides which
			// button shows which choice.
			for (int i = 0; i < btns.length; i++) {
				btns[i] = attendanceLayout.findViewById(radioIds[i]);
				btns[i].setText(list.get(i));
				btns[i].setTypeface(new FontProvider(context).getBodyTypeface());
			}
			// Records the text of the checked button. It is compared against correctAnswer on
			// submit.
			rGroup.setOnCheckedChangeListener(new RadioGroup.OnCheckedChangeListener() {
				public void onCheckedChanged(RadioGroup group, int checkedId) {
					RadioButton radioButton = attendanceLayout.findViewById(checkedId);
					answer = radioButton.getText().toString();
				}
			});
			Button submitButton = attendanceLayout
					.findViewById(R.id.pong_pager_attendance_popup_btn_submit);
			submitButton.setBackground(
					new ButtonBackgroundBuilder().build(
							ContextCompat.getDrawable(context, R.drawable.pong_pager_attendance_popup_btn_submit),
							ContextCompat.getDrawable(context, R.drawable.pong_pager_attendance_popup_btn_submit_ov)
			));
			// Swaps the question frame for the result frame. A correct answer plays the coin sound
			// and adds a random 10 to 99 gold through db.addMoney. A wrong answer, including
			// submitting with nothing chosen (answer null, so equals fails), shows the failure
			// animation and awards nothing.
			submitButton.setOnClickListener(new View.OnClickListener() {
				@Override
				public void onClick(View v) {
					System.out.println("-----choose : " + answer);
					questionFrame.setVisibility(View.INVISIBLE);
					RelativeLayout resultFrame = attendanceLayout
							.findViewById(R.id.pong_pager_attendance_popup_rl_result);
					resultFrame.setVisibility(View.VISIBLE);
					TextView tvResult = attendanceLayout
							.findViewById(R.id.pong_pager_attendance_popup_tv_result);
					tvResult.setTypeface(new FontProvider(context).getBodyTypeface());
					LottieAnimationView lottieAnimationView = attendanceLayout
							.findViewById(R.id.pong_pager_attendance_popup_iv_result);
					String today = new DateUtil().getToday();
					int money = PongApplication.randomInRange(10, 99);
					if (correctAnswer.equals(answer)) {
						System.out.println("-----correct");
						playSound(R.raw.coin);
						tvResult.setText(money + "골드" +
								"\n획득에 성공했습니다.");
						lottieAnimationView.setAnimation("ani/quiz_correct.json");
						lottieAnimationView.setImageAssetsFolder("images/");
						lottieAnimationView.playAnimation();
						db.addMoney(getUserId(context), money);
					} else {
						System.out.println("-----wrong");
						lottieAnimationView.setAnimation("ani/quiz_wrong.json");
						lottieAnimationView.setImageAssetsFolder("images/");
						lottieAnimationView.playAnimation();
						tvResult.setText("출석보상" +
								"\n획득에 실패했습니다.");
					}
					Button closeButton = attendanceLayout
							.findViewById(R.id.pong_pager_attendance_popup_btn_close);
					closeButton.setBackground(
							new ButtonBackgroundBuilder().build(
									ContextCompat.getDrawable(context, R.drawable.pong_pager_attendance_popup_btn_close),
									ContextCompat.getDrawable(context, R.drawable.pong_pager_attendance_popup_btn_close_ov)
					));
					// Marks today as done only here, so leaving before tapping close brings the
					// quiz back on the next visit. The following page load refreshes the displayed
					// money.
					closeButton.setOnClickListener(new View.OnClickListener() {
						@Override
						public void onClick(View v) {
							prefs.putBoolean(appName, getUserId(context) + "_" + today, true);
							attendanceDialog.dismiss();
							new PageLoadTask(currentPage, stage).execute(new Integer[0]);
						}
					});
				}
			});
		}
	}

	@Override
	protected void onPause() {
		super.onPause();
		// Stops the background sound service while the page is not in the foreground. onResume
		// restarts it.
		Intent intent = new Intent(context, ServiceUtil.class);
		stopService(intent);
	}
	@Override
	protected void onResume() {
		super.onResume();
		Intent intent = new Intent(context, ServiceUtil.class);
		// The service is told which raw sound to play through the "rawID" extra.
		intent.putExtra("rawID", R.raw.sand_castle);
		startService(intent);
	}



	// Stops any sound that is playing, then plays rawId and stops the player on completion or on
	// error. Returning false from onError lets MediaPlayer also call the completion listener.
	private void playSound(int rawId) {
		// 기존에 재생 중이던 사운드가 있으면 중지
		if (SoundPlayer.getInstance() != null) {
			if (SoundPlayer.getInstance().isPlaying()) {
				SoundPlayer.getInstance().stop();
			}
		}
		SoundPlayer.getInstance().play(context, rawId, new MediaPlayer.OnCompletionListener() {
					@Override
					public void onCompletion(MediaPlayer mp) {
						SoundPlayer.getInstance().stop();
					}
				}, new MediaPlayer.OnErrorListener() {
					@Override
					public boolean onError(MediaPlayer mp, int what, int extra) {
						SoundPlayer.getInstance().stop();
						return false;
					}
				}
		);
	}



	// AsyncTask 클래스
	private class PageLoadTask extends AsyncTask {
		int page;
		int stage;
		public PageLoadTask(int page, int stage) {
			this.page = page;
			this.stage = stage;
		}
		Drawable bgDrawable = null;
		int bgWidth = 0;
		int bgHeight = 0;
		Drawable fgDrawable = null;
		int fgWidth = 0;
		int fgHeight = 0;
		/**
		 * Filled in onPreExecute. applyPageData checks them in priority order: unlocked, then
		 * open, then locked for the lock, and passed, then complete, then closed for the treasure.
		 */
		boolean levelUnlocked = false;
		boolean levelOpen = false;
		boolean levelPassed = false;
		boolean levelComplete = false;
		/**
		 * Decodes "<basePath><page>/bg0.png" and "/bg1.png" and scales each to one third before dp
		 * conversion. Example: a 1080 px wide image becomes 360 dp. It also sets the activity's
		 * currentInfo, stageNodes and stageStars, which applyPageData reads. The result is true
		 * only when both images decoded with nonzero sizes.
		 */
		protected Boolean loadPageData(Integer... params) {
			boolean result = false;

			// 배경, 전경 로딩
			{
				Bitmap bgBitmap = BitmapFactory.decodeFile(String.format("%s%s%s", basePath, page, "/bg0.png"));
				if (bgBitmap != null) {
					bgDrawable = new BitmapDrawable(context.getResources(), bgBitmap);
					bgWidth = dpToPx(context, bgBitmap.getWidth() / 3);
					bgHeight = dpToPx(context, bgBitmap.getHeight() / 3);
				}
				Bitmap fgBitmap = BitmapFactory.decodeFile(String.format("%s%s%s", basePath, page, "/bg1.png"));
				if (fgBitmap != null) {
					fgDrawable = new BitmapDrawable(context.getResources(), fgBitmap);
					fgWidth = dpToPx(context, fgBitmap.getWidth() / 3);
					fgHeight = dpToPx(context, fgBitmap.getHeight() / 3);
				}
			}
			// 스테이지 & 미션 로딩
			{
				currentInfo = userInfos.get(page);
				stageNodes = pages.get(page).getLevels();

				stageStars[0] = currentInfo.getStage1();
				stageStars[1] = currentInfo.getStage2();
				stageStars[2] = currentInfo.getStage3();
				stageStars[3] = currentInfo.getStage4();
				stageStars[4] = currentInfo.getStage5();
				stageStars[5] = currentInfo.getStage6();
				stageStars[6] = currentInfo.getStage7();
				stageStars[7] = currentInfo.getStage8();
				stageStars[8] = currentInfo.getStage9();
				stageStars[9] = currentInfo.getStage10();

				// The star total is only printed.
				int sum = 0;
				for (int i = 0; i < PongPagerActivity.this.stageStars.length; i++) {
					sum += stageStars[i];
				}
				System.out.println("-----별 갯수 : " + sum);
			}
			// 이미지 로딩 확인
			if ((bgWidth != 0) && (bgHeight != 0) && (fgWidth != 0) && (fgHeight != 0)) {
				result = true;
			}
			return result;
		}
		/**
		 * Runs on the UI thread after loadPageData. A background image that failed to decode
		 * leaves a null drawable, which clears that layout's background.
		 */
		protected void applyPageData(Boolean result) {
			super.onPostExecute(result);
			// 배경 적용
			backgroundLayout.setBackground(bgDrawable);
			widgetWrap.setBackground(fgDrawable);

			// 레벨에 따라 상태 정보를 가져옵니다(db 기준, json 아님)
			progress = db.getUserState(getUserId(context));
			// TextView 정보 적용
			PongApplication.styleTextHexWithText(levelText, dpToPx(context, 27F), "#5b2a1e",
					new FontProvider(context).getTitleTypeface(), false, String.format("%s%s", "Level ", page + 1));
			PongApplication.styleTextHexWithText(moneyText, dpToPx(context, 13F), "#ffffff",
					new FontProvider(context).getTitleTypeface(), false, String.valueOf(progress.getMoney()));
			// 스테이지 버튼 갯수
			stageButtons = new StageButtonView[stageNodes.size()];
			// 부모뷰의 자식 요소들이 모두 제거되어 남은 자식 뷰가 없음
			stageButtonWrap.removeAllViews();
			// 스테이지와 위젯 래핑
			{
				// Buttons start transparent and are added before their layout params are read.
				for (int i = 0; i < stageButtons.length; i++) {
                    stageButtons[i] = new StageButtonView(context);
					animateAlpha(false, stageButtons[i], 0, 0, null);
                    stageButtonWrap.addView(stageButtons[i]);
				}
			}
			// 스테이지 버튼 적용
			{
				for (int i = 0; i < stageButtons.length; i++) {
					stageButtons[i].setBg(
							new ButtonBackgroundBuilder().build(
									ContextCompat.getDrawable(context, R.drawable.pong_category_btn_stage),
									ContextCompat.getDrawable(context, R.drawable.pong_category_btn_stage_ov)
					));
					// The cast holds because addView in the loop above gave each button the
					// parent's RelativeLayout.LayoutParams. The params must be set again for the
					// changes to take effect.
					RelativeLayout.LayoutParams params =
							(RelativeLayout.LayoutParams) stageButtons[i].getLayoutParams();
					params.width = dpToPx(context, 50F);
					params.height = dpToPx(context, 51F);
					params.leftMargin = dpToPx(context, stageNodes.get(i).getX() / 3);
					params.topMargin = dpToPx(context, stageNodes.get(i).getY() / 3);
					stageButtons[i].setLayoutParams(params);//※ 바꾼 정보를 설정하려면 다시 설정
					stageButtons[i].setText(String.valueOf(stageNodes.get(i).getNumber()));
					stageButtons[i].setTextColor(Color.parseColor("#56241e"));
					stageButtons[i].setTextSize(25);
					// The "id_number" tag is parsed back by stageClickListener.
					stageButtons[i].setTag(String.valueOf(stageNodes.get(i).getId() + "_" + stageNodes.get(i).getNumber()));
					stageButtons[i].setTypeFont(new FontProvider(context).getTitleTypeface());
					// stageStars has exactly 10 slots, so a page may define at most 10 stage nodes.
					// An 11th button would index past the end of the array.
					stageButtons[i].setStarCount(stageStars[i]);
					stageButtons[i].setBlinked(false);
					// Buttons fade in one after another: button i starts after 200 * i ms and
					// takes 500 ms, so button 3 starts at 600 ms.
					animateAlpha(true, stageButtons[i], (200 * i), 500, null);
					stageButtons[i].setOnClickListener(stageClickListener);
				}
			}
			// 현재 아동(progress)의 레벨과 현재 페이지의 레벨을 비교하여 버튼 적용(app의 db)
			{
				// On the world the user is currently in, the button at index progress.getStage()
				// blinks as the next one to play. For example, stage value 2 marks the third
				// button.
				if (progress.getLevel() == stage) {
					stageButtons[progress.getStage()].setBg(
							new ButtonBackgroundBuilder().build(
									ContextCompat.getDrawable(context, R.drawable.pong_category_btn_stage),
									ContextCompat.getDrawable(context, R.drawable.pong_category_btn_stage_ov)
					));
					stageButtons[progress.getStage()].setBlinked(true);
				}
			}
			// 보물 애니
			{
				// A fresh treasure animation is placed at the current World's treasure
				// coordinates, which use the same one-third scaling as the stage nodes.
				treasureAnimationView = new LottieAnimationView(context);
				treasureAnimationView.setAnimation("ani/pong_treasure.json");
				treasureAnimationView.setImageAssetsFolder("images/");
				stageButtonWrap.addView(treasureAnimationView);

				// 보물 위치
				treasureParams = (RelativeLayout.LayoutParams) treasureAnimationView.getLayoutParams();
				treasureParams.width = dpToPx(context, 45F);
				treasureParams.height = dpToPx(context, 49F);
				treasureParams.leftMargin = dpToPx(context, pages.get(currentPage).getTreasureX() / 3);
				treasureParams.topMargin = dpToPx(context, pages.get(currentPage).getTreasureY() / 3);
				treasureAnimationView.setLayoutParams(treasureParams);
				// 보물
				treasureIcon = new ImageView(context);
				treasureIcon.setImageResource(R.drawable.pong_category_iv_treasure);
				stageButtonWrap.addView(treasureIcon);
				// The static icon reuses treasureParams so it covers the same spot and starts
				// hidden.
				treasureIcon.setLayoutParams(treasureParams);
				treasureIcon.setVisibility(View.GONE);
			}

			// 레벨 잠금 상태
			{
				// Allows page switching again. The arrow listeners set pageReady to false and
				// ignore taps until this point, so a second tap during loading starts no second
				// task.
				pageReady = true;
				// The unlock sequence disables both arrows. The clouds slide away by their own
				// height over 3.5 s while fading out after 500 ms over 3 s, and the lock animation
				// plays. When it ends, markFirstPlayed is recorded for the task's own stage, the
				// lock fades out over 1 s after a 500 ms delay, and the arrows are enabled again.
				if (levelUnlocked) {// 언락
					System.out.println("-----자물쇠 애니메이션 시작");
					leftButton.setEnabled(false);
					rightButton.setEnabled(false);
					{
						upperCloud.setVisibility(View.VISIBLE);
						lowerCloud.setVisibility(View.VISIBLE);
						lottieAnimationView.setVisibility(View.VISIBLE);
						lockIcon.setVisibility(View.GONE);
					}
					animateAlpha(true, upperCloud, 0, 0, null);
					animateAlpha(true, lowerCloud, 0, 0, null);
					animateAlpha(true, lottieAnimationView, 0, 0, null);
					{
						upperCloudAnimator = ObjectAnimator.ofFloat(upperCloud, "translationY",
								-upperCloud.getHeight());
						lowerCloudAnimator = ObjectAnimator.ofFloat(lowerCloud, "translationY",
								lowerCloud.getHeight());
						animatorSet = new AnimatorSet();
						animatorSet.playTogether(upperCloudAnimator, lowerCloudAnimator);
						animatorSet.setDuration(3500);
						animatorSet.start();
					}
					animateAlpha(false, upperCloud, 500, 3000, null);
					animateAlpha(false, lowerCloud, 500, 3000, null);
					{
						lottieAnimationView.playAnimation();
						lottieAnimationView.addAnimatorListener(new Animator.AnimatorListener() {
								@Override
								public void onAnimationStart(Animator animation) {
								}

								@Override
								public void onAnimationEnd(Animator animation) {
									System.out.println("-----자물쇠 애니메이션 종료");
									db.markFirstPlayed(getUserId(context), stage);

									PongApplication.fadeView(false, lottieAnimationView, 500, 1000, new Animator.AnimatorListener() {
										@Override
										public void onAnimationStart(Animator animator) {
										}

										@Override
										public void onAnimationEnd(Animator animator) {
											lottieAnimationView.setVisibility(View.GONE);
											leftButton.setEnabled(true);
											rightButton.setEnabled(true);
										}

										@Override
										public void onAnimationRepeat(Animator animator) {
										}

										@Override
										public void onAnimationCancel(Animator animator) {
										}
									});
								}

								@Override
								public void onAnimationRepeat(Animator animation) {
								}

								@Override
								public void onAnimationCancel(Animator animation) {//애니메이션 중단되었을때
								}
							}
						);
					}
				} else if (levelOpen) {// 열린 상태
					// An open world hides the clouds and both lock views at once.
					animateAlpha(false, upperCloud, 0, 0, null);
					animateAlpha(false, lowerCloud, 0, 0, null);
					animateAlpha(false, lottieAnimationView, 0, 0, null);
					animateAlpha(false, lockIcon, 0, 0, null);
				} else { // 잠긴 상태
					{
						// A locked world puts the clouds back at their resting position instantly,
						// then shows the clouds and the lock icon fully opaque and hides the lock
						// animation.
						upperCloudAnimator = ObjectAnimator.ofFloat(upperCloud, "translationY", 0F);
						lowerCloudAnimator = ObjectAnimator.ofFloat(lowerCloud, "translationY", 0F);
						animatorSet = new AnimatorSet();
						animatorSet.playTogether(upperCloudAnimator, lowerCloudAnimator);
						animatorSet.setDuration(0);
						animatorSet.start();
						lockIcon.setVisibility(View.VISIBLE);
						animateAlpha(false, lottieAnimationView, 0, 0, null);

					}
					animateAlpha(true, upperCloud, 0, 0, null);
					animateAlpha(true, lowerCloud, 0, 0, null);
					animateAlpha(true, lockIcon, 0, 0, null);
				}
			}
			// 보물상자
			if (levelPassed) {// 오픈애니 준비
				// The arrows stay disabled for the whole treasure sequence. The chest grows to 2x
				// with a bounce over 1 s, then shakes ±5 px in 30 ms legs (10 repeats, so 11
				// legs), then plays its animation at 0.8 speed.
				System.out.println("-----보물상자 애니메이션 시작");
				// 애니메이션 동안 다른 곳 조작 금지
				leftButton.setEnabled(false);
				rightButton.setEnabled(false);
				treasureAnimationView.setVisibility(View.VISIBLE);
				treasureIcon.setVisibility(View.GONE);

				ObjectAnimator scaleX = ObjectAnimator.ofFloat(treasureAnimationView, "scaleX", 2);
				ObjectAnimator scaleY = ObjectAnimator.ofFloat(treasureAnimationView, "scaleY", 2);
				AnimatorSet animatorSet = new AnimatorSet();
				animatorSet.playTogether(scaleX, scaleY);
				animatorSet.setDuration(1000);
				animatorSet.setInterpolator(new BounceInterpolator());
				animatorSet.start();
				animatorSet.addListener(new Animator.AnimatorListener() {
					@Override
					public void onAnimationStart(Animator animation) {
					}

					@Override
					public void onAnimationEnd(Animator animation) {
						ObjectAnimator translationX = ObjectAnimator.ofFloat(treasureAnimationView,
								"translationX", -5, 5);
						translationX.setDuration(30);
						translationX.setRepeatCount(10);
						translationX.setRepeatMode(ObjectAnimator.REVERSE);
						translationX.start();
						translationX.addListener(new Animator.AnimatorListener() {
							@Override
							public void onAnimationStart(Animator animation) {
							}

							@Override
							public void onAnimationEnd(Animator animation) {
								treasureAnimationView.animate()
										.translationX(0f)
										.setDuration(0)
										.withLayer();
								treasureAnimationView.setSpeed(0.8f);
								treasureAnimationView.playAnimation();
								treasureAnimationView.addAnimatorListener(new Animator.AnimatorListener() {
									@Override
									public void onAnimationStart(Animator animation) {
									}

									@Override
									public void onAnimationEnd(Animator animation) {
										// After the chest animation, the chest shrinks back to
										// normal size, markLevelComplete is recorded for this
										// task's stage, and the arrows are enabled again.
										System.out.println("-----보물상자 애니메이션 완료");
										treasureAnimationView.animate()
												.scaleX(1f)
												.scaleY(1f)
												.setDuration(1000)
												.withLayer();
										db.markLevelComplete(getUserId(context), stage);

										leftButton.setEnabled(true);
										rightButton.setEnabled(true);
									}

									@Override
									public void onAnimationRepeat(Animator animation) {
									}

									@Override
									public void onAnimationCancel(Animator animation) {
									}
								});
							}

							@Override
							public void onAnimationRepeat(Animator animation) {
							}

							@Override
							public void onAnimationCancel(Animator animation) {
							}
						});
					}

					@Override
					public void onAnimationRepeat(Animator animation) {
					}

					@Override
					public void onAnimationCancel(Animator animation) {
					}
				});
			} else if (levelComplete) {// 열려있는 상태
				// A completed world shows the static open-chest icon. Any other world falls
				// through to the closed-chest icon.
				treasureAnimationView.setVisibility(View.GONE);
				treasureIcon.setVisibility(View.VISIBLE);
				treasureIcon.setImageResource(R.drawable.pong_category_iv_treasure);
                System.out.println("-----열려잇다");
			} else {// 닫힌 상태(디폴트)
				treasureAnimationView.setVisibility(View.GONE);
				treasureIcon.setVisibility(View.VISIBLE);
				treasureIcon.setImageResource(R.drawable.pong_category_iv_treasure_close);
				System.out.println("-----다쳐잇다");
			}

			// Progress Dialog Cancel
			loadingDialog.dismiss();
		}
		@Override
		protected Object doInBackground(Object[] objects) {
			// execute is always called with an Integer[], so this cast matches the array that
			// AsyncTask passes through.
			return loadPageData((Integer[]) objects);
		}
		@Override
		protected void onPostExecute(Object o) {
			applyPageData((Boolean) o);
		}
		@Override
		protected void onPreExecute() {
			super.onPreExecute();
			loadingDialog.show();
			try {
				String dataPath = basePath + this.page + "/data.json";//0,1,2,3...
				categories = (ArrayList<Chapter>) new StageDataLoader().execute(new String[]{dataPath}).get();
			} catch (InterruptedException | ExecutionException e) {
				e.printStackTrace();
			}
			progress = db.getUserState(getUserId(context));
			levelUnlocked = db.isLevelUnlocked(getUserId(context), this.stage);
			levelOpen = db.isLevelOpen(getUserId(context), this.stage);
			levelPassed = db.isLevelPassed(getUserId(context), this.stage);
			levelComplete = db.isLevelComplete(getUserId(context), this.stage);
		}
	}
}
