/*
 * Plays each SoundPool sample as soon as it loads successfully, at the volume stored under its
 * sample id, and then removes that volume entry from the map.
 */
package com.talderix.core;

import android.media.SoundPool;

import java.util.HashMap;

class SoundPoolLoadCompleteListener implements SoundPool.OnLoadCompleteListener
{
    public HashMap<Integer, Float> volumes = new HashMap<Integer, Float>();
    @Override
    public void onLoadComplete(SoundPool soundPool, int sampleId, int status)
    {
        if (status == 0)
        {
            float volume = volumes.get(sampleId);
            volumes.remove(sampleId);
            soundPool.play(sampleId, volume, volume, 0, 0, 1);
        }
    }
}
