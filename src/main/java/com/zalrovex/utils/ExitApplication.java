/*
 * Collects live activities in one list so that exit can finish them all and then kill the process.
 * The first addActivity call also registers a lifecycle callback that adds each activity created
 * later and removes each one destroyed, so the list follows the app without every screen
 * registering itself.
 */
package com.zalrovex.utils;

import android.app.Activity;
import android.app.Application;
import android.os.Bundle;

import java.util.ArrayList;
import java.util.LinkedList;
import java.util.List;

/**
 * 退出程序：登记打开的Activity，退出时全部关闭。
 * 第一次登记时开始跟踪此后创建的Activity（销毁的自动移除），所以启动页之后打开的页面也会被关闭。
 */
public class ExitApplication {

	private static ExitApplication instance;

	/**
	 * Shared by addActivity, the lifecycle callbacks and exit; the contains checks in both add
	 * paths keep each activity in it only once.
	 */
	private List<Activity> activityList = new LinkedList<Activity>();

	/**
	 * Ensures the lifecycle callback is registered only on the first addActivity call of this
	 * instance.
	 */
	private boolean watching = false;

	private ExitApplication() {
	}

	public static ExitApplication getInstance() {
		if (instance == null) {
			instance = new ExitApplication();
		}
		return instance;
	}

	/**
	 * 登记Activity
	 */
	public void addActivity(Activity activity) {
		if (!activityList.contains(activity)) {
			activityList.add(activity);
		}
		if (!watching) {
			watching = true;
			activity.getApplication().registerActivityLifecycleCallbacks(new Application.ActivityLifecycleCallbacks() {

				@Override
				public void onActivityCreated(Activity a, Bundle savedInstanceState) {
					if (!activityList.contains(a)) {
						activityList.add(a);
					}
				}

				@Override
				public void onActivityDestroyed(Activity a) {
					activityList.remove(a);
				}

				@Override
				public void onActivityStarted(Activity a) {
				}

				@Override
				public void onActivityResumed(Activity a) {
				}

				@Override
				public void onActivityPaused(Activity a) {
				}

				@Override
				public void onActivityStopped(Activity a) {
				}

				@Override
				public void onActivitySaveInstanceState(Activity a, Bundle outState) {
				}
			});
		}
	}

	/**
	 * 关闭所有登记的Activity，退出程序
	 */
	public void exit() {
		// Loops over a copy so that removals made by onActivityDestroyed cannot disturb the
		// iteration.
		for (Activity activity : new ArrayList<Activity>(activityList)) {
			if (!activity.isFinishing()) {
				activity.finish();
			}
		}
		activityList.clear();
		// The process is killed right after the finish calls, so later lifecycle callbacks are not
		// waited for.
		android.os.Process.killProcess(android.os.Process.myPid());
	}
}
