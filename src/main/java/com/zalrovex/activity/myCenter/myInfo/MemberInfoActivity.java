/*
 * Loads the member's profile from the member service, shows the photo, name, nickname, sex and
 * grade, and sends edits back to the service. Each field tap opens an editor with
 * startActivityForResult. onActivityResult turns the returned key and value into an updateUser or
 * updateUserPic call, and a result code of 1 triggers queryData again. successData stores the
 * parsed map in memberInfo and posts to resetInfoHandler, which redraws the views and then copies
 * photo, name and nickname into the stored login user.
 */
package com.zalrovex.activity.myCenter.myInfo;

import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.view.View;
import android.widget.TextView;

import com.zalrovex.R;
import com.zalrovex.activity.QueryDataActivity;
import com.zalrovex.activity.myCenter.myInfo.cicInfo.CicInfoActivity;
import com.zalrovex.activity.myCenter.myInfo.name.MemberNameChanageActivity;
import com.zalrovex.activity.myCenter.myInfo.name.NickNameChanageActivity;
import com.zalrovex.activity.myCenter.myInfo.picture.MemberPictureChangeActivity;
import com.zalrovex.activity.myCenter.myInfo.sex.MemberSexChangeActivity;
import com.zalrovex.constants.MyConstants;
import com.zalrovex.constants.Services;
import com.zalrovex.log.MyLog;
import com.zalrovex.model.LoginUserInfo;
import com.zalrovex.utils.FastDoubleClickUtil;
import com.zalrovex.utils.StringUtil;
import com.zalrovex.utils.ToolUtil;
import com.zalrovex.utils.WebServiceUtil;
import com.zalrovex.widget.imageView.CircleImageView;

import org.json.JSONObject;

import java.util.HashMap;
import java.util.Map;

/**
 * 个人信息
 *
 */
public class MemberInfoActivity extends QueryDataActivity {
	private CircleImageView memberImageView; // 会员头像
	private TextView memberNameView; // 会员姓名
	private TextView nickNameView; // 会员昵称
	private TextView memberSexView; // 会员性别
	private TextView memberGradeView; // 会员等级
	private Map<String, Object> memberInfo = new HashMap<String, Object>();
	/**
	 * Stays -1 unless the starting intent carries extras. A grade of 0 or more is used directly as
	 * an index into MEMBER_GRADE_STR in resetMemberInfo.
	 */
	private int memberGrade = -1; // 会员等级

	/**
	 * Request codes that onActivityResult switches on; the name, nickname and sex editors all
	 * share CHANGE_INFO, so their results are told apart only by the key they return.
	 */
	private int CHANGE_INFO = 1; // 修改信息
	private int CHANGE_PICTURE = 2; // 修改头像

	protected void bindWidgetId() {
		super.bindWidgetId();
		memberImageView = (CircleImageView) findViewById(R.id.memberImage);
		memberNameView = (TextView) findViewById(R.id.memberName);
		nickNameView = (TextView) findViewById(R.id.nickName);
		memberSexView = (TextView) findViewById(R.id.memberSex);
		memberGradeView = (TextView) findViewById(R.id.memberGradeView);
	}

