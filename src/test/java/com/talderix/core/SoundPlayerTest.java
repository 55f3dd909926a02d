/*
 * Checks through Robolectric how jzSoundPlayer drives background music on MediaPlayer and sound
 * effects on SoundPool. Each MediaPlayer made during a test is recorded in creation order, so
 * state(i) reads the i-th player's shadow state. Every path reports one second of audio, so idling
 * the main looper past that second makes a track complete. The assertions fix what the playBGM
 * arguments mean: a path; a mode (0 only prepares, 1 starts at once, 2 is started once the looper
 * idles); a loop flag; a release-on-completion flag; and a volume.
 */
package com.talderix.core;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.media.MediaPlayer;
import android.media.SoundPool;
import android.os.Looper;

import org.junit.After;
import org.junit.Before;
import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowMediaPlayer;
import org.robolectric.shadows.ShadowMediaPlayer.State;
import org.robolectric.shadows.ShadowSoundPool;

import java.lang.reflect.Field;
import java.time.Duration;
import java.util.ArrayList;
import java.util.List;

@RunWith(RobolectricTestRunner.class)
public class SoundPlayerTest
{
	@Rule
	public TemporaryFolder mFolder = new TemporaryFolder();
	/**
	 * Filled by the create listener in creation order, so an index passed to state() depends on
	 * which playBGM calls made a new player.
	 */
	private final List<MediaPlayer> mPlayers = new ArrayList<>();

	@Before
	public void setUp()
	{
		// every file is a second of music to Robolectric's player
		ShadowMediaPlayer.setMediaInfoProvider(pSource -> new ShadowMediaPlayer.MediaInfo(1000, 0));
		// Records each player as it is created, so tests can count players and read each one's
		// state.
		ShadowMediaPlayer.setCreateListener((pPlayer, pShadow) -> mPlayers.add(pPlayer));
	}

	@After
	public void tearDown()
	{
		// The player is used only through static calls, so it is cleared here; otherwise one
		// test's players would still be there in the next.
		jzSoundPlayer.clear();
	}

	@Test
	public void musicPlaysAtOnceWithItsLoopAndVolumeAndAPlayingPathIsNotLoadedAgain() throws Exception
	{
		String lPath = mFolder.newFile("a.ogg").getPath();
		jzSoundPlayer.playBGM(lPath, 1, 1, 0, 0.5f);
		// The same path again, with loop off and full volume, creates no second player and changes
		// nothing, so the player keeps the first call's looping and 0.5 volume.
		jzSoundPlayer.playBGM(lPath, 1, 0, 0, 1f);
		// A path with no file behind it creates no player at all.
		jzSoundPlayer.playBGM(mFolder.getRoot() + "/missing.ogg", 1, 0, 0, 1f);
		assertEquals(1, mPlayers.size());
		assertEquals(State.STARTED, state(0));
		assertTrue(mPlayers.get(0).isLooping());
		assertEquals(0.5f, shadowOf(mPlayers.get(0)).getLeftVolume(), 0f);
	}

	@Test
	public void preparedMusicWaitsUntilPlayedAndAsyncMusicPlaysOncePrepared() throws Exception
	{
		String lPrepared = mFolder.newFile("a.ogg").getPath();
		jzSoundPlayer.playBGM(lPrepared, 0, 0, 0, 1f);
		jzSoundPlayer.playBGM(mFolder.newFile("b.ogg").getPath(), 2, 0, 0, 1f);
		// Idling lets the mode 2 player reach STARTED, while the mode 0 player stays PREPARED.
		shadowOf(Looper.getMainLooper()).idle();
		assertEquals(State.PREPARED, state(0));
		assertEquals(State.STARTED, state(1));

		// Mode 1 on the already prepared path starts player 0 instead of making a third player.
		jzSoundPlayer.playBGM(lPrepared, 1, 0, 0, 1f);
		assertEquals(2, mPlayers.size());
		assertEquals(State.STARTED, state(0));
	}

