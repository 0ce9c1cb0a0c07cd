/*
 * Runs a timed quiz over a paper fetched from the server. loadData requests the paper, and
 * initWidget then reads it from tData, builds one answer-card entry and one four-slot state list
 * per subject, and hands both to the ViewPager adapter. One Handler drives two self-rescheduling
 * one-second ticks: one for total time, and one for the current subject, which page changes reload
 * from that subject's saved costTime and onPause/onResume stop and restart. Back presses, a swipe
 * past the last page and next() all lead through onBack or showDialog to commitAnswer, which
 * grades each subject, posts the card as JSON and opens the result screen on success.
 */
package com.lorratix.app.activity;

import android.app.AlertDialog;
import android.app.ProgressDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.support.v4.view.ViewPager;
import android.text.TextUtils;
import android.view.Gravity;
import android.view.MotionEvent;
import android.view.View;
import android.view.Window;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.google.gson.Gson;
import com.google.gson.GsonBuilder;
import com.lorratix.app.R;
import com.lorratix.app.bean.AnswerCard;
import com.lorratix.app.bean.QuickTest;
import com.lorratix.app.bean.SubjectInfo;
import com.lorratix.app.dialog.AnswerCardDialog;
import com.lorratix.app.dialog.SubjectPauseDialog;
import com.lorratix.app.utils.NetUtils;
import com.lorratix.app.utils.TestUtils;
import com.lorratix.app.utils.Utils;
import com.lorratix.app.views.CustomToast;
import com.lorratix.app.views.DrawPath;
import com.lorratix.app.views.adapters.TestFragmentAdapter;
import com.lorratix.app.window.DrawPopwindow;
import com.lorratix.app.window.SharePopwindow;
import com.lorratix.baselib.base.BaseThreadActivity;
import com.lorratix.baselib.domain.BaseResponseData;
import com.lorratix.baselib.http.HttpHelper;
import com.lorratix.baselib.protocal.DataMode;
import com.lorratix.baselib.protocal.Executable;
import com.lorratix.baselib.protocal.HttpMethod;
import com.lorratix.baselib.protocal.RequestCallBack;
import com.lorratix.baselib.protocal.ThreadType;

import java.io.UnsupportedEncodingException;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.TreeMap;

public class QuickTestActivity extends BaseThreadActivity<QuickTest> implements View.OnClickListener, BaseTestActivity {

	private LinearLayout ll_test_pause;
	private TextView tv_quickTest_time;
	private TextView tv_quickTest_costTime;
	private TextView iv_quickTest_number;
	private RelativeLayout rl_quickTest_bottom;
	public ViewPager vp_quickTest;
	private Intent intent;
	public SubjectPauseDialog subjectPauseDialog;
	/**
	 * Becomes the same list object as answerCard.answerInfo in initWidget, so changes made through
	 * either reference are seen by both, and by the adapter and answer-card dialog that receive
	 * it.
	 */
	public ArrayList<AnswerCard.AnswerCardData> answerInfo = new ArrayList<AnswerCard.AnswerCardData>();
	private AnswerCard answerCard;
	private DrawPopwindow drawPopwindow;
	/**
	 * Keyed by pager index, holding the paths saved from the drawing popup; a page never drawn on
	 * has no entry, so get returns null for it.
	 */
	private HashMap<Integer, ArrayList<DrawPath>> drwaPaths = new HashMap<Integer, ArrayList<DrawPath>>();
	public ArrayList<Integer> answers = new ArrayList<>();
	private AnswerCardDialog answerCardDialog;
	private int num = 0;
	private String subjectResult;
	/**
	 * One entry per subject in paper order, "0" when graded correct and "1" otherwise, passed to
	 * the result screen.
	 */
	private ArrayList<String> states = new ArrayList<>();
	private int recLen = 0;
	private int currentPositon;
	/**
	 * Raw x of the first and latest ACTION_MOVE on the last page; 0 means not yet recorded.
	 */
	private int startX;
	private int currentX;
	/**
	 * Seconds spent on the current subject; written into that subject's costTime as a string
	 * whenever the subject is left or the paper is submitted.
	 */
	private int subjectCost = 0;
	private int sunPosi = 0;
	private Executable execute;
	private ArrayList<ArrayList<Integer>> longStates = new ArrayList<>();
	private RelativeLayout rl_analysis_collect;
	private ImageView iv_analysis_collect;
	private String subjectId;
	/**
	 * These two constants are message codes, not durations; every tick is posted with a fixed 1000
	 * ms delay. They are compile-time constants, which lets them serve as switch case labels.
	 */
	private final int totalTime = 1000;
	private final int singleTime = 2000;
	private Handler timeHandler;
	private AlertDialog dialog;
	/**
	 * Set only at the end of initWidget, so onResume starts no ticks before the paper has loaded.
	 */
	private boolean handlerState = false;
	RelativeLayout rl_quickTest_back;
	RelativeLayout rl_quickTest_write;
	RelativeLayout rl_quickTest_share;

