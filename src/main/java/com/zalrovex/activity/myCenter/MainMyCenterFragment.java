/*
 * Builds the member-center page: it shows the login state, avatar, phone number and member grade,
 * and it opens the sub-screens while keeping a total badge count on the host activity's tab item.
 * onCreateView inflates the layout, finds the widgets, wires the click handlers, runs a first
 * refresh and registers a login listener that refreshes again on success. onStart fetches the
 * member grade each time the fragment starts. The appointment and red-bag counts come back through
 * web-service callbacks as messages to numHandler. numHandler updates each badge and sums the
 * counters into the tab badge.
 */
package com.zalrovex.activity.myCenter;

import android.app.Activity;
import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.support.v4.app.Fragment;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.zalrovex.R;
import com.zalrovex.activity.main.LoginActivity;
import com.zalrovex.activity.myCenter.bindWX.BindWXCodeActivity;
import com.zalrovex.activity.myCenter.myAppointment.MyCheckAppointmentQueryActivity;
import com.zalrovex.activity.myCenter.myCheckRecord.MyCheckRecordQueryActivity;
import com.zalrovex.activity.myCenter.myInfo.MemberInfoActivity;
import com.zalrovex.activity.myCenter.myPrize.MyPrizeQueryActivity;
import com.zalrovex.activity.myCenter.myRedBag.MyRedBagQueryActivity;
import com.zalrovex.activity.myCenter.myService.MyServiceQueryActivity;
import com.zalrovex.activity.myCenter.myYearCard.MyYearCardQueryActivity;
import com.zalrovex.activity.myCenter.setting.SettingActivity;
import com.zalrovex.activity.myOrder.myCheckOrder.MyCheckOrderQueryActivity;
import com.zalrovex.constants.MyConstants;
import com.zalrovex.constants.Services;
import com.zalrovex.log.MyLog;
import com.zalrovex.model.LoginUserInfo;
import com.zalrovex.model.SettingInfo;
import com.zalrovex.utils.FastDoubleClickUtil;
import com.zalrovex.utils.StringUtil;
import com.zalrovex.utils.ToolUtil;
import com.zalrovex.utils.WebServiceUtil;
import com.zalrovex.widget.imageView.CircleImageView;
import com.zalrovex.widget.myView.MainItemView;

import java.util.HashMap;
import java.util.Map;

/**
 * 我的页面
 */
public class MainMyCenterFragment extends Fragment {
	
	/**
	 * Host activity saved in onAttach; the intents, web-service calls, resource lookups and the
	 * tab-item lookup in numHandler all use it.
	 */
	private Activity activity;
	private View mainView;
	
	//标题
	private TextView titleView;
	private ImageView titleImageView;
	 
	//会员信息
	private CircleImageView memberIconView;	//会员头像
	private TextView memberNameView;	//会员姓名
	
	//会员等级
	private ImageView memberGradeIconView;
	private TextView memberGradeView;
	private LinearLayout memberInfoLayout;
	
	
	/**
	 * Badge views for the appointment and red-bag counts; numHandler shows them only while their
	 * count is above zero.
	 */
	private TextView appointmentWarnNumView;	//预约的提醒数量
	private TextView redBegWarnView;
	/**
	 * Request codes for the login and member-info screens; only TO_MEMBER_INFO is checked in
	 * onActivityResult, and a login success is handled through the LoginActivity listener instead.
	 */
	private int TO_LOGIN = 1;
	private int TO_MEMBER_INFO = 2;
	/**
	 * Stays -1 until the grade query returns; it is passed as the "memberGrade" extra to
	 * MemberInfoActivity, so that screen can receive -1 if opened first.
	 */
	private int memberGrade = -1;
	
