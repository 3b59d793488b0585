/*
 * Activity whose whole content is a GradeList view built in code; setTitle sets up the navigation
 * bar (back button, course title) before the content is set.
 */
package com.ixrivex.idolproject.phone;

import android.os.Bundle;

import com.ixrivex.idolproject.phone.uc.GradeList;

public class DiscoverHomeFragment_school extends BaseActivity
{

    public GradeList classGradeView;

    @Override
    protected void onCreate(Bundle savedInstanceState)
    {
        super.onCreate(savedInstanceState);
        setTitle();
        classGradeView = new GradeList(this);
        // The GradeList is the root view, so no layout resource is used.
        setContentView(classGradeView);
    }
    void setTitle()
    {
        hiddenAllView();
        hiddenNagavitaionBar(false);
        hiddenSegmentControll(true);
        setRightButtonHidder(true);
        setLeftButtonHidder(false);
        setNavigationBarTitle("课程");
    }
}
