/*
 * Drives the consultation screens end to end under Robolectric. Each test logs in, opens an
 * activity, taps views, rows, dialogs and popups, and checks the texts, toasts and next screen
 * that result. Tests that need an existing consultation create it through HealthyService with
 * consult, then change its state with HospitalServer calls (membership, queue, replies, a proposed
 * doctor) before opening the list. Each move to a new screen goes through next on the screen that
 * started it, and results a real back stack would deliver are handed back with receiveResult. The
 * Gallery provider and photo put one picture on the device, and the other private helpers search
 * view trees for texts and badges.
 */
package com.ixtalix.wjhealthy.job;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Dialog;
import android.content.ContentProvider;
import android.content.ContentValues;
import android.content.Intent;
import android.database.Cursor;
import android.database.MatrixCursor;
import android.net.Uri;
import android.os.Looper;
import android.provider.MediaStore;
import android.view.View;
import android.view.ViewGroup;
import android.view.ViewParent;
import android.widget.CheckBox;
import android.widget.EditText;
import android.widget.FrameLayout;
import android.widget.GridView;
import android.widget.ListView;
import android.widget.PopupWindow;
import android.widget.TextView;

import com.alipay.sdk.app.PayTask;
import com.ixtalix.wjhealthy.AppTest;
import com.ixtalix.wjhealthy.R;
import com.ixtalix.wjhealthy.activity.ActIndex;
import com.ixtalix.wjhealthy.activity.common.Filter;
import com.ixtalix.wjhealthy.activity.health.AskAgain;
import com.ixtalix.wjhealthy.activity.health.AskBegin;
import com.ixtalix.wjhealthy.activity.health.AskDetail;
import com.ixtalix.wjhealthy.activity.health.AskList;
import com.ixtalix.wjhealthy.activity.health.ConsultChooseDoctorList;
import com.ixtalix.wjhealthy.activity.health.ConsultDoctorDetail;
import com.ixtalix.wjhealthy.activity.health.ConsultTeamDoctorList;
import com.ixtalix.wjhealthy.common.Consts;
import com.ixtalix.wjhealthy.common.PushService;
import com.ixtalix.wjhealthy.common.comment.ImageGroup;
import com.ixtalix.wjhealthy.common.comment.other.NativeImageLoader;
import com.ixtalix.wjhealthy.commontools.ui.BadgeView;
import com.ixtalix.wjhealthy.commontools.ui.TopBar;
import com.ixtalix.wjhealthy.model.MConsultResult;
import com.ixtalix.wjhealthy.server.HospitalServer;
import com.ixtalix.wjhealthy.service.HealthyService;
import com.ixtalix.wjhealthy.service.OnResultListener;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowDialog;

import java.awt.image.BufferedImage;
import java.io.File;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

import javax.imageio.ImageIO;

/** J21-J24: find a doctor, start a consultation, track and pay for it, talk inside it. */
public class ConsultTest extends AppTest {

	@Test
	public void findADoctorAndViewTheProfile() throws Exception {
		logIn();
		// The second tab is clicked before its find-a-doctor tile.
		Activity index = Robolectric.buildActivity(ActIndex.class).setup().get();
		index.findViewById(R.id.second).performClick();
		index.findViewById(R.id.ll_find_doctor).performClick();
		Activity doctors = next(index);
		assertTrue(doctors instanceof ConsultChooseDoctorList);
		ListView list = (ListView) doctors.findViewById(R.id.listView);
		tapRow(list, "李明");
		Activity detail = next(doctors);
		assertTrue(detail instanceof ConsultDoctorDetail);
		// The profile is filled in after the screen opens, so the test waits for the name before
		// checking the other fields.
		waitFor(() -> texts(detail).contains("李明"));
		assertTrue(texts(detail).containsAll(java.util.Arrays.asList("主任医师", "心血管内科", "高血压、冠心病的诊治",
				"从事心血管内科临床工作二十余年。")));
	}

