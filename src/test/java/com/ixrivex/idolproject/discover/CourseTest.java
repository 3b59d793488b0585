/*
 * Walks the course section of the discover hub: the grade list, a grade's course list, a course's
 * detail screen, its video, and handing in an assignment by publishing a recorded video. grades
 * sets up a user for the given phone, opens the course page from the hub's third button and waits
 * for three grade rows; both tests start from that list. Each screen is built by open from the
 * Intent that next finds for the expected class. Assignments are read back from the StandIn state.
 */
package com.ixrivex.idolproject.discover;

import static com.ixrivex.idolproject.discover.Ui.*;
import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.view.View;
import android.widget.ListView;

import java.nio.file.Files;

import org.json.JSONArray;
import org.junit.Rule;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import com.ixrivex.idolproject.PublishTest;
import com.ixrivex.idolproject.R;
import com.ixrivex.idolproject.StandIn;
import com.ixrivex.idolproject.phone.ChooseRecordWayActivity;
import com.ixrivex.idolproject.phone.CourseDetailActivity;
import com.ixrivex.idolproject.phone.CourseListActivity;
import com.ixrivex.idolproject.phone.DiscoverHomeFragment_school;
import com.ixrivex.idolproject.phone.PlayVideoActivity;
import com.ixrivex.idolproject.phone.uc.GradeList;

/** Grades, a grade's courses, a course's video and handing in its assignment. */
@RunWith(RobolectricTestRunner.class)
public class CourseTest {
	@Rule
	public StandIn server = new StandIn();

	/** Opens the course page; the grades come newest first: Lv3, Lv2, Lv1. */
	ListView grades(String phone) throws Exception {
		user(server, phone, "学员");
		discover(server, phone).findViewById(R.id.tv3).performClick();
		DiscoverHomeFragment_school school = open(DiscoverHomeFragment_school.class, next(DiscoverHomeFragment_school.class));
		assertEquals("课程", text(school, R.id.title));
		ListView list = school.findViewById(R.id.classListView);
		// Three rows, so Lv1 sits at index 2 and Lv3 at index 0.
		StandIn.waitFor(() -> rows(list) == 3);
		return list;
	}

	@Test
	public void gradesCoursesAndAssignment() throws Exception {
		ListView grades = grades("13900000031");
		View lv1 = row(grades, 2);
		assertEquals("Lv1 练习生", text(lv1, R.id.lvTextView));
		// Lv1 is open for a new user, so its lock overlay is hidden. INVISIBLE rather than GONE
		// keeps the overlay's space in the row.
		assertEquals(View.INVISIBLE, lv1.findViewById(R.id.isLockFrameLayout).getVisibility());
		assertEquals("获得5学分可解锁下一等级课程", text(lv1, R.id.contentTextView));
		click(grades, 2);
		Intent toCourses = next(CourseListActivity.class);
		// The course list receives the grade id as a long extra. The default 0 would mean the
		// extra was missing, so 1 must really have been sent.
		assertEquals(1, toCourses.getLongExtra("id", 0));

		CourseListActivity courses = open(CourseListActivity.class, toCourses);
		assertEquals("Lv1 练习生课程", text(courses, R.id.title));
		ListView list = courses.findViewById(R.id.courseListView);
		// Lv1 has two courses; the one at index 1 is opened below, and its id 2 shows up again in
		// the assignment.
		StandIn.waitFor(() -> rows(list) == 2);
		assertEquals("基础发声", text(row(list, 0), R.id.titleTextView));
		assertEquals("3学分", text(row(list, 0), R.id.creditTextView));
		click(list, 1);

		CourseDetailActivity detail = open(CourseDetailActivity.class, next(CourseDetailActivity.class));
		assertEquals("舞蹈基本功", text(detail, R.id.nameTextView));
		assertEquals("集齐6个", text(detail, R.id.passScoreTextView));
		assertEquals("获得3个学分", text(detail, R.id.fullCreditTextView));
		assertEquals("软开度与节奏感", text(detail, R.id.descriptionTextView));
		// A course given as a JSON String extra with no image still shows its name and pass score.
		CourseDetailActivity noImage = open(CourseDetailActivity.class, new Intent().putExtra("course", "{\"name\":\"无图课程\",\"passScore\":6}"));
		assertEquals("无图课程|集齐6个", text(noImage, R.id.nameTextView) + "|" + text(noImage, R.id.passScoreTextView));
		detail.findViewById(R.id.startVideoImageButton).performClick();
		// The video URL is the server's base url, then files/, then the course's file name.
		assertEquals(server.url + "files/course_2.mp4", next(PlayVideoActivity.class).getStringExtra("url"));
		detail.findViewById(R.id.sendImageButton).performClick();
		ChooseRecordWayActivity way = open(ChooseRecordWayActivity.class, next(ChooseRecordWayActivity.class));
		// A video recorded into a new temporary directory through the record-way screen is
		// published with this text.
		PublishTest.publish(PublishTest.recordedVideo(way, Files.createTempDirectory("device").toFile()), "舞蹈基本功作业");
		// handed in as this course's assignment
		StandIn.waitFor(() -> assignments().length() == 1);
		// The assignment points at course 2, the one opened, and its dynamicId is the id of the
		// new post.
		assertEquals(2, assignments().getJSONObject(0).getInt("courseId"));
		assertEquals(server.state().getJSONArray("posts").getJSONObject(0).getLong("id"), assignments().getJSONObject(0).getLong("dynamicId"));
	}

	/**
	 * Turns any exception from server.state into an unchecked one, so the method can be used
	 * inside a waitFor lambda.
	 */
	JSONArray assignments() {
		try {
			return server.state().getJSONArray("assignments");
		} catch (Exception e) {
			throw new RuntimeException(e);
		}
	}

	@Test
	public void lockedGradeDoesNotOpen() throws Exception {
		ListView grades = grades("13900000032");
		View lv2 = row(grades, 1), lv3 = row(grades, 0);
		assertEquals(View.VISIBLE, lv2.findViewById(R.id.isLockFrameLayout).getVisibility());
		// A new user has no credits, and Lv1's row asks for 5 to unlock the next grade, so Lv2
		// still needs all 5.
		assertEquals("还需5学分解锁", text(lv2, R.id.lockTextView));
		assertEquals("请先解锁上一个年级", text(lv3, R.id.lockTextView));
		click(grades, 1);
		click(grades, 0);
		// Clicks on locked rows start nothing; this is checked on the application-wide queue, so
		// no screen may have started from any context.
		assertNull(shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity());
		// a refresh while the rows are shown, scrolled before the reply
		((DiscoverHomeFragment_school) grades.getContext()).classGradeView.onRefresh();
		grades.scrollListBy(grades.getHeight());
		StandIn.waitFor(() -> rows(grades) == 3);
		// the same list inflated from a layout loads too, and a row opens its grade
		ListView inflated = new GradeList(grades.getContext(), Robolectric.buildAttributeSet().build()).findViewById(R.id.classListView);
		StandIn.waitFor(() -> rows(inflated) == 3);
		click(inflated, 2);
		// Its Lv1 row, at index 2, opens the course list with grade id 1, the same as the
		// activity's own list.
		assertEquals(1, next(CourseListActivity.class).getLongExtra("id", 0));
	}
}
