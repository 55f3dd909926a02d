package com.talderix.id1686878766739;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.AppOpsManager;
import android.content.Context;
import android.os.Looper;
import android.provider.Settings;
import android.view.inputmethod.InputMethodManager;
import android.widget.EditText;

import com.talderix.core.jzEntryController;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowInputMethodManager;

import java.time.Duration;
import java.util.List;

@RunWith(RobolectricTestRunner.class)
public class EntryControllerTest
{
	private Main mMain;
	private String mFiles;

	@Before
	public void setUp() throws Exception
	{
		Phone.setUp(0x30000);
		mMain = Phone.launch().get();
		mFiles = mMain.getExternalFilesDir(null).getAbsolutePath() + "/";
		Phone.mark();
	}

	@Test
	public void inputTextShowsTheTextAndYesHandsTheEditToTheEngine() throws Exception
	{
		ShadowInputMethodManager lKeyboard = shadowOf((InputMethodManager) mMain.getSystemService(Context.INPUT_METHOD_SERVICE));
		EditText lEdit = showInput("hello");
		assertEquals("hello", lEdit.getText().toString());
		assertEquals(0, lEdit.getSelectionStart());
		assertEquals(5, lEdit.getSelectionEnd());
		assertTrue(lKeyboard.isSoftInputVisible());

		lEdit.setText("edited");
		ShadowAlertDialog.getLatestAlertDialog().getButton(AlertDialog.BUTTON_POSITIVE).performClick();
		shadowOf(Looper.getMainLooper()).idle();
		assertEquals(List.of("jniEndedInput(edited)"), Phone.engineCalls());
		assertFalse(lKeyboard.isSoftInputVisible());

		showInput("again");
		ShadowAlertDialog.getLatestAlertDialog().getButton(AlertDialog.BUTTON_NEGATIVE).performClick();
		shadowOf(Looper.getMainLooper()).idle();
		assertEquals(List.of("jniEndedInput(edited)"), Phone.engineCalls());
		assertFalse(lKeyboard.isSoftInputVisible());
	}

	@Test
	public void allFilesAccessOpensItsSettingsAndOnlyCode1HandsTheAnswerToTheEngine() throws Exception
	{
		setAllFilesAccess(AppOpsManager.MODE_ERRORED);
		assertTrue(jzEntryController.needJumpToGrandPermission());
		jzEntryController.jumpToGrandPermission();
		ShadowActivity.IntentForResult lStarted = shadowOf(mMain).getNextStartedActivityForResult();
		assertEquals(Settings.ACTION_MANAGE_APP_ALL_FILES_ACCESS_PERMISSION, lStarted.intent.getAction());
		assertEquals("package:com.talderix.id1686878766739", lStarted.intent.getDataString());
		assertEquals(1, lStarted.requestCode);

		shadowOf(mMain).receiveResult(lStarted.intent, Activity.RESULT_CANCELED, null);
		setAllFilesAccess(AppOpsManager.MODE_ALLOWED);
		mMain.onActivityResult(1, Activity.RESULT_OK, null);
		mMain.onActivityResult(2, Activity.RESULT_OK, null);
		mMain.onRequestPermissionsResult(2, new String[0], new int[0]);
		assertEquals(List.of("jniOnGrandPermissionResult(false)", "jniOnGrandPermissionResult(true)"), Phone.engineCalls());
	}

	@Test
	public void pathsLieInTheExternalFilesDirAndTheEngineIsAskedOnlyWithAccess() throws Exception
	{
		assertEquals(mFiles + "system_config.dat", jzEntryController.getConfigFilepath());
		setAllFilesAccess(AppOpsManager.MODE_ERRORED);
		assertEquals(mFiles, jzEntryController.getRootPath());
		assertEquals(List.of(), Phone.engineCalls());
		setAllFilesAccess(AppOpsManager.MODE_ALLOWED);
		assertEquals(mFiles, jzEntryController.getRootPath());
		assertEquals(List.of("jniGetProjectLocation()"), Phone.engineCalls());
	}

	/** The engine asks for text; the dialog is shown and the keyboard comes up. */
	private static EditText showInput(String pText)
	{
		jzEntryController.inputText(pText);
		shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(1));
		return (EditText) shadowOf(ShadowAlertDialog.getLatestAlertDialog()).getView();
	}

	private void setAllFilesAccess(int pMode)
	{
		shadowOf((AppOpsManager) mMain.getSystemService(Context.APP_OPS_SERVICE)).setMode(
				AppOpsManager.OPSTR_MANAGE_EXTERNAL_STORAGE, mMain.getApplicationInfo().uid, mMain.getPackageName(), pMode);
	}
}