	@Test
	public void aTeamOfAnotherHospitalListsItsDoctors() throws Exception {
		logIn();
		Activity doctors = Robolectric.buildActivity(ConsultChooseDoctorList.class).setup().get();
		ListView list = (ListView) doctors.findViewById(R.id.listView);
		// Only the check matters here: the default doctor list must hold the doctor before the
		// hospital is switched.
		rowWith(list, "李明");
		doctors.findViewById(R.id.tv_hospital).performClick();
		waitFor(() -> latestPopup().getContentView().findViewById(R.id.list_view_hospital) != null);
		ListView hospitals = (ListView) latestPopup().getContentView().findViewById(R.id.list_view_hospital);
		// Position 1 picks the second hospital in the popup. The row view comes from the adapter,
		// not from the list's children.
		hospitals.performItemClick(hospitals.getAdapter().getView(1, null, hospitals), 1, 1);
		assertEquals("示例医院东院", ((TextView) doctors.findViewById(R.id.tv_hospital)).getText().toString());
		withText(doctors.findViewById(R.id.twice_choice), "专科医生").performClick();
		tapRow(list, "内分泌专家团队");
		Activity team = next(doctors);
		assertTrue(team instanceof ConsultTeamDoctorList);
		rowWith((ListView) team.findViewById(R.id.listView), "陈静");
		// The team screen lists only that team's doctors, so the doctor from the first list must
		// not appear.
		assertFalse(texts(team).contains("李明"));
	}

	@Test
	public void startAConsultationWithADoctor() throws Exception {
		logIn();
		Activity doctors = Robolectric.buildActivity(ConsultChooseDoctorList.class).setup().get();
		ListView list = (ListView) doctors.findViewById(R.id.listView);
		tapRow(list, "李明");
		Activity detail = next(doctors);
		waitFor(() -> texts(detail).contains("李明"));
		detail.findViewById(R.id.btn_start_consult).performClick();
		// The user is real-name authenticated: the notice comes first.
		Dialog notice = ShadowDialog.getLatestDialog();
		// The notice dialog's text must start with the consultation-notice heading; button1 goes
		// on to the question form.
		assertTrue(((TextView) notice.findViewById(R.id.tv_content)).getText().toString().startsWith("咨询须知"));
		notice.findViewById(R.id.button1).performClick();
		Activity ask = next(detail);
		assertTrue(ask instanceof AskBegin);

		// Submitting an empty form gives the empty-content toast and stays on the form.
		submit(ask);
		assertEquals("咨询内容不能为空", toastText());
		((EditText) ask.findViewById(R.id.title)).setText("血压偏高");
		((EditText) ask.findViewById(R.id.content)).setText("最近血压150/95，需要用药吗？");
		submit(ask);
		waitFor(() -> "提交成功".equals(toastText()));
		// After a successful submit both the form and the doctor's profile finish, so the next
		// screen is started from the doctor list.
		assertTrue(ask.isFinishing());
		assertTrue(detail.isFinishing());
		// The doctor list hands over to my consultations, where the new one is in progress.
		Activity mine = next(doctors);
		assertTrue(mine instanceof AskList);
		ListView asks = (ListView) mine.findViewById(R.id.list_view);
		assertTrue(rowTexts(rowWith(asks, "血压偏高")).contains("最近血压150/95，需要用药吗？"));
	}

	@Test
	public void theDiseasePickerWithNoDiseasesClosesOnConfirm() throws Exception {
		logIn();
		Intent open = new Intent().putExtra("doctorId", "5012").putExtra("doctorName", "王芳").putExtra("typeDoctor", 2);
		Activity ask = Robolectric.buildActivity(AskBegin.class, open).setup().get();
		// Empty disease lists are passed in, so the picker shows nothing, yet its confirm button
		// must still close it.
		new Filter(ask).initDisease(ask.findViewById(R.id.ll_disease), new ArrayList<Object>(), new ArrayList<Object>());
		PopupWindow picker = latestPopup();
		picker.getContentView().findViewById(R.id.btn_over).performClick();
		assertFalse(picker.isShowing());
	}