	public QuickTestActivity() {
		// The Handler binds to the looper of the thread that constructs the activity, so both
		// ticks run on the UI thread and may touch views.
		timeHandler = new Handler(new Handler.Callback() {
			@Override
			public boolean handleMessage(Message message) {
				switch (message.what) {
				case totalTime:
					recLen++;
					tv_quickTest_time.setText(Utils.change(recLen));
					// Each tick posts the next one, and the chain runs until pauseHandler removes
					// the pending message.
					timeHandler.sendEmptyMessageDelayed(totalTime, 1000);
					break;
				case singleTime:
					subjectCost++;
					tv_quickTest_costTime.setText(String.valueOf((subjectCost) + "秒"));
					// At 60 seconds or more the per-subject counter turns red, in the bar and in
					// the answer-card dialog if its view exists; at 59 it is still gray.
					if (subjectCost >= 60) {
						tv_quickTest_costTime.setTextColor(getResources().getColor(R.color.red_FF501B));
						if (answerCardDialog != null && answerCardDialog.tv_answerDialog_time != null) {
							answerCardDialog.tv_answerDialog_time.setTextColor(getResources().getColor(R.color.red_FF501B));
						}
					} else {
						tv_quickTest_costTime.setTextColor(getResources().getColor(R.color.gray_999999));
						if (answerCardDialog != null && answerCardDialog.tv_answerDialog_time != null) {
							answerCardDialog.tv_answerDialog_time.setTextColor(getResources().getColor(R.color.gray_999999));
						}
					}
					if (answerCardDialog != null && answerCardDialog.tv_answerDialog_time != null) {
						answerCardDialog.tv_answerDialog_time.setText(String.valueOf((subjectCost) + "秒"));
					}
					timeHandler.sendEmptyMessageDelayed(singleTime, 1000);
					break;
				}
				// Returning false lets the Handler fall through to its own handleMessage, which a
				// plain Handler leaves empty.
				return false;
			}
		});
	}

	@Override
	public void onCreate(Bundle savedInstanceState) {
		// answerCard and intent are set before super.onCreate, so any override the base class
		// calls during it, such as loadData reading intent, finds them non-null.
		answerCard = new AnswerCard();
		intent = this.getIntent();
		subjectPauseDialog = new SubjectPauseDialog(this);
		super.onCreate(savedInstanceState);
	}

	@Override
	protected void onLoginStatusFailed() {
		NetUtils.loginError(this);
	}

	@Override
	public View initSucView() {
		View view = View.inflate(this, R.layout.activity_quick_test, null);
		rl_quickTest_bottom = (RelativeLayout) view.findViewById(R.id.rl_quickTest_bottom);
		rl_quickTest_bottom.setOnClickListener(this);
		tv_quickTest_costTime = (TextView) view.findViewById(R.id.tv_quickTest_costTime);
		iv_quickTest_number = (TextView) view.findViewById(R.id.iv_quickTest_number);
		ll_test_pause = (LinearLayout) view.findViewById(R.id.ll_test_pause);
		ll_test_pause.setOnClickListener(this);
		vp_quickTest = (ViewPager) view.findViewById(R.id.vp_quickTest);
		return view;
	}

