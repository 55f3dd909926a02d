/*
 * Exercises the static calls of jzEntryController that link the engine to Android: a text-input
 * dialog, the all-files-access permission flow, storage paths, copying and listing files, a device
 * ID, a language code and opening links. Each test launches Main on a device that Phone.setUp
 * prepared with OpenGL ES 3. It then calls Phone.mark, so that Phone.engineCalls lists only what
 * the step under test sends to the engine, one line per call, such as jniEndedInput(edited). The
 * file tests work inside Main's external files directory.
 */
package com.talderix.id1686878766739;

import static java.nio.charset.StandardCharsets.UTF_8;
import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Activity;
import android.app.AlertDialog;
import android.app.AppOpsManager;
import android.content.Context;
import android.content.Intent;
import android.os.Build;
import android.os.Looper;
import android.provider.Settings;
import android.telephony.TelephonyManager;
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
import org.robolectric.util.ReflectionHelpers;

import java.io.ByteArrayInputStream;
import java.io.File;
import java.nio.file.Files;
import java.nio.file.Paths;
import java.time.Duration;
import java.util.List;
import java.util.Locale;
import java.util.UUID;

@RunWith(RobolectricTestRunner.class)
public class EntryControllerTest
{
	private Main mMain;
	/**
	 * External files directory with a trailing slash. getRootPath is expected to return exactly
	 * this, and getConfigFilepath a file name under it.
	 */
	private String mFiles;

	@Before
	public void setUp() throws Exception
	{
		Phone.setUp(0x30000);
		mMain = Phone.launch().get();
		mFiles = mMain.getExternalFilesDir(null).getAbsolutePath() + "/";
		// Launching logs its own start-up calls; marking after it keeps them out of every test's
		// engineCalls.
		Phone.mark();
	}

	@Test
	public void inputTextShowsTheTextAndYesHandsTheEditToTheEngine() throws Exception
	{
		ShadowInputMethodManager lKeyboard = shadowOf((InputMethodManager) mMain.getSystemService(Context.INPUT_METHOD_SERVICE));
		EditText lEdit = showInput("hello");
		assertEquals("hello", lEdit.getText().toString());
		// The text comes fully selected, 0 to 5 for "hello", so typing replaces it.
		assertEquals(0, lEdit.getSelectionStart());
		assertEquals(5, lEdit.getSelectionEnd());
		assertTrue(lKeyboard.isSoftInputVisible());

		lEdit.setText("edited");
		// Yes sends the edited text, not the original one, and hides the keyboard. The looper is
		// idled before the log is read.
		ShadowAlertDialog.getLatestAlertDialog().getButton(AlertDialog.BUTTON_POSITIVE).performClick();
		shadowOf(Looper.getMainLooper()).idle();
		assertEquals(List.of("jniEndedInput(edited)"), Phone.engineCalls());
		assertFalse(lKeyboard.isSoftInputVisible());

		showInput("again");
		// No sends nothing: the log still holds only the earlier call, yet the keyboard is hidden
		// in both cases.
		ShadowAlertDialog.getLatestAlertDialog().getButton(AlertDialog.BUTTON_NEGATIVE).performClick();
		shadowOf(Looper.getMainLooper()).idle();
		assertEquals(List.of("jniEndedInput(edited)"), Phone.engineCalls());
		assertFalse(lKeyboard.isSoftInputVisible());
	}