	@Test
	public void theQuickSubmitSendsAllMyReportsWithoutAForm() throws Exception {
		logIn();
		Activity doctors = Robolectric.buildActivity(ConsultChooseDoctorList.class).setup().get();
		tapRow((ListView) doctors.findViewById(R.id.listView), "王芳");
		Activity detail = next(doctors);
		waitFor(() -> texts(detail).contains("王芳"));
		detail.findViewById(R.id.btn_start_consult).performClick();
		// button2 of the notice dialog submits at once, with no question form in between.
		ShadowDialog.getLatestDialog().findViewById(R.id.button2).performClick();
		waitFor(() -> "提交成功".equals(toastText()));
		assertTrue(detail.isFinishing());
		Activity mine = next(doctors);
		// The quick submit makes its own title, which names the doctor.
		tapRow((ListView) mine.findViewById(R.id.list_view), "向王芳医生咨询");
		Activity talk = next(mine);
		waitFor(() -> talk.findViewById(R.id.ll_archive).isShown());
		// A non-empty archive list shows the reports were sent with the consultation.
		assertTrue(((ListView) talk.findViewById(R.id.lv_archive)).getAdapter().getCount() > 0);
	}

	@Test
	public void anOfflineDoctorCannotBeAsked() throws Exception {
		logIn();
		Intent open = new Intent().putExtra("type", 2).putExtra("idStr", "13");
		// type 2 and idStr 13 open a doctor who is offline, and the start button must then not
		// accept clicks.
		Activity detail = Robolectric.buildActivity(ConsultDoctorDetail.class, open).setup().get();
		waitFor(() -> texts(detail).contains("赵强"));
		assertFalse(detail.findViewById(R.id.btn_start_consult).isClickable());
	}

	@Test
	public void aPictureFromThePhoneGoesWithTheConsultation() throws Exception {
		logIn();
		// The path must be set before the provider is built, because every query answers with it.
		Gallery.photo = photo();
		// Registered under the MediaStore authority, so the app's media queries reach Gallery.
		Robolectric.buildContentProvider(Gallery.class).create(MediaStore.AUTHORITY);

		Intent open = new Intent().putExtra("doctorId", "5012").putExtra("doctorName", "王芳").putExtra("typeDoctor", 2);
		Activity ask = Robolectric.buildActivity(AskBegin.class, open).setup().get();
		// On a phone the first field has the focus from the start (targetSdk 23); here it is given.
		shadowOf(ask).setCurrentFocus(ask.findViewById(R.id.title));
		ask.findViewById(R.id.btn_add).performClick();
		GridView grid = (GridView) ask.findViewById(R.id.grid_view);
		// The picture grid has one child before any picture is added and two after, so its child
		// count shows when it has been filled.
		waitFor(() -> grid.getChildCount() == 1);
		grid.performItemClick(grid.getChildAt(0), 0, 0);
		ListView choices = (ListView) latestPopup().getContentView().findViewById(R.id.bottom);
		// Position 1 of the bottom popup opens the album screen.
		choices.performItemClick(choices.getAdapter().getView(1, null, choices), 1, 1);
		Activity album = next(ask);
		assertTrue(album instanceof ImageGroup);
		// The Camera folder is the parent directory that photo writes the picture into.
		tapRow((ListView) album.findViewById(R.id.lv_image_group), "Camera");
		Activity folder = next(album);
		GridView photos = (GridView) folder.findViewById(R.id.child_grid);
		waitFor(() -> photos.getChildCount() == 1);
		photos.getChildAt(0).findViewById(R.id.child_checkbox).performClick();
		((TopBar) folder.findViewById(R.id.titlebar)).getRightTextView().performClick();
		assertTrue(folder.isFinishing());
		// Results are handed back in order: the folder's result goes to the album, which then
		// finishes, and only then does the album's result go to the form.
		shadowOf(album).receiveResult(folder.getIntent(), Activity.RESULT_OK, null);
		assertTrue(album.isFinishing());
		shadowOf(ask).receiveResult(album.getIntent(), Activity.RESULT_OK, null);
		waitFor(() -> grid.getChildCount() == 2);
		// Back in the album for more, the photo already picked shows checked.
		grid.performItemClick(grid.getChildAt(1), 1, 1);
		choices.performItemClick(choices.getAdapter().getView(1, null, choices), 1, 1);
		Activity more = next(ask);
		tapRow((ListView) more.findViewById(R.id.lv_image_group), "Camera");
		GridView again = (GridView) next(more).findViewById(R.id.child_grid);
		waitFor(() -> again.getChildCount() == 1);
		assertTrue(((CheckBox) again.getChildAt(0).findViewById(R.id.child_checkbox)).isChecked());

		// A picture with no type is refused with the fill-in-type toast.
		ask.findViewById(R.id.btn_ok).performClick();
		assertEquals("请填写图片类型", toastText());
		ask.findViewById(R.id.type).performClick();
		waitFor(() -> latestPopup().getContentView().findViewById(R.id.btn_over) != null);
		// Confirming the type popup unchanged keeps its preset type, which appears as the
		// check-report label.
		latestPopup().getContentView().findViewById(R.id.btn_over).performClick();
		ask.findViewById(R.id.btn_ok).performClick();
		// A delete button in the first picture-detail row shows the picture group has been added
		// to the form.
		waitFor(() -> ((ViewGroup) ask.findViewById(R.id.ll_pic_detail)).getChildAt(0).findViewById(R.id.btn_delete) != null);
		assertTrue(texts(ask).contains("检查报告"));

		((EditText) ask.findViewById(R.id.title)).setText("体检报告");
		((EditText) ask.findViewById(R.id.content)).setText("请帮我看看这份报告");
		submit(ask);
		waitFor(() -> "提交成功".equals(toastText()));
		Activity mine = Robolectric.buildActivity(AskList.class).setup().get();
		tapRow((ListView) mine.findViewById(R.id.list_view), "体检报告");
		Activity detail = next(mine);
		ListView talk = (ListView) detail.findViewById(R.id.list_view);
		// The sent question's row holds a grid with exactly one picture.
		GridView sent = (GridView) rowWith(talk, "请帮我看看这份报告").findViewById(R.id.question_gride_view);
		assertTrue(sent.isShown());
		assertEquals(1, sent.getAdapter().getCount());
	}