	@Override
	public void initListener() {
		// These views are found in getTitleView, so that must have run before this method or these
		// calls throw.
		rl_quickTest_write.setOnClickListener(this);
		rl_quickTest_share.setOnClickListener(this);
		rl_analysis_collect.setOnClickListener(this);
		vp_quickTest.addOnPageChangeListener(new ViewPager.OnPageChangeListener() {
			@Override
			public void onPageScrolled(int i, float v, int i2) {

			}

			@Override
			public void onPageSelected(int position) {
				// The time of the page being left is saved here, since a jump that is not animated
				// (answer card) never reports SETTLING.
				answerCard.answerInfo.get(currentPositon).costTime = String.valueOf(subjectCost);
				currentPositon = position;
				// Restores the target page's saved seconds, so the counter resumes where that
				// subject left off; a subject not yet visited starts at "0".
				subjectCost = Integer.valueOf(answerCard.answerInfo.get(position).costTime);
				if (subjectCost >= 60) {
					tv_quickTest_costTime.setTextColor(getResources().getColor(R.color.red_FF501B));
				} else {
					tv_quickTest_costTime.setTextColor(getResources().getColor(R.color.gray_999999));
				}
				tv_quickTest_costTime.setText(answerCard.answerInfo.get(position).costTime + "秒");
				// Dropping the pending tick and posting a new one gives the newly shown subject a
				// full second before its first increment.
				timeHandler.removeMessages(singleTime);
				timeHandler.sendEmptyMessageDelayed(singleTime, 1000);
				subjectId = tData.result.subjectList.get(currentPositon).subjectId;
				iv_quickTest_number.setText(String.valueOf((currentPositon + 1) + "/" + String.valueOf(tData.result.subjectList.size())));
				NetUtils.getCollectState(QuickTestActivity.this, subjectId, iv_analysis_collect);
			}

			@Override
			public void onPageScrollStateChanged(int i) {

			}
		});
		// Lets a left swipe past the last subject open the submit dialog; returning false keeps
		// the ViewPager's own touch handling.
		vp_quickTest.setOnTouchListener(new View.OnTouchListener() {
			@Override
			public boolean onTouch(View view, MotionEvent event) {
				if (vp_quickTest.getCurrentItem() == tData.result.subjectList.size() - 1) {
					switch (event.getAction()) {
					case MotionEvent.ACTION_MOVE: {
						// Because 0 marks "unset", a move reported at raw x 0 is taken as the
						// start again.
						if (startX == 0) {
							startX = (int) event.getRawX();
						} else {
							currentX = (int) event.getRawX();
						}
						break;
					}
					case MotionEvent.ACTION_UP: {
						// A tap with at most one move leaves currentX at 0 and never triggers.
						// Example: start 600 and current 520 give -80, below -50, so the dialog
						// opens.
						if (currentX != 0 && currentX - startX < -50) {
							showDialog();
						}
						startX = 0;
						currentX = 0;
						break;
					}
					}
				}
				return false;
			}
		});
	}


