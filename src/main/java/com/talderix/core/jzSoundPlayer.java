/*
 * Plays music through a capped list of MediaPlayers and short effects through one SoundPool
 * created on first use. Three parallel Vectors hold each music player, its file path and whether
 * to release it when it finishes; every add and removal changes all three at the same index, so
 * they stay aligned. playBGM reuses the player already made for a path, or else evicts one when
 * five exist and prepares a new one according to pMode. stopBGM either pauses and rewinds or stops
 * and removes a player, and clear releases everything, the effect pool included.
 */
package com.talderix.core;

import android.media.AudioManager;
import android.media.MediaPlayer;
import android.media.SoundPool;

import java.io.File;
import java.io.FileInputStream;
import java.util.Vector;

public class jzSoundPlayer
{
	private jzSoundPlayer() { }
	
	private final static int MAX_SFX_COUNT = 5;
	
	private static SoundPool sSFXPlayer;
	private static SoundPoolLoadCompleteListener sSoundPoolLoadCompleteListener;

	private final static int MAX_BGM_COUNT = 5;
	
	
	private static Vector<MediaPlayer> sBGMPlayerVector = new Vector<MediaPlayer>();
	private static Vector<String> sBGMFilepathVector = new Vector<String>();
	private static Vector<Boolean> sBGMReleaseVector = new Vector<Boolean>();

	/**
	 * MODE_PREPARE only loads the track, MODE_PLAY_SYNC prepares on the calling thread and then
	 * starts, and MODE_PLAY_ASYNC starts from onPrepared.
	 */
	final private static int MODE_PREPARE = 0;
	final private static int MODE_PLAY_SYNC = 1;
	final private static int MODE_PLAY_ASYNC = 2;

	private final void ______Action___________________________________() { }
	public final static void clear()
	{
		MediaPlayer lBGMPlayer = null;
		for (int i = 0; i < sBGMPlayerVector.size(); i++)
		{
			lBGMPlayer = sBGMPlayerVector.elementAt(i);
			lBGMPlayer.stop();
			lBGMPlayer.release();
		}
		sBGMPlayerVector.removeAllElements();
		sBGMFilepathVector.removeAllElements();
		sBGMReleaseVector.removeAllElements();
                
		if (sSFXPlayer != null)
		{
                sSFXPlayer.release();
                sSFXPlayer = null;
			
		}
	}

	public final static void playBGM(final String pFilepath, final int pMode, int pIsLooping,final int pIsRelease, float pVolume)
	{
		try
		{
			MediaPlayer lBGMPlayer = null; 
			for (int i = 0; i < sBGMPlayerVector.size(); i++)
			{
				if (sBGMFilepathVector.elementAt(i).equals(pFilepath)) //已创建
				{
					// If a matching player is already playing, the call returns with its looping,
					// volume and release flag unchanged.
					if (sBGMPlayerVector.elementAt(i).isPlaying()) return;
					lBGMPlayer = sBGMPlayerVector.elementAt(i);
				}
			} 
			if (lBGMPlayer == null) //未创建
			{
				// With five players, the first one that is not playing is released; if all are
				// playing, the oldest, at index 0, is stopped and released.
				if (sBGMPlayerVector.size() >= MAX_BGM_COUNT) //媒体不够了
				{
					int lResultIndex = -1;
					for (int i = 0; i < sBGMPlayerVector.size(); i++)
					{
						if (!sBGMPlayerVector.elementAt(i).isPlaying())
						{
							lResultIndex = i;
							break;
						}
					}
					if (lResultIndex >= 0) 
					{
						sBGMPlayerVector.elementAt(lResultIndex).release();
						sBGMPlayerVector.removeElementAt(lResultIndex);
						sBGMFilepathVector.removeElementAt(lResultIndex);
						sBGMReleaseVector.removeElementAt(lResultIndex);
					}
					else
					{
						sBGMPlayerVector.elementAt(0).stop();
						sBGMPlayerVector.elementAt(0).release();
						sBGMPlayerVector.removeElementAt(0);
						sBGMFilepathVector.removeElementAt(0);
						sBGMReleaseVector.removeElementAt(0);
					}
				}
				File f = new File(pFilepath);
				// A missing file leaves the lists unchanged and plays nothing.
				if (f.exists())
				{
					FileInputStream fis = new FileInputStream(f);
					final MediaPlayer lPlayer_ = new MediaPlayer();
					sBGMPlayerVector.addElement(lPlayer_);
					sBGMFilepathVector.addElement(pFilepath);
					sBGMReleaseVector.addElement(pIsRelease == 1);
					lPlayer_.setLooping(pIsLooping == 1);
					lPlayer_.setVolume(pVolume, pVolume);
					lPlayer_.setOnCompletionListener(new MediaPlayer.OnCompletionListener()
					{
						@Override
						public void onCompletion(MediaPlayer mp)
						{
							// The index is looked up from the player itself because removing other
							// entries shifts positions after this player was added.
							if (sBGMReleaseVector.elementAt(sBGMPlayerVector.indexOf(mp)))
							{
								mp.release();
								int lIndex = sBGMPlayerVector.indexOf(mp);
								sBGMPlayerVector.removeElementAt(lIndex);
								sBGMFilepathVector.removeElementAt(lIndex);
								sBGMReleaseVector.removeElementAt(lIndex);
							}
						}
					});
					
					lPlayer_.setOnPreparedListener(new MediaPlayer.OnPreparedListener()
					{
						@Override
						public void onPrepared(MediaPlayer mp)
						{
							if (pMode == MODE_PLAY_ASYNC) lPlayer_.start();
						}
					});
					
					lPlayer_.setDataSource(fis.getFD());
					switch (pMode)
					{
						case MODE_PREPARE:
							lPlayer_.prepareAsync();
							break;
						case MODE_PLAY_SYNC:
							lPlayer_.prepare();
							lPlayer_.start();
							break;
						case MODE_PLAY_ASYNC:
							lPlayer_.prepareAsync();
							break;
					}
					// A MediaPlayer may have its descriptor closed once setDataSource has
					// returned.
					fis.close();
				}
			}
			else
			{
				// A reused player takes the new release flag, looping and volume; with
				// MODE_PREPARE nothing is started.
				sBGMReleaseVector.setElementAt(pIsRelease == 1, sBGMPlayerVector.indexOf(lBGMPlayer));
				lBGMPlayer.setLooping(pIsLooping == 1);
				lBGMPlayer.setVolume(pVolume, pVolume);
				switch (pMode)
				{
					case MODE_PLAY_SYNC:
					case MODE_PLAY_ASYNC:
						lBGMPlayer.start();
						break;
				}
			}
		}
		catch (Exception ex)
		{
			ex.printStackTrace();
		}
	}