	@Test
	public void theCheckedReportsGoWithTheConsultation() throws Exception {
		logIn();
		Intent open = new Intent().putExtra("doctorId", "5012").putExtra("doctorName", "王芳").putExtra("typeDoctor", 2);
		Activity ask = Robolectric.buildActivity(AskBegin.class, open).setup().get();
		// The first report starts checked; the second is checked as well, the last is not.
		tapRow((ListView) ask.findViewById(R.id.list_view), "2016-05-10");
		((EditText) ask.findViewById(R.id.content)).setText("这两份报告有什么变化？");
		submit(ask);
		waitFor(() -> "提交成功".equals(toastText()));
		// HospitalServer records the report ids sent with the last consultation: the two checked
		// reports, joined with a comma in list order.
		assertEquals("101,102", HospitalServer.lastConsultReports());
	}

	@Test
	public void trackMyConsultationsAndPayForOne() throws Exception {
		logIn();
		consult("5011", "李明", "胸闷", "活动后胸闷气短");
		Activity index = Robolectric.buildActivity(ActIndex.class).setup().get();
		index.findViewById(R.id.second).performClick();
		index.findViewById(R.id.ll_healthy_ask).performClick();
		// Without membership, tapping the health-ask tile only gives the not-a-member toast and
		// opens no screen.
		waitFor(() -> "您不是vip会员，暂不能咨询。".equals(toastText()));

		// Consts.userId is parsed as an Integer, so it must hold digits once logged in.
		HospitalServer.makeMember(Integer.valueOf(Consts.userId));
		index.findViewById(R.id.ll_healthy_ask).performClick();
		Activity mine = next(index);
		assertTrue(mine instanceof AskList);
		ListView asks = (ListView) mine.findViewById(R.id.list_view);
		// A new consultation waits for payment, and its row shows the five-minute pay notice.
		assertTrue(rowTexts(rowWith(asks, "胸闷")).contains("待支付，请您在五分钟内完成支付"));

		tapRow(asks, "胸闷");
		ShadowDialog.getLatestDialog().findViewById(R.id.btn_pay_alone).performClick();
		// No result has been set for the payment task yet, and this first attempt fails.
		waitFor(() -> "支付失败".equals(toastText()));

		// After this result is set, the retry reports success and opens the detail with status
		// "1".
		PayTask.setNextResultForTest("9000");
		tapRow(asks, "胸闷");
		ShadowDialog.getLatestDialog().findViewById(R.id.btn_pay_alone).performClick();
		waitFor(() -> "支付成功".equals(toastText()));
		Activity detail = next(mine);
		assertTrue(detail instanceof AskDetail);
		assertEquals("1", detail.getIntent().getStringExtra("status"));
	}