	@Override
	public void initWidget() {
		super.initWidget();
		answers.clear();
		for (int i = 0; i < 10; i++) {
			answers.add(0);
		}
		for (int i = 0; i < tData.result.subjectList.size(); i++) {
			// AnswerCardData is an inner class, so each entry is created through the answerCard
			// instance.
			AnswerCard.AnswerCardData answerCardData = answerCard.new AnswerCardData();
			answerCardData.subjectId = tData.result.subjectList.get(i).subjectId;
			answerCardData.choseItem = "";
			answerCardData.correctItem = tData.result.subjectList.get(i).correctItem;
			answerCardData.costTime = "0";
			answerCardData.section_code = tData.result.subjectList.get(i).section_code;
			answerInfo.add(answerCardData);
			ArrayList<Integer> longState = new ArrayList<>();
			// Each subject gets four zero slots, handed to the adapter alongside the subject list.
			for (int j = 0; j < 4; j++) {
				longState.add(0);
			}
			longStates.add(longState);
		}
		answerCard.paperId = tData.result.paperId;
		answerCard.paperTypeId = intent.getStringExtra("paperTypeId");
		answerCard.paperName = tData.result.paperName;
		answerCard.answerInfo = answerInfo;
		TestFragmentAdapter commonFragmentPagerAdapter = new TestFragmentAdapter(getSupportFragmentManager(), tData.result.subjectList, answerCard.answerInfo, longStates);
		vp_quickTest.setAdapter(commonFragmentPagerAdapter);
		// Selecting item 0 on a pager already at 0 does not fire onPageSelected, so the first
		// subject's id, collect state and counter are set directly below.
		vp_quickTest.setCurrentItem(0);
		subjectId = tData.result.subjectList.get(0).subjectId;
		NetUtils.getCollectState(this, subjectId, iv_analysis_collect);
		iv_quickTest_number.setText("1/" + String.valueOf(tData.result.subjectList.size()));
		handlerState = true;
		startHandler();
		// Created last; until then the bottom-bar click does nothing because of the null check
		// there.
		answerCardDialog = new AnswerCardDialog(this, answerCard);
	}

	@Override
	public View getTitleView() {
		View titleView = View.inflate(this, R.layout.quick_test_title, null);
		tv_quickTest_time = (TextView) titleView.findViewById(R.id.tv_quickTest_time);
		rl_quickTest_back = (RelativeLayout) titleView.findViewById(R.id.rl_quickTest_back);
		rl_quickTest_back.setOnClickListener(this);
		rl_quickTest_write = (RelativeLayout) titleView.findViewById(R.id.rl_quickTest_write);
		rl_analysis_collect = (RelativeLayout) titleView.findViewById(R.id.rl_analysis_collect);
		iv_analysis_collect = (ImageView) titleView.findViewById(R.id.iv_analysis_collect);
		rl_quickTest_share = (RelativeLayout) titleView.findViewById(R.id.rl_quickTest_share);
		return titleView;
	}

	@Override
	protected void loadData() {
		Map<String, String> paramsMap = NetUtils.getCommonParamsMap();
		// paperTypeId is sent only when non-empty, while sectionCode is sent whenever present,
		// even if empty.
		if (!TextUtils.isEmpty(intent.getStringExtra("paperTypeId"))) {
			paramsMap.put("paperTypeId", intent.getStringExtra("paperTypeId"));
		}
		if (intent.getStringExtra("sectionCode") != null) {
			paramsMap.put("sectionCode", intent.getStringExtra("sectionCode"));
		}
		// The running request is kept so onBack can cancel it when leaving before the paper has
		// loaded.
		execute = getHttpBuilder().callback(callBack).url("http://i2.quiz-service.example/api/bskgk/subject/paper/create").params(paramsMap).clazz(QuickTest.class).build().execute();
	}

	@Override
	public void next() {
		// Advances with animation on any page but the last; on the last page it opens the submit
		// dialog instead.
		if (currentPositon < tData.result.subjectList.size() - 1) {
			vp_quickTest.setCurrentItem(vp_quickTest.getCurrentItem() + 1, true);
		} else if (currentPositon == tData.result.subjectList.size() - 1) {
			showDialog();
		}
	}

	@Override
	protected void onResume() {
		super.onResume();
		// Ticks restart only after the paper has loaded and while the pause dialog is not showing,
		// so returning to the app with the pause dialog open keeps the clocks stopped.
		if (handlerState && (subjectPauseDialog == null || subjectPauseDialog.getDialog() == null || !subjectPauseDialog.getDialog().isShowing())) {
			startHandler();
		}
	}