	protected void bindWidgetListener() {
		super.bindWidgetListener();
		//修改头像
		memberImageView.setOnClickListener(new View.OnClickListener() {
			public void onClick(View v) {
				Intent intent = new Intent(MemberInfoActivity.this, MemberPictureChangeActivity.class);
				// Passes the current photo address so the editor can show it; updatePicture later
				// sends this same address as oldHeadPictureUrl.
				intent.putExtra("HEADPICTURE", StringUtil.changeString(memberInfo.get("HEADPICTURE")));
				startActivityForResult(intent, CHANGE_PICTURE);
			}
		});
		//修改会员姓名
		memberNameView.setOnClickListener(new View.OnClickListener() {
			public void onClick(View v) {
				startActivityForResult(new Intent(MemberInfoActivity.this, MemberNameChanageActivity.class), CHANGE_INFO);
			}
		});
		//修改昵称
		nickNameView.setOnClickListener(new View.OnClickListener() {
			public void onClick(View v) {
				startActivityForResult(new Intent(MemberInfoActivity.this, NickNameChanageActivity.class), CHANGE_INFO);
			}
		});
		//修改会员性别
		memberSexView.setOnClickListener(new View.OnClickListener() {
			public void onClick(View v) {
				Intent intent = new Intent(MemberInfoActivity.this, MemberSexChangeActivity.class);
				Bundle bundle = new Bundle();
				// Sends 0, 1 or -1 as worked out by getSexNum, so an unrecognised sex value
				// reaches the editor as -1.
				bundle.putInt("sex", getSexNum());
				intent.putExtras(bundle);
				startActivityForResult(intent, CHANGE_INFO);
			}
		});
		//会员等级点击
		memberGradeView.setOnClickListener(new View.OnClickListener() {
			public void onClick(View v) {
				// FastDoubleClickUtil decides whether this tap follows too soon after the previous
				// one; if so, no screen opens.
				if (!FastDoubleClickUtil.isFastDoubleClick()) {
					startActivity(new Intent(MemberInfoActivity.this, CicInfoActivity.class));
				}
			}
		});
	}

	protected void receiveData() {
		Bundle bundle = getIntent().getExtras();
		if (bundle != null) {
			// Bundle.getInt returns 0 when the key is absent, so extras without memberGrade set
			// the grade to 0 rather than leaving it at -1.
			memberGrade = bundle.getInt("memberGrade");
		}

		// The query starts here, once the grade has been read, so the first redraw already knows
		// the grade.
		queryData();
	}

	protected int getContentView() {
		return R.layout.member_info_activity;
	}

	protected String getHeadTitle() {
		return getResources().getString(R.string.memberInfo_str);
	}

	protected String getService() {
		return Services.MEMBER_SERVICE;
	}

	protected String getMethod() {
		return "queryMemberInfo";
	}

	protected Map<String, String> getParams_2() {
		Map<String, String> params = new HashMap<String, String>();
		//不需要传递！
		return params;
	}

	// success回调函数
	protected void successData(String result) {
		memberInfo = ToolUtil.analyseJsonToMap(result);
		// Handing off to the handler moves the view updates onto the Looper of the thread that
		// built the activity instead of running them inside the service callback.
		resetInfoHandler.sendEmptyMessage(0);
	}

	private Handler resetInfoHandler = new Handler() {
		public void handleMessage(Message msg) {
			try {
				resetMemberInfo();
			} catch (Exception e) {
				e.printStackTrace();
			}
			// Runs even when resetMemberInfo throws, so the login user is saved from memberInfo
			// whether or not every view was updated.
			saveLoginInfo();
		}
	};

	private void resetMemberInfo() throws Exception {
		// A blank or whitespace-only photo address falls back to the bundled member icon.
		if (getPhoto() != null && getPhoto().trim().length() > 0) {
			memberImageView.setImageURI(Uri.parse(getPhoto()));
		} else {
			memberImageView.setImageResource(R.drawable.member_icon);
		}
		memberNameView.setText(getName());
		memberSexView.setText(getSex());
		nickNameView.setText(getNickName());
		// A grade of -1 (none passed in) leaves the grade text as it is.
		if (memberGrade >= 0) {
			memberGradeView.setText(MyConstants.MEMBER_GRADE_STR[memberGrade]);
		}
	}

	private String getName() {
		return StringUtil.changeString(memberInfo.get("NAME"));
	}

	private String getNickName() {
		return ToolUtil.changeString(memberInfo.get("NICKNAME"));
	}