	@Test
	public void enterAConsultationTheDoctorTookFromTheQueue() throws Exception {
		logIn();
		int id = consult("5011", "李明", "心悸", "夜里心慌");
		// Queuing the consultation with no one ahead makes its row show zero people in front.
		HospitalServer.queue(id);
		Activity mine = Robolectric.buildActivity(AskList.class).setup().get();
		ListView asks = (ListView) mine.findViewById(R.id.list_view);
		assertTrue(rowTexts(rowWith(asks, "心悸")).contains("排队中，您前面还有0人"));
		tapRow(asks, "心悸");
		waitFor(() -> ShadowDialog.getLatestDialog() != null);
		TextView enter = (TextView) ShadowDialog.getLatestDialog().findViewById(R.id.button_ok);
		assertEquals("进入咨询", enter.getText().toString());
		enter.performClick();
		Activity detail = next(mine);
		rowWith((ListView) detail.findViewById(R.id.list_view), "夜里心慌");
		// Once the consultation has been entered, the ask-again button is shown.
		assertTrue(detail.findViewById(R.id.btn_ask_again).isShown());
	}

	@Test
	public void theHealthTabBadgesTheUnreadConsultations() throws Exception {
		logIn();
		// One reply gives one unread consultation, so the badge reads 1.
		HospitalServer.reply(consult("5011", "李明", "胸闷", "活动后胸闷气短"), "请做个心电图");
		ActivityController<ActIndex> tabs = Robolectric.buildActivity(ActIndex.class).setup();
		tabs.get().findViewById(R.id.second).performClick();
		View icon = tabs.get().findViewById(R.id.iv_healthy_ask);
		waitFor(() -> badges(icon).contains("1"));
		HospitalServer.reply(consult("5012", "王芳", "转氨酶偏高", "体检转氨酶偏高怎么办"), "建议复查肝功能");
		// Pausing and resuming reloads the count after the second reply. The final check wants
		// exactly one visible badge, reading 2.
		tabs.pause().resume();
		waitFor(() -> badges(icon).contains("2"));
		assertEquals(Arrays.asList("2"), badges(icon));
	}

	@Test
	public void talkWithTheDoctorInsideAConsultation() throws Exception {
		logIn();
		int id = consult("5012", "王芳", "转氨酶偏高", "体检转氨酶偏高怎么办");
		// Started as Login starts it: the doctor's answers come as pushes.
		Robolectric.buildService(PushService.class).create();
		Activity mine = Robolectric.buildActivity(AskList.class).setup().get();
		tapRow((ListView) mine.findViewById(R.id.list_view), "转氨酶偏高");
		Activity detail = next(mine);
		assertTrue(detail instanceof AskDetail);
		ListView talk = (ListView) detail.findViewById(R.id.list_view);
		rowWith(talk, "体检转氨酶偏高怎么办");
		HospitalServer.reply(id, "建议一周后复查肝功能");
		rowWith(talk, "建议一周后复查肝功能");

		detail.findViewById(R.id.btn_ask_again).performClick();
		Activity again = next(detail);
		assertTrue(again instanceof AskAgain);
		((EditText) again.findViewById(R.id.content)).setText("需要空腹吗？");
		// A picture group: the album puts its choice in the shared selection, then type and upload.
		again.findViewById(R.id.btn_add).performClick();
		// The photo path goes straight into the static shared selection in place of a pick from
		// the album.
		NativeImageLoader.mSelectList.add(photo());
		again.findViewById(R.id.type).performClick();
		waitFor(() -> latestPopup().getContentView().findViewById(R.id.btn_over) != null);
		latestPopup().getContentView().findViewById(R.id.btn_over).performClick();
		again.findViewById(R.id.btn_ok).performClick();
		waitFor(() -> ((ViewGroup) again.findViewById(R.id.ll_pic_detail)).getChildAt(0).findViewById(R.id.btn_delete) != null);
		submit(again);
		waitFor(() -> again.isFinishing());
		// Handing the form's result back makes the detail reload its talk.
		shadowOf(detail).receiveResult(again.getIntent(), Activity.RESULT_OK, null);
		// The record with pictures shows them in place of its text.
		waitFor(() -> talk.getChildAt(talk.getChildCount() - 1).findViewById(R.id.question_gride_view).isShown());
		GridView sent = (GridView) talk.getChildAt(talk.getChildCount() - 1).findViewById(R.id.question_gride_view);
		assertEquals(1, sent.getAdapter().getCount());

		// Ending the consultation asks for a score.
		submit(detail);
		// Confirming the end dialog adds a scoring row to the talk.
		ShadowDialog.getLatestDialog().findViewById(R.id.button_ok).performClick();
		withText(rowWith(talk, "咨询已结束，请为本次服务评分"), "满意").performClick();
		waitFor(() -> "评价成功".equals(toastText()));
		mine.findViewById(R.id.ll_over).performClick();
		// Runs the main looper's pending tasks so the ended list has loaded before its rows are
		// searched.
		shadowOf(Looper.getMainLooper()).idle();
		View ended = rowWith((ListView) mine.findViewById(R.id.list_view), "转氨酶偏高");
		// The row texts form the failure message. The satisfied choice shows as a score of 3.
		assertTrue(rowTexts(ended).toString(), rowTexts(ended).contains("3分"));
	}