	@Override
	public void onClick(View view) {
		switch (view.getId()) {
		case R.id.rl_quickTest_back:
			onBack(1);
			break;
		case R.id.rl_analysis_collect:
			// A tag of "0" makes NetUtils.collect receive true; any other tag makes it receive
			// false.
			if (iv_analysis_collect.getTag().equals("0")) {
				NetUtils.collect(QuickTestActivity.this, subjectId, iv_analysis_collect, true, rl_analysis_collect);
			} else {
				NetUtils.collect(QuickTestActivity.this, subjectId, iv_analysis_collect, false, rl_analysis_collect);
			}
			break;
		case R.id.rl_quickTest_bottom:
			if (answerCardDialog != null) {
				answerCardDialog.show(getSupportFragmentManager(), null);
			}
			break;
		case R.id.ll_test_pause:
			subjectPauseDialog.show(getSupportFragmentManager(), null);
			break;
		case R.id.img_x_close:
			//退出答题时保存涂鸦状态
			drwaPaths.put(vp_quickTest.getCurrentItem(), drawPopwindow.paintView.savePath);
			drawPopwindow.dismiss();
			break;
		case R.id.img_trash_can:
			//垃圾桶
			drawPopwindow.paintView.removeAllPaint();
			drawPopwindow.updataTop();
			break;
		case R.id.img_cancel_left:
			drawPopwindow.paintView.undo();
			drawPopwindow.updataTop();
			break;
		case R.id.img_recover_right:
			drawPopwindow.paintView.redo();
			drawPopwindow.updataTop();
			break;
		case R.id.rl_quickTest_write: //write
			ArrayList<DrawPath> mSavePath = drwaPaths.get(vp_quickTest.getCurrentItem());
			drawPopwindow = new DrawPopwindow(this, mSavePath);
			drawPopwindow.setOnClickListener(this);
			drawPopwindow.showAsDropDown(view);
			break;
		case R.id.rl_quickTest_share: //分享
			new SharePopwindow(this, tData.result.subjectList.get(currentPositon).subjectId, 2).showAtLocation(view, Gravity.TOP, 0, 0);
			break;
		}
	}

	/**
	 * 提交试卷
	 */
	private void commitAnswer() throws UnsupportedEncodingException {
		// Grading comes first because isCorrect may reorder each card's choseAnswers in place, so
		// the serialized card carries choices in selection order.
		states.clear();
		for (int i = 0; i < tData.result.subjectList.size(); i++) {
			boolean correct = isCorrect(tData.result.subjectList.get(i), answerCard.answerInfo.get(i), i);
			if (correct) {
				states.add("0");
			} else {
				states.add("1");
			}
		}
		// Saves the current page's seconds, since onPageSelected records time only for a page
		// being left.
		answerCard.answerInfo.get(currentPositon).costTime = String.valueOf(subjectCost);
		TestUtils.fixChoseItem(answerCard);
		// Only fields marked with @Expose go into paperResult.
		Gson gson = new GsonBuilder().excludeFieldsWithoutExposeAnnotation().create();
		String s = gson.toJson(answerCard);
		Map<String, String> paramsMap = NetUtils.getCommonParamsMap();
		paramsMap.put("paperResult", s);
		final ProgressDialog dialog = new ProgressDialog(this);
		dialog.setMessage("正在提交，请稍后");
		dialog.setCancelable(false);
		dialog.show();
		// The callback is requested on the main thread, which the dialog dismissal and
		// startActivity below rely on.
		HttpHelper.newTaskBuilder(getApplicationContext()).url("http://i2.quiz-service.example/api/bskgk/subject/paper/result").params(paramsMap).clazz(BaseResponseData.class).method(HttpMethod.POST).threadType(ThreadType.MAIN_THREAD).dataMode(DataMode.DATA_FROM_NET)
				.callback(new RequestCallBack<BaseResponseData>() {

					@Override
					public void onSuccess(BaseResponseData baseData) {
						dialog.dismiss();
						Intent intent = new Intent(getApplicationContext(), TestCompleteActivity.class);
						// The whole loaded paper is serialized with a default Gson, so every field
						// is included, unlike the @Expose-only answer card.
						QuickTestActivity.this.subjectResult = new Gson().toJson(QuickTestActivity.this.tData);
						intent.putExtra("result", QuickTestActivity.this.subjectResult);
						intent.putStringArrayListExtra("states", states);
						intent.putExtra("recLen", String.valueOf(recLen));
						intent.putExtra("paperId", tData.result.paperId);
						intent.putExtra("paperTypeId", QuickTestActivity.this.intent.getStringExtra("paperTypeId"));
						if (QuickTestActivity.this.intent.getStringExtra("sectionCode") != null) {
							intent.putExtra("sectionCode", QuickTestActivity.this.intent.getStringExtra("sectionCode"));
						}
						QuickTestActivity.this.startActivity(intent);
						QuickTestActivity.this.finish();
					}

					@Override
					public void onFail(int errorId, String msg) {
						dialog.dismiss();
						CustomToast.showToast("网络异常，提交失败");
						// Error id 100 additionally sends the user through the login-error
						// handling.
						if (errorId == 100) {
							NetUtils.loginError(QuickTestActivity.this);
						}
					}

					@Override
					public void onNetError() {
						dialog.dismiss();
						CustomToast.showToast("网络异常，提交失败");
					}
				}).build().execute();
	}