	public final static void playSFX(String pFilepath, float pVolume)
	{
		if (sSFXPlayer == null)
		{
			sSoundPoolLoadCompleteListener = new SoundPoolLoadCompleteListener();
			// The pool plays up to five effects at once on the music stream.
			sSFXPlayer = new SoundPool(MAX_SFX_COUNT, AudioManager.STREAM_MUSIC, 0);
			sSFXPlayer.setOnLoadCompleteListener(sSoundPoolLoadCompleteListener);
		}
		// the sound is played with this volume once loading completes
		int lResrcID = sSFXPlayer.load(pFilepath, 0);
		// The listener reads this volume when the load finishes and then removes the entry.
		sSoundPoolLoadCompleteListener.volumes.put(lResrcID, pVolume);
	}
	
	public final static void stopBGM(String pFilepath, int pMode)
	{
		// Only spaces and newlines are stripped, so a path made only of those counts as empty, but
		// one with tabs does not.
		boolean lIsEmpty = pFilepath == null ||
                pFilepath.replaceAll(" ", "").replaceAll("\n", "").length() == 0;
		// An empty path with mode 1 clears all music and the effect pool; an empty path with any
		// other mode pauses and rewinds every player.
		if ((lIsEmpty) && (pMode == 1))
		{
			clear();
			return;
		}
		
		if (!lIsEmpty)
		{
			for (int i = 0; i < sBGMPlayerVector.size(); i++)
			{
				if (sBGMFilepathVector.elementAt(i).equals(pFilepath))
				{
					MediaPlayer lMediaPlayer = sBGMPlayerVector.elementAt(i);
					// Mode 1 stops, releases and removes only the first player matching the path;
					// other modes pause it and seek to 0, so the next start plays from the
					// beginning.
					if (pMode == 1)
					{
						lMediaPlayer.stop();
						sBGMPlayerVector.elementAt(i).release();
						sBGMPlayerVector.removeElementAt(i);
						sBGMFilepathVector.removeElementAt(i);
						sBGMReleaseVector.removeElementAt(i);
					}
					else
					{
						lMediaPlayer.pause();
						sBGMPlayerVector.elementAt(i).seekTo(0);
					}

					return;
				}
			}
		}
		else 
		{
			for (int i = 0; i < sBGMPlayerVector.size(); i++)
			{
				sBGMPlayerVector.elementAt(i).pause();
				sBGMPlayerVector.elementAt(i).seekTo(0);
			}
		}
	}
}
