package com.example.sx_traffic_police;

import android.content.Intent;
import android.view.View;

class DriveSchoolInfo$1 implements View.OnClickListener {
    final DriveSchoolInfoActivity activity;

    DriveSchoolInfo$1(DriveSchoolInfoActivity activity) {
        this.activity = activity;
    }

    public void onClick(View v) {
        Intent intent = new Intent();
        intent.setClass(activity, RegistrationDetailsActivity.class);
        activity.startActivity(intent);
    }
}