	/**
	 * 判断该题是否正确
	 */
	private boolean isCorrect(SubjectInfo subjectInfo, AnswerCard.AnswerCardData answerCard, int subjectPointer) {
		// An empty choice list or empty correctItem grades as wrong. For subjectType "1", exactly
		// one choice must equal correctItem. Otherwise correctItem is split on commas and the
		// sorted choices must match it position by position. Example: correctItem "A,C", choices
		// [C, A], selections A,B,C,D sorts to [A, C], which matches.
		String correctItem = subjectInfo.correctItem;
		List<String> choseAnswers = answerCard.choseAnswers;
		if (choseAnswers.size() == 0) {
			return false;
		}
		if (!TextUtils.isEmpty(correctItem)) {
			if ("1".equals(subjectInfo.subjectType)) {
				if (choseAnswers.size() == 1) {
					return choseAnswers.get(0).equals(correctItem);
				}
			} else {
				List<String> correctList = spliteCorrectItem(correctItem);
				if (choseAnswers.size() == correctList.size()) {
					sortChoseAnswers(choseAnswers, subjectPointer);
					for (int i = 0; i < choseAnswers.size(); i++) {
						if (!choseAnswers.get(i).equals(correctList.get(i))) {
							return false;
						}
					}
					return true;
				}
			}
		}
		return false;
	}

	/**
	 * 对于多选题，按答案顺序排序
	 */
	private void sortChoseAnswers(List<String> choseAnswers, int subjectPointer) {
		// The TreeMap is keyed by each selection's index, so iterating it yields the chosen ids in
		// the order the selections are listed. Ids not found among the selections are dropped when
		// at least one is found; if none is found, the list is left unchanged.
		TreeMap<Integer, String> map = new TreeMap<>();
		ArrayList<SubjectInfo.AnswerInfo> selections = tData.result.subjectList.get(subjectPointer).selections;
		if (selections != null && selections.size() > 0) {
			for (int i = 0; i < selections.size(); i++) {
				if (choseAnswers.contains(selections.get(i).itemId)) {
					map.put(i, selections.get(i).itemId);
				}
			}
			if (map.size() > 0) {
				choseAnswers.clear();
				for (Map.Entry<Integer, String> entry : map.entrySet()) {
					choseAnswers.add(entry.getValue());
				}
			}
		}
	}


	/**
	 * split drops trailing empty strings, so "A,C," gives [A, C]; the returned list is fixed-size
	 * and is only read.
	 */
	private List<String> spliteCorrectItem(String correctItem) {
		String s1[] = correctItem.split(",");
		List<String> list = Arrays.asList(s1);
		return list;
	}