	@Test
	public void acceptingAnotherDoctorChangesTheDoctor() throws Exception {
		logIn();
		int id = consult("5012", "王芳", "关节疼", "膝盖疼两周了");
		HospitalServer.proposeOtherDoctor(id, "建议转骨科医生，是否接受？");
		Activity mine = Robolectric.buildActivity(AskList.class).setup().get();
		tapRow((ListView) mine.findViewById(R.id.list_view), "关节疼");
		Activity detail = next(mine);
		ListView talk = (ListView) detail.findViewById(R.id.list_view);
		withText(rowWith(talk, "建议转骨科医生，是否接受？"), "接受").performClick();
		// Accepting the proposal leads to the choose-a-doctor toast and opens the doctor list from
		// the detail.
		waitFor(() -> "请重新选择医生".equals(toastText()));
		Activity doctors = next(detail);
		assertTrue(doctors instanceof ConsultChooseDoctorList);
		tapRow((ListView) doctors.findViewById(R.id.listView), "赵强");
		waitFor(() -> "已为您更换为赵强医生".equals(toastText()));
		assertTrue(doctors.isFinishing());
		// Result code 3 is handed back as given, and then the detail shows the new doctor.
		shadowOf(detail).receiveResult(doctors.getIntent(), 3, null);
		waitFor(() -> texts(detail).contains("医生：赵强"));
	}

	@Test
	public void notAcceptingAnotherDoctorAsksForTheFeeBack() throws Exception {
		logIn();
		int id = consult("5012", "王芳", "头晕", "早上起床头晕");
		HospitalServer.proposeOtherDoctor(id, "建议转神经内科，是否接受？");
		Activity mine = Robolectric.buildActivity(AskList.class).setup().get();
		tapRow((ListView) mine.findViewById(R.id.list_view), "头晕");
		Activity detail = next(mine);
		withText(rowWith((ListView) detail.findViewById(R.id.list_view), "建议转神经内科，是否接受？"), "不接受").performClick();
		// Declining asks for a refund, and a freshly opened list shows the consultation as
		// refunding.
		waitFor(() -> "已申请退款".equals(toastText()));
		Activity again = Robolectric.buildActivity(AskList.class).setup().get();
		assertTrue(rowTexts(rowWith((ListView) again.findViewById(R.id.list_view), "头晕")).contains("退款中"));
	}

	/** The texts of the badges shown on the view. */
	private static List<String> badges(View view) {
		// Walks up from the view through each parent that is a FrameLayout and stops at the first
		// that is not, adding every shown BadgeView child's text. For an icon in a FrameLayout
		// inside a LinearLayout, only that FrameLayout is searched. A badge at each FrameLayout
		// level gives one entry.
		List<String> out = new ArrayList<String>();
		for (ViewParent p = view.getParent(); p instanceof FrameLayout; p = p.getParent()) {
			for (int i = 0; i < ((ViewGroup) p).getChildCount(); i++) {
				View child = ((ViewGroup) p).getChildAt(i);
				if (child instanceof BadgeView && child.isShown()) {
					out.add(((BadgeView) child).getText().toString());
				}
			}
		}
		return out;
	}