	@Override
	public void onAttach(Activity activity) {
		super.onAttach(activity);
		this.activity = activity;
	}
	
	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
	}
	/* (non-Javadoc)
	 * @see android.support.v4.app.Fragment#onCreateView(android.view.LayoutInflater, android.view.ViewGroup, android.os.Bundle)
	 */
	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
		super.onCreateView(inflater, container, savedInstanceState);
		
		// Inflated without attaching to the container, because returning the view lets the
		// fragment manager add it.
		mainView = inflater.inflate(R.layout.main_mycenter_fragment, container, false);
		
		// Widgets must be looked up before bindWidgetListener, which sets text, listeners and
		// images on them.
		bindWidgetId();
		bindWidgetListener();
		
		return mainView;
	}
	
	private void bindWidgetId() {
		titleView = (TextView) mainView.findViewById(R.id.headTitle);
		titleImageView = (ImageView) mainView.findViewById(R.id.headImage);

		memberIconView = (CircleImageView) mainView.findViewById(R.id.memberImage);
		memberNameView = (TextView) mainView.findViewById(R.id.memberName);
		memberInfoLayout = (LinearLayout) mainView.findViewById(R.id.memberInfoLayout);
		memberGradeIconView = (ImageView) mainView.findViewById(R.id.memberGradeIcon);
		memberGradeView = (TextView) mainView.findViewById(R.id.memberGradeView);
		
		appointmentWarnNumView = (TextView) mainView.findViewById(R.id.myAppointmentWarnNum);
		redBegWarnView = (TextView) mainView.findViewById(R.id.myWXMoneyWarnNum);
	}
	
	private void bindWidgetListener() {
		titleView.setVisibility(View.VISIBLE);
		titleView.setText(getResources().getString(R.string.mainMyCenterItem_str));
		titleImageView.setImageResource(R.drawable.my_center_head_icon);
		// The header image is assigned but hidden, so only the title text shows.
		titleImageView.setVisibility(View.GONE);
		
		
		// The avatar and the info block below it behave the same way: open member info when logged
		// in, otherwise start LoginActivity for a result.
		memberIconView.setOnClickListener(new View.OnClickListener() {
			
			@Override
			public void onClick(View v) {
				// Each guarded handler ignores the click when FastDoubleClickUtil reports a rapid
				// repeat, so a double tap does not open two screens.
				if (!FastDoubleClickUtil.isFastDoubleClick()) {
					if (LoginUserInfo.getInstance().isLogin()) {
						Intent intent = new Intent(activity, MemberInfoActivity.class);
						Bundle bundle = new Bundle();
						bundle.putInt("memberGrade", memberGrade);
						intent.putExtras(bundle);
						startActivityForResult(intent, TO_MEMBER_INFO);
					} else {
						startActivityForResult(new Intent(activity, LoginActivity.class), TO_LOGIN);
					}
				}
			}
		});
		
		memberInfoLayout.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				if (!FastDoubleClickUtil.isFastDoubleClick()) {
					if (LoginUserInfo.getInstance().isLogin()) {
						Intent intent = new Intent(activity, MemberInfoActivity.class);
						Bundle bundle = new Bundle();
						bundle.putInt("memberGrade", memberGrade);
						intent.putExtras(bundle);
						startActivityForResult(intent, TO_MEMBER_INFO);
					} else {
						startActivityForResult(new Intent(activity, LoginActivity.class), TO_LOGIN);
					}
				}
			}
		});
		
		//我的订单
		mainView.findViewById(R.id.myCheckOrderLayout).setOnClickListener(new View.OnClickListener() {
			
			@Override
			public void onClick(View v) {
				if (!FastDoubleClickUtil.isFastDoubleClick()) {
					if (LoginUserInfo.getInstance().isLogin()) {
						Intent intent = new Intent(getActivity(), MyCheckOrderQueryActivity.class);
						// Request code 4 has no branch in onActivityResult, so returning from
						// orders changes nothing here; 5 and 8 below do refresh their badges.
						startActivityForResult(intent, 4);
					} else {
						// List entries send the logged-out case to the shared
						// ToolUtil.toLoginHandler rather than starting LoginActivity directly as
						// the avatar does.
						ToolUtil.toLoginHandler.sendEmptyMessage(0);
					}
				}
			}
		});
		
		//我的检查报告
		mainView.findViewById(R.id.myCheckReportLayout).setOnClickListener(new View.OnClickListener() {
			
			@Override
			public void onClick(View v) {
				if (!FastDoubleClickUtil.isFastDoubleClick()) {
					if (LoginUserInfo.getInstance().isLogin()) {
						Intent intent = new Intent(getActivity(), MyCheckRecordQueryActivity.class);
						startActivity(intent);
					} else {
						ToolUtil.toLoginHandler.sendEmptyMessage(0);
					}
				}
			}
		});
		
		//我的预约
		mainView.findViewById(R.id.myCheckAppointmentLayout).setOnClickListener(new View.OnClickListener() {
			
			@Override
			public void onClick(View v) {
				if (!FastDoubleClickUtil.isFastDoubleClick()) {
					if (LoginUserInfo.getInstance().isLogin()) {
						Intent intent = new Intent(getActivity(), MyCheckAppointmentQueryActivity.class);
						startActivityForResult(intent, 5);
					} else {
						ToolUtil.toLoginHandler.sendEmptyMessage(0);
					}
				}
			}
		});
		
		//我的服务
		mainView.findViewById(R.id.myServiceLayout).setOnClickListener(new View.OnClickListener() {
			
			@Override
			public void onClick(View v) {
				if (!FastDoubleClickUtil.isFastDoubleClick()) {
					if (LoginUserInfo.getInstance().isLogin()) {
						Intent intent = new Intent(getActivity(), MyServiceQueryActivity.class);
						startActivity(intent);
					} else {
						ToolUtil.toLoginHandler.sendEmptyMessage(0);
					}
				}
			}
		});
		
		//我的年卡
		mainView.findViewById(R.id.myYearCardLayout).setOnClickListener(new View.OnClickListener() {
			
			@Override
			public void onClick(View v) {
				if (!FastDoubleClickUtil.isFastDoubleClick()) {
					if (LoginUserInfo.getInstance().isLogin()) {
						Intent intent = new Intent(getActivity(), MyYearCardQueryActivity.class);
						startActivity(intent);
					} else {
						ToolUtil.toLoginHandler.sendEmptyMessage(0);
					}
				}
			}
		});
		
		//微信红包
		mainView.findViewById(R.id.myWXMoneyLayout).setOnClickListener(new View.OnClickListener() {
			
			@Override
			public void onClick(View v) {
				if (!FastDoubleClickUtil.isFastDoubleClick()) {
					if (LoginUserInfo.getInstance().isLogin()) {
						startActivityForResult(new Intent(getActivity(), MyRedBagQueryActivity.class), 8);
					} else {
						ToolUtil.toLoginHandler.sendEmptyMessage(0);
					}
				}
			}
		});
		
		//我的奖状
		mainView.findViewById(R.id.myPrizeLayout).setOnClickListener(new View.OnClickListener() {
			
			@Override
			public void onClick(View v) {
				if (!FastDoubleClickUtil.isFastDoubleClick()) {
					if (LoginUserInfo.getInstance().isLogin()) {
						Intent intent = new Intent(getActivity(), MyPrizeQueryActivity.class);
						startActivity(intent);
					} else {
						ToolUtil.toLoginHandler.sendEmptyMessage(0);
					}
				}
			}
		});
		
		//设置
		mainView.findViewById(R.id.settingLayout).setOnClickListener(new View.OnClickListener() {
			
			@Override
			public void onClick(View v) {
				// Started through the host activity, so the result for code 1 goes to the
				// activity's onActivityResult and not to this fragment's; this entry also skips
				// the double-click and login checks.
				getActivity().startActivityForResult(new Intent(getActivity(), SettingActivity.class), 1);
			}
		});
		
		mainView.findViewById(R.id.myWXBindLayout).setOnClickListener(new View.OnClickListener() {
			
			@Override
			public void onClick(View v) {
				if (!FastDoubleClickUtil.isFastDoubleClick()) {
					if (LoginUserInfo.getInstance().isLogin()) {
						startActivity(new Intent(getActivity(), BindWXCodeActivity.class));
					} else {
						ToolUtil.toLoginHandler.sendEmptyMessage(0);
					}
				}
			}
		});
		
		
		//登录信息
		onRefresh();
		
		// Registered on every view creation; a successful login reloads the avatar, name and
		// counts, and a failed one leaves the page as it is.
		LoginActivity.setLoginListener(new LoginActivity.LoginResultListener() {
			
			@Override
			public void isLogin(boolean loginFlag) {
				if (loginFlag) {
					onRefresh();
				}
				
			}
		});
		
	}
	
	private void setLoginInfo() {
		if (LoginUserInfo.getInstance().isLogin()) {
			// Each logged-in refresh stores a new UUID under "requestUuid" in SettingInfo before
			// the count queries below are sent.
			SettingInfo.getInstance().addString(getActivity(), "requestUuid", ToolUtil.getUUID());
			
			String picUrl = LoginUserInfo.getInstance().getLoginUserInfo().getUrlPic();
			// A null, empty or whitespace-only picture URL falls back to the default member icon.
			if (picUrl != null && picUrl.trim().length()  > 0) {
				memberIconView.setImageURI(Uri.parse(LoginUserInfo.getInstance().getLoginUserInfo().getUrlPic()));
			} else {
				memberIconView.setImageResource(R.drawable.member_icon);
			}
			
			memberGradeIconView.setVisibility(View.VISIBLE);
			memberGradeView.setVisibility(View.VISIBLE);
			
			memberNameView.setText(LoginUserInfo.getInstance().getLoginUserInfo().getPhoneNum());
			
			// Both counts are fetched again on every logged-in refresh; their results reach the
			// badges only through numHandler.
			queryAppointmentNum();
			queryRedBegNum();
		} else {
			// The logged-out state resets the avatar and name, hides the grade views and zeroes
			// the badges.
			memberIconView.setImageResource(R.drawable.member_icon);
			memberNameView.setText(getResources().getString(R.string.noLogin_str));
			memberGradeIconView.setVisibility(View.GONE);
			memberGradeView.setVisibility(View.GONE);
			clearAllData();
			
		}
	}
	
	public void onRefresh() {
		MyLog.myShow("MyCenter   onRefresh");
		
		setLoginInfo();
	}
	
	@Override
	public void onActivityResult(int requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data);
		// Returning from appointments (5) or red bags (8) refreshes only that counter, while
		// returning from member info refreshes the whole login block.
		if (requestCode == 5) {
			queryAppointmentNum();
		}
		
		if (requestCode == TO_MEMBER_INFO) {
			onRefresh();
		}
		
		if (requestCode == 8) {
			queryRedBegNum();
		}
	}
	
	private void clearAllData() {
		// Sends arg1 values 1, 2 and 3 with arg2 = 0; 2 and 3 zero and hide their badges, and 1
		// matches no case, so it only triggers the tab-badge recount.
		for (int i = 1 ; i <= 3; i ++) {
			Message message = Message.obtain(numHandler);
			message.arg1 = i;
			message.arg2 = 0;
			numHandler.sendMessage(message);
		}
	}
	
	private void queryMemberGrade() {
		Map<String, String> params = new HashMap<String, String>();
		WebServiceUtil.call(activity, Services.MEMBER_SERVICE, "getMemberGrade", 
				params, true, false, false, new WebServiceUtil.WebServiceCallBack() {
					
					@Override
					public void callBack(String result) {
						// The reply is parsed as JSON and its "MEMBERLEVEL" entry is turned into
						// an int for setMemberGrade.
						Map<String, Object> data = ToolUtil.analyseJsonToMap(result);
						setMemberGrade(ToolUtil.changeInteger(data.get("MEMBERLEVEL")));
					
					}
				});
	}

	private void setMemberGrade(int flag) {
		memberGrade = flag;
		// A negative grade only updates the field and leaves the icon and label as they were; a
		// grade of zero or above must be a valid index into MyConstants.MEMBER_GRADE_STR.
		if (memberGrade >= 0) {
			// The drawable is looked up by a built name, so grade 2 resolves "member_grade_2_icon"
			// in the app's package.
			int memberIcon = activity.getResources().getIdentifier("member_grade_" + memberGrade + "_icon", "drawable", activity.getPackageName());
			memberGradeIconView.setImageResource(memberIcon);
			
			memberGradeView.setText(MyConstants.MEMBER_GRADE_STR[memberGrade]);
		}
	}
	
	private void queryRedBegNum() {
		Map<String, String> params = new HashMap<String, String>();
		WebServiceUtil.call(activity, Services.RED_BAG_SERVICE, "queryRedBagCount", 
				params, true, false, false, new WebServiceUtil.WebServiceCallBack() {

					@Override
					public void callBack(String result) {
						// The counter value is sent as arg2 with arg1 = 3, and numHandler applies
						// it to the views.
						String content = StringUtil.getContent(result);
						Message message = Message.obtain(numHandler);
						message.arg1 = 3;
						message.arg2 = ToolUtil.changeInteger(content);
						numHandler.sendMessage(message);
					}
				});
	}
	
	public void queryAppointmentNum() {
		Map<String, String> params = new HashMap<String, String>();
		WebServiceUtil.call(activity, Services.MEMBER_SERVICE, "queryOrderNumber", 
				params, true, false, false, new WebServiceUtil.WebServiceCallBack() {

					@Override
					public void callBack(String result) {
						String content = StringUtil.getContent(result);
						Message message = Message.obtain(numHandler);
						// arg1 = 2 selects the appointment counter in numHandler.
						message.arg1 = 2;
						message.arg2 = ToolUtil.changeInteger(content);
						numHandler.sendMessage(message);
					}
				});
	}
	
	// arg1 selects the counter (2: appointments, 3: red bags), arg2 carries its value
	private Handler numHandler = new Handler() {
		// Created with the no-argument Handler constructor, so it runs on the looper of the thread
		// that built the fragment, and all badge view changes from callbacks go through it.
		public void handleMessage(android.os.Message msg) {
			switch (msg.arg1) {
			case 2:
				// A count of zero or below stores 0 and hides the badge, so negative values never
				// add to the total.
				if (msg.arg2 > 0) {
					appointmentWarnNum = msg.arg2;
					appointmentWarnNumView.setText(ToolUtil.changeString(msg.arg2));
					appointmentWarnNumView.setVisibility(View.VISIBLE);
				} else {
					appointmentWarnNum = 0;
					appointmentWarnNumView.setVisibility(View.GONE);
				}
				break;
				
			case 3:
				if (msg.arg2 > 0) {
					redBegNum = msg.arg2;
					redBegWarnView.setText(ToolUtil.changeString(msg.arg2));
					redBegWarnView.setVisibility(View.VISIBLE);
				} else {
					redBegNum = 0;
					redBegWarnView.setVisibility(View.GONE);
				}
				break;
			}
			
			// All four counters are summed after every message; for example 2 appointments and 3
			// red bags give a tab badge of 5, and any total of 0 or less sets the badge to 0.
			int num = orderWarnNum + appointmentWarnNum + couponWarnNum + redBegNum;
			if (num > 0) {
				((MainItemView)activity.findViewById(R.id.mainMyCenterItem)).setWarnNum(num);
			} else {
				((MainItemView)activity.findViewById(R.id.mainMyCenterItem)).setWarnNum(0);
			}
		}
	};
	
	/**
	 * The grade query runs on every start, not only on the first view creation, so the grade label
	 * follows server changes.
	 */
	@Override
	public void onStart() {
		super.onStart();
		
		queryMemberGrade();
	}
	
	/**
	 * Counters read by numHandler when it sums the tab badge; all start at 0, so the sum stays
	 * valid before any reply arrives.
	 */
	int couponWarnNum = 0;
	private int orderWarnNum = 0;
	private int appointmentWarnNum = 0;
	private int redBegNum = 0;
	
}