	private String getSex() {
		String sex = StringUtil.changeString(memberInfo.get("SEX"));

		// Accepts both the code and the character form: for example "1" and "女" both show 女, while
		// any other value, including an empty one, shows an empty string.
		return (sex.equals("0") || sex.equals("男")) ? "男" : (sex.equals("1") || sex.equals("女")) ? "女" : "";
	}

	private int getSexNum() {
		String sex = StringUtil.changeString(memberInfo.get("SEX"));

		return (sex.equals("0") || sex.equals("男")) ? 0 : (sex.equals("1") || sex.equals("女")) ? 1 : -1;
	}

	private String getPhoto() {
		return StringUtil.changeString(memberInfo.get("HEADPICTURE"));
	}

	// 修改会员信息
	private void changeMemberInfo(String condition) {
		Map<String, String> params = new HashMap<String, String>();
		params.put("condition", condition);
		WebServiceUtil.callWebService(this, Services.MEMBER_SERVICE, "updateUser", params, new WebServiceUtil.WebServiceCallBack() {
			public void callBack(String result) {
				String resultNum = StringUtil.getResult(result); // 获取操作结果码
				// The content is read and discarded; only the result code decides whether to
				// reload.
				StringUtil.getContent(result); // 获取返回内容

				if (resultNum != null && resultNum.equals("1")) {
					// Reloading refreshes memberInfo from the server, which in turn redraws the
					// views and saves the login user again.
					queryData();
				}
			}
		});
	}

	// 修改会员头像
	private void updatePicture(String condition) {
		Map<String, String> params = new HashMap<String, String>();
		params.put("HEADPICTURE", condition);
		// memberInfo still holds the previous address here, because it is replaced only by the
		// reload that follows a successful update.
		params.put("oldHeadPictureUrl", StringUtil.changeString(memberInfo.get("HEADPICTURE")));
		WebServiceUtil.callWebService(this, Services.MEMBER_SERVICE, "updateUserPic", params, new WebServiceUtil.WebServiceCallBack() {
			public void callBack(String result) {
				String resultNum = StringUtil.getResult(result); // 获取操作结果码
				StringUtil.getContent(result); // 获取返回内容
				if (resultNum != null && resultNum.equals("1")) {
					queryData();
				}
			}
		});
	}

	// 获取返回数据回调函数
	@SuppressWarnings("unchecked")
	public void onActivityResult(int requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data);

		// A result with no data intent skips every branch, including the redraw in the last one.
		if (data != null) {
			if (requestCode == CHANGE_INFO) {
				Bundle bundle = data.getExtras();
				if (bundle != null) {
					String key = bundle.getString("key");
					String value = bundle.getString("value");
					StringBuffer condition = new StringBuffer();
					// 键和值需转义，避免引号破坏JSON结构
					condition.append("{").append(JSONObject.quote(String.valueOf(key))).append(":").append(JSONObject.quote(String.valueOf(value))).append("}");
					MyLog.show("修改的参数为：" + condition.toString());
					changeMemberInfo(condition.toString()); // 调用修改用户信息的服务
				}
			} else if (requestCode == CHANGE_PICTURE) {
				Bundle bundle = data.getExtras();
				if (bundle != null) {
					String uri = bundle.getString("value");
					updatePicture(uri);
				}
			} else {
				// Any other request code with data only redraws the views from the current
				// memberInfo and saves the login user.
				resetInfoHandler.sendEmptyMessage(0); // 重置用户信息
			}
		}
	}

	/**
	 * 保存用户信息
	 */
	private void saveLoginInfo() {
		// Only photo, name and nickname are copied here; sex and grade are not written to the
		// login user.
		LoginUserInfo.getInstance().getLoginUserInfo().setUrlPic(getPhoto());
		LoginUserInfo.getInstance().getLoginUserInfo().setUserName(getName());
		LoginUserInfo.getInstance().getLoginUserInfo().setNickName(getNickName());
		LoginUserInfo.getInstance().saveLoginUser();
	}
}