	private static void submit(Activity activity) {
		// Clicks the right-hand text of the title bar if it is shown, otherwise the right-hand
		// button, since screens use one or the other.
		TopBar bar = (TopBar) activity.findViewById(R.id.titlebar);
		(bar.getRightTextView().isShown() ? bar.getRightTextView() : bar.getRightButton()).performClick();
	}

	/** Starts a consultation with a doctor through the app's service, as AskBegin does; gives its id. */
	private static int consult(String doctorId, String doctorName, String title, String content) throws Exception {
		// A one-slot array lets the listener pass its result out. An error leaves a String in the
		// slot, and the cast below then fails the test with a ClassCastException.
		final Object[] out = new Object[1];
		new HealthyService().addConsult(doctorId, doctorName, AskBegin.TYPE_DOCTOR, title, content, null, null, null, "",
				"[]", 1, new OnResultListener() {
					@Override
					public void onSuccess(Object result) {
						out[0] = result;
					}

					@Override
					public void onError(String error) {
						out[0] = error;
					}
				});
		waitFor(() -> out[0] != null);
		return ((MConsultResult) out[0]).consultId;
	}

	/** A photo on the phone; gives its path. */
	private static String photo() throws Exception {
		// Writes a 64 by 48 RGB JPEG into a Camera folder under the app's external files
		// directory. The folder is made first so ImageIO has somewhere to write the file.
		File photo = new File(RuntimeEnvironment.getApplication().getExternalFilesDir(null), "Camera/IMG_0001.jpg");
		photo.getParentFile().mkdirs();
		ImageIO.write(new BufferedImage(64, 48, BufferedImage.TYPE_INT_RGB), "jpg", photo);
		return photo.getPath();
	}

	/** The phone's pictures: one photo. */
	public static class Gallery extends ContentProvider {
		/**
		 * Set by the test before the provider is created, and read by each query.
		 */
		static String photo;

		@Override
		public boolean onCreate() {
			return true;
		}

		@Override
		public Cursor query(Uri uri, String[] projection, String selection, String[] args, String sort) {
			// Any query, whatever its uri, selection or sort, answers one row holding the photo
			// path.
			MatrixCursor c = new MatrixCursor(projection);
			c.addRow(new Object[] {photo});
			return c;
		}

		@Override
		public String getType(Uri uri) {
			return "image/jpeg";
		}

		@Override
		public Uri insert(Uri uri, ContentValues values) {
			return null;
		}

		@Override
		public int delete(Uri uri, String selection, String[] args) {
			return 0;
		}

		@Override
		public int update(Uri uri, ContentValues values, String selection, String[] args) {
			return 0;
		}
	}

	private static PopupWindow latestPopup() {
		// The popup most recently shown in the application. Callers fetch it again after each
		// click that may open a new one.
		return shadowOf(RuntimeEnvironment.getApplication()).getLatestPopupWindow();
	}

	/** The view under root showing exactly the text. */
	private static View withText(View root, String text) {
		// Searches depth first, the view before its children, and returns the first TextView whose
		// whole text equals text, or null if none does. A longer text holding text does not match.
		if (root instanceof TextView && text.equals(((TextView) root).getText().toString())) {
			return root;
		}
		for (int i = 0; root instanceof ViewGroup && i < ((ViewGroup) root).getChildCount(); i++) {
			View found = withText(((ViewGroup) root).getChildAt(i), text);
			if (found != null) {
				return found;
			}
		}
		return null;
	}

	/**
	 * Gathers the text of each TextView in the subtree, the view before its children. Checks with
	 * contains then compare whole texts, so a field must equal the expected text exactly.
	 */
	private static List<String> rowTexts(View view) {
		List<String> out = new ArrayList<String>();
		if (view instanceof TextView) {
			out.add(((TextView) view).getText().toString());
		}
		if (view instanceof ViewGroup) {
			for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++) {
				out.addAll(rowTexts(((ViewGroup) view).getChildAt(i)));
			}
		}
		return out;
	}
}