	@Test
	public void aSixthPathTakesTheFirstIdlePlayerElseTheOldest() throws Exception
	{
		String[] lPaths = new String[7];
		for (int i = 0; i < lPaths.length; i++) lPaths[i] = mFolder.newFile(i + ".ogg").getPath();
		jzSoundPlayer.playBGM(lPaths[0], 1, 1, 0, 1f);
		// Path 0 is playing and paths 1 to 5 are only prepared, so path 5 is the sixth. It takes
		// player 1, the first one not playing, which is released (END).
		for (int i = 1; i < 6; i++) jzSoundPlayer.playBGM(lPaths[i], 0, 0, 0, 1f);
		assertEquals(State.STARTED, state(0));
		assertEquals(State.END, state(1));

		// Paths 0, 2, 3, 4 and 5 are now all playing, so path 6 finds no idle player and releases
		// the oldest, player 0, while player 2 keeps playing.
		for (int i = 2; i < 6; i++) jzSoundPlayer.playBGM(lPaths[i], 1, 1, 0, 1f);
		jzSoundPlayer.playBGM(lPaths[6], 1, 1, 0, 1f);
		assertEquals(State.END, state(0));
		assertEquals(State.STARTED, state(2));
	}

	@Test
	public void stopPausesAndRewindsOrReleasesAndAnEmptyPathStopsAll() throws Exception
	{
		String lPath = mFolder.newFile("a.ogg").getPath();
		jzSoundPlayer.playBGM(lPath, 1, 1, 0, 1f);
		jzSoundPlayer.playBGM(mFolder.newFile("b.ogg").getPath(), 1, 1, 0, 1f);
		// Half a second into the one-second track, so the rewind to 0 is checked from a nonzero
		// position.
		shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(500));
		// A second argument of 0 pauses and seeks back to the start; a second argument of 1
		// releases the player.
		jzSoundPlayer.stopBGM(lPath, 0);
		shadowOf(Looper.getMainLooper()).idle();
		assertEquals(State.PAUSED, state(0));
		assertEquals(0, mPlayers.get(0).getCurrentPosition());
		jzSoundPlayer.stopBGM(lPath, 1);
		assertEquals(State.END, state(0));

		// An empty path acts on every player, here pausing the remaining player 1; a path of one
		// space also counts as empty and releases it.
		jzSoundPlayer.stopBGM("", 0);
		assertEquals(State.PAUSED, state(1));
		jzSoundPlayer.stopBGM(" ", 1);
		assertEquals(State.END, state(1));
	}

	@Test
	public void musicAskedToBeReleasedIsReleasedWhenItCompletes() throws Exception
	{
		String lPath = mFolder.newFile("a.ogg").getPath();
		jzSoundPlayer.playBGM(lPath, 1, 0, 1, 1f);
		// Two seconds run past the one-second track, so it completes and the release flag ends the
		// player; playing the path again must therefore create a second player.
		shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(2));
		assertEquals(State.END, state(0));
		jzSoundPlayer.playBGM(lPath, 1, 0, 1, 1f);
		assertEquals(2, mPlayers.size());
	}

	@Test
	public void aSoundEffectPlaysAtItsVolumeOnceLoadedAndNotWhenTheLoadFails() throws Exception
	{
		// Nothing plays until the pool reports the load. The pool is reached through the private
		// static field sSFXPlayer.
		jzSoundPlayer.playSFX("/sfx/hit.ogg", 0.3f);
		Field lField = jzSoundPlayer.class.getDeclaredField("sSFXPlayer");
		lField.setAccessible(true);
		ShadowSoundPool lPool = shadowOf((SoundPool) lField.get(null));
		assertFalse(lPool.wasPathPlayed("/sfx/hit.ogg"));
		// A successful load gives exactly one playback, at the volume that was asked for.
		lPool.notifyPathLoaded("/sfx/hit.ogg", true);
		assertEquals(1, lPool.getPathPlaybacks("/sfx/hit.ogg").size());
		assertEquals(0.3f, lPool.getPathPlaybacks("/sfx/hit.ogg").get(0).leftVolume, 0f);

		jzSoundPlayer.playSFX("/sfx/miss.ogg", 0.3f);
		// A failed load gives no playback.
		lPool.notifyPathLoaded("/sfx/miss.ogg", false);
		assertFalse(lPool.wasPathPlayed("/sfx/miss.ogg"));
	}

	/**
	 * Shadow state of the player created at position pIndex in this test.
	 */
	private State state(int pIndex)
	{
		return shadowOf(mPlayers.get(pIndex)).getState();
	}
}