	@Override
	public void onBackPressed() {
		onBack(1);
	}

	public void onBack(int type) {
		// num counts subjects with no choice. All unanswered counts as nothing done: type 1
		// leaves, and any other type only shows a toast. Zero unanswered goes straight to the
		// submit dialog, and any other count asks for confirmation.
		if (answerCard != null && answerCard.answerInfo != null && answerCard.answerInfo.size() > 0) {
			num = 0;
			for (int i = 0; i < answerCard.answerInfo.size(); i++) {
				if (answerCard.answerInfo.get(i).choseAnswers.size() == 0) {
					num++;
				}
			}
			if (num == answerCard.answerInfo.size()) {
				if (type == 1) {
					finish();
				} else {
					CustomToast.showToast(getApplicationContext(), "一道题也不做就交卷真的好吗？");
				}
			} else if (num == 0) {
				showDialog();
			} else {
				// The negative button leaves without submitting, and the positive one submits with
				// the unanswered subjects graded wrong.
				new AlertDialog.Builder(this)
						.setTitle("提示")
						.setMessage("你还有" + String.valueOf(num)
								+ "道题没有做，要不要交卷？")
						.setPositiveButton("朕就要交",
								new DialogInterface.OnClickListener() {
									@Override
									public void onClick(DialogInterface dialog, int which) {
										try {
											commitAnswer();
										} catch (UnsupportedEncodingException e) {
											e.printStackTrace();
										}
									}
								})
						.setNegativeButton("给朕退下",
								new DialogInterface.OnClickListener() {
									@Override
									public void onClick(DialogInterface dialog, int which) {
										finish();
									}
								}).create().show();
			}
		} else {
			// Reached when no answer data exists yet, for example while the paper is still
			// loading; leaving cancels that pending request.
			if (type == 1) {
				if (execute != null) {
					execute.cancel();
				}
				finish();
			} else {
				CustomToast.showToast(getApplicationContext(), "一道题也不做就交卷真的好吗？");
			}
		}
	}

	private void showDialog() {
		// A new dialog is built only when none is showing, so repeated swipes or next() calls
		// never stack commit dialogs.
		if (dialog == null || dialog.isShowing() == false) {
			dialog = new AlertDialog.Builder(this).create();
			Window window = dialog.getWindow();
			window.setGravity(Gravity.CENTER);
			window.setWindowAnimations(R.style.AlertDialog_Animation);
			dialog.show();
			View view = View.inflate(getApplicationContext(), R.layout.pop_commit, null);
			// setContentView is called after show(), so the inflated layout replaces the dialog's
			// own content.
			dialog.setContentView(view);
			TextView tv_dialogCommit_commit = (TextView) view.findViewById(R.id.tv_dialogCommit_commit);
			tv_dialogCommit_commit.setOnClickListener(new View.OnClickListener() {
				@Override
				public void onClick(View view) {
					try {
						// The dialog is dismissed before submitting, so commitAnswer's progress
						// dialog is the only one left on screen.
						dialog.dismiss();
						commitAnswer();
					} catch (UnsupportedEncodingException e) {
						e.printStackTrace();
					}
				}
			});
		}
	}

	@Override
	public void onPause() {
		super.onPause();
		pauseHandler();
	}

	/**
	 * Removing the pending messages breaks both self-rescheduling chains, freezing the total and
	 * per-subject counters at their current values.
	 */
	public void pauseHandler() {
		timeHandler.removeMessages(totalTime);
		timeHandler.removeMessages(singleTime);
	}

	/**
	 * Each counter's first increment comes one second after this call.
	 */
	public void startHandler() {
		timeHandler.sendEmptyMessageDelayed(totalTime, 1000);
		timeHandler.sendEmptyMessageDelayed(singleTime, 1000);
	}

	/**
	 * Returns the pager counter text in the form current/total, for example "3/20".
	 */
	public String getPagerNumber() {
		return iv_quickTest_number.getText().toString();
	}
}