	@Test
	public void allFilesAccessOpensItsSettingsAndOnlyCode1HandsTheAnswerToTheEngine() throws Exception
	{
		// MODE_ERRORED means the app lacks all-files access, so the controller should report that
		// it must go to the settings screen.
		setAllFilesAccess(AppOpsManager.MODE_ERRORED);
		assertTrue(jzEntryController.needJumpToGrandPermission());
		jzEntryController.jumpToGrandPermission();
		ShadowActivity.IntentForResult lStarted = shadowOf(mMain).getNextStartedActivityForResult();
		assertEquals(Settings.ACTION_MANAGE_APP_ALL_FILES_ACCESS_PERMISSION, lStarted.intent.getAction());
		assertEquals("package:com.talderix.id1686878766739", lStarted.intent.getDataString());
		// Request code 1 is the one whose result is later passed to the engine.
		assertEquals(1, lStarted.requestCode);

		// The first result comes while access is still denied and the second after it is allowed,
		// giving false and then true. Request code 2, as an activity result or a permission
		// result, adds nothing.
		shadowOf(mMain).receiveResult(lStarted.intent, Activity.RESULT_CANCELED, null);
		setAllFilesAccess(AppOpsManager.MODE_ALLOWED);
		mMain.onActivityResult(1, Activity.RESULT_OK, null);
		mMain.onActivityResult(2, Activity.RESULT_OK, null);
		mMain.onRequestPermissionsResult(2, new String[0], new int[0]);
		assertEquals(List.of("jniOnGrandPermissionResult(false)", "jniOnGrandPermissionResult(true)"), Phone.engineCalls());
	}

	@Test
	public void onAndroid11AllFilesAccessIsAlsoAskedAndCheckedInItsSettings()
	{
		// Forcing SDK_INT to 30 takes the Android 11 branch, where the same settings action is
		// expected and access is read from the same app op.
		ReflectionHelpers.setStaticField(Build.VERSION.class, "SDK_INT", 30);
		setAllFilesAccess(AppOpsManager.MODE_ERRORED);
		jzEntryController.jumpToGrandPermission();
		assertEquals(Settings.ACTION_MANAGE_APP_ALL_FILES_ACCESS_PERMISSION,
				shadowOf(mMain).getNextStartedActivityForResult().intent.getAction());
		setAllFilesAccess(AppOpsManager.MODE_ALLOWED);
		assertFalse(jzEntryController.needJumpToGrandPermission());
	}

	@Test
	public void pathsLieInTheExternalFilesDirAndTheEngineIsAskedOnlyWithAccess() throws Exception
	{
		assertEquals(mFiles + "system_config.dat", jzEntryController.getConfigFilepath());
		setAllFilesAccess(AppOpsManager.MODE_ERRORED);
		// Either way the root equals mFiles. Only with access is jniGetProjectLocation called, so
		// the root for the allowed case is checked after the app op is set.
		assertEquals(mFiles, jzEntryController.getRootPath());
		assertEquals(List.of(), Phone.engineCalls());
		setAllFilesAccess(AppOpsManager.MODE_ALLOWED);
		assertEquals(mFiles, jzEntryController.getRootPath());
		assertEquals(List.of("jniGetProjectLocation()"), Phone.engineCalls());
	}

	@Test
	public void fileListsAreSortedWithoutDotFilesAndDeletionTakesFilesAndTrees() throws Exception
	{
		String lTree = mFiles + "tree";
		// True here while tree and b do not exist yet; the later copy into b/sub shows that the
		// parent folders were made too.
		assertTrue(jzEntryController.createFolder(lTree + "/b/sub"));
		for (String lName : new String[] { "c.txt", "a.txt", ".hidden", "b/sub/d.txt" })
		{
			// Each file holds its own name as content, so reading back a.txt shows the bytes were
			// copied unchanged.
			assertTrue(jzEntryController.copyFile(new ByteArrayInputStream(lName.getBytes(UTF_8)), lTree + "/" + lName));
		}
		assertEquals("a.txt", new String(Files.readAllBytes(Paths.get(lTree, "a.txt")), UTF_8));
		// Copying into a folder that does not exist fails instead of creating it.
		assertFalse(jzEntryController.copyFile(new ByteArrayInputStream(new byte[1]), lTree + "/none/e.txt"));

		// Names are sorted and the dot file is left out; the folder flags follow the same order,
		// with 1 only for b.
		assertArrayEquals(new String[] { "a.txt", "b", "c.txt" }, jzEntryController.getFileList(lTree));
		assertArrayEquals(new int[] { 0, 1, 0 }, jzEntryController.getFileListIsFolder(lTree));
		assertEquals(3, jzEntryController.getFileListLength(lTree));
		assertEquals(1, jzEntryController.getFileIsFolder(lTree + "/b"));
		assertEquals(0, jzEntryController.getFileIsFolder(lTree + "/a.txt"));
		// A plain file or a missing path gives null lists and a length of 0.
		assertNull(jzEntryController.getFileList(lTree + "/a.txt"));
		assertNull(jzEntryController.getFileListIsFolder(lTree + "/none"));
		assertEquals(0, jzEntryController.getFileListLength(lTree + "/a.txt"));

		// deleteFile_ removes a single file and, when given the tree, the whole folder with
		// everything in it.
		assertTrue(jzEntryController.deleteFile_(lTree + "/a.txt"));
		assertFalse(new File(lTree, "a.txt").exists());
		assertTrue(jzEntryController.deleteFile_(lTree));
		assertFalse(new File(lTree).exists());
	}

