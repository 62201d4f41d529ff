/*
 * Gives audible and haptic feedback: a short quiet beep from a raw resource plus a vibration.
 * updatePrefs reads the ringer mode and, if beeping is allowed, builds a single prepared
 * MediaPlayer once; playBeepSoundAndVibrate then plays it and vibrates. On a playback error the
 * player is either abandoned by finishing the activity or released and rebuilt through close and
 * updatePrefs. Public methods are synchronized on the instance so the player field is not replaced
 * while another of them is using it.
 */
package com.beldator.sa.execution.barcodeReader

import android.app.Activity
import android.content.Context
import android.media.AudioManager
import android.media.MediaPlayer
import android.os.Vibrator
import android.util.Log
import com.beldator.sa.execution.R
import java.io.Closeable
import java.io.IOException

/**
 * Manages beeps and vibrations.
 */
class BeepManager(private val activity: Activity) : MediaPlayer.OnErrorListener, Closeable {

    /**
     * Reflects the ringer mode at the last updatePrefs call; vibration ignores it.
     */
    private var playBeep: Boolean = false
    private var mediaPlayer: MediaPlayer? = null

    init {
        this.mediaPlayer = null
        updatePrefs()
    }

    @Synchronized
    fun updatePrefs() {
        playBeep = shouldBeep(activity)
        // The null check keeps repeated calls from building a second player; if the ringer later
        // goes silent the existing player is kept but not started.
        if (playBeep && mediaPlayer == null) {
            // Play on the music stream so the volume keys control the beep.
            activity.volumeControlStream = AudioManager.STREAM_MUSIC
            mediaPlayer = buildMediaPlayer(activity)
        }
    }

    @Synchronized
    fun playBeepSoundAndVibrate() {
        if (playBeep && mediaPlayer != null) {
            mediaPlayer?.start()
        }
        // Runs on every call, even when beeping is off or the player could not be built.
        val vibrator = activity.getSystemService(Context.VIBRATOR_SERVICE) as Vibrator
        vibrator.vibrate(VIBRATE_DURATION)
    }

    private fun buildMediaPlayer(activity: Context): MediaPlayer? {
        val mediaPlayer = MediaPlayer()
        try {
            activity.resources.openRawResourceFd(R.raw.beep).use { file ->
                mediaPlayer.apply {
                    setDataSource(file.fileDescriptor, file.startOffset, file.length)
                    setOnErrorListener(this@BeepManager)
                    setAudioStreamType(AudioManager.STREAM_MUSIC)
                    isLooping = false
                    setVolume(BEEP_VOLUME, BEEP_VOLUME)
                    prepare()
                }
                // Returning from inside use still closes the raw file descriptor before the player
                // is handed back.
                return mediaPlayer
            }
        } catch (ioe: IOException) {
            Log.w(TAG, ioe)
            // A half-configured player is released and null returned, so playBeep can stay true
            // while nothing plays.
            mediaPlayer.release()
            return null
        }
    }

    @Synchronized
    override fun onError(mp: MediaPlayer, what: Int, extra: Int): Boolean {
        when (what) {
            MediaPlayer.MEDIA_ERROR_SERVER_DIED -> {
                // the media server died, so finish
                activity.finish()
            }
            else -> {
                // possibly media player error, so release and recreate
                close()
                updatePrefs()
            }
        }
        // True marks the error as handled, so MediaPlayer does not go on to call a completion
        // listener.
        return true
    }

    @Synchronized
    override fun close() {
        if (mediaPlayer != null) {
            mediaPlayer?.release()
            mediaPlayer = null
        }
    }

    companion object {

        private val TAG = BeepManager::class.java.simpleName

        private const val BEEP_VOLUME = 0.10f
        private const val VIBRATE_DURATION = 200L

        /**
         * Silent and vibrate ringer modes both suppress the beep.
         */
        private fun shouldBeep(activity: Context): Boolean {
            val audioService = activity.getSystemService(Context.AUDIO_SERVICE) as AudioManager
            return audioService.ringerMode == AudioManager.RINGER_MODE_NORMAL
        }
    }
}
