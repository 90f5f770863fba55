/*
 * Base for the app's activities: each time one starts, it sets the recents-screen task label, icon
 * and colour from app resources, then logs the concrete subclass's simple name through DebugUtils.
 */
package com.soldadex.tyte.ui.activities;

import android.app.ActivityManager;
import android.graphics.BitmapFactory;

import androidx.appcompat.app.AppCompatActivity;

import com.soldadex.tyte.R;
import com.soldadex.tyte.SoldaDex;
import com.soldadex.tyte.utils.DebugUtils;

public class BaseActivity extends AppCompatActivity {
	@Override
	protected void onStart() {
		super.onStart();
		setTaskDescription(new ActivityManager.TaskDescription(getApplication().getString(R.string.app_name),
			BitmapFactory.decodeResource(SoldaDex.RES(), R.drawable.ic_launcher), SoldaDex.RES().getColor(R.color.darksky)));

		DebugUtils.log(getClass().getSimpleName());
	}
}