	@Test
	public void deviceIdIsTheStoredOneElseOneFromAndroidIdElseNull() throws Exception
	{
		// With only the ANDROID_ID from Phone.setUp, the ID is the name-based UUID of that
		// string's UTF-8 bytes.
		assertEquals(UUID.nameUUIDFromBytes(Phone.ANDROID_ID.getBytes(UTF_8)).toString(), jzEntryController.getDeviceID());

		// With this particular ANDROID_ID value and READ_PHONE_STATE granted, the telephony device
		// ID is hashed the same way instead.
		Settings.Secure.putString(mMain.getContentResolver(), Settings.Secure.ANDROID_ID, "9774d56d682e549c");
		shadowOf(mMain.getApplication()).grantPermissions(Manifest.permission.READ_PHONE_STATE);
		shadowOf((TelephonyManager) mMain.getSystemService(Context.TELEPHONY_SERVICE)).setDeviceId("356938035643809");
		assertEquals(UUID.nameUUIDFromBytes("356938035643809".getBytes(UTF_8)).toString(), jzEntryController.getDeviceID());

		// With no ANDROID_ID the result is null, even though a telephony ID is still set.
		Settings.Secure.putString(mMain.getContentResolver(), Settings.Secure.ANDROID_ID, null);
		assertNull(jzEntryController.getDeviceID());

		// A device_id value stored in these preferences wins over both sources.
		mMain.getSharedPreferences("device_id.xml", 0).edit().putString("device_id", "stored").commit();
		assertEquals("stored", jzEntryController.getDeviceID());
	}

	@Test
	public void languageIs0UnderAnyChineseLocaleAnd1Otherwise()
	{
		// Taiwan stands in as the Chinese locale.
		Locale.setDefault(Locale.TAIWAN);
		assertEquals(0, jzEntryController.getSystemLanguage());
		Locale.setDefault(Locale.US);
		assertEquals(1, jzEntryController.getSystemLanguage());
	}

	@Test
	public void openUrlViewsTheLinkWithHttpsPutInFrontWhenItHasNoScheme()
	{
		jzEntryController.openURL("example.org");
		Intent lIntent = shadowOf(mMain).getNextStartedActivity();
		assertEquals(Intent.ACTION_VIEW, lIntent.getAction());
		assertEquals("https://example.org", lIntent.getDataString());
		jzEntryController.openURL("http://example.org");
		assertEquals("http://example.org", shadowOf(mMain).getNextStartedActivity().getDataString());
	}

	/** The engine asks for text; the dialog is shown and the keyboard comes up. */
	private static EditText showInput(String pText)
	{
		jzEntryController.inputText(pText);
		// The looper runs for a second before the dialog's view, the EditText, is read.
		shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(1));
		return (EditText) shadowOf(ShadowAlertDialog.getLatestAlertDialog()).getView();
	}

	private void setAllFilesAccess(int pMode)
	{
		// Sets the all-files-access app op for this app's uid and package.
		// needJumpToGrandPermission and getRootPath are seen to follow this setting.
		shadowOf((AppOpsManager) mMain.getSystemService(Context.APP_OPS_SERVICE)).setMode(
				AppOpsManager.OPSTR_MANAGE_EXTERNAL_STORAGE, mMain.getApplicationInfo().uid, mMain.getPackageName(), pMode);
	}
}
